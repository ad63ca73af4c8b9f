/*
 * Supplies VoiceXML editor strings from its own bundle, with VoiceResourceHandler as the fallback,
 * and builds new-document text from them: the XML declaration, the DOCTYPE, the vxml start tag, a
 * meta element and a body. The DOCTYPE depends on the "VXMLDTDValue" preference, which is an index
 * into the bundle entries "VXMLDTD.n"; the last index stands for a custom path held in another
 * preference. Encoding and language come from the toolkit plugin's current settings. The static
 * methods here hide the parent's methods rather than override them, so each call resolves by the
 * class it names.
 */
package com.ibm.voicetools.editor.voicexml.edit.nls;

import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

public class VoiceXMLResourceHandler extends VoiceResourceHandler {
	/**
	 * Hides the parent's field of the same name, so each class caches its own bundle.
	 */
	protected static ResourceBundle fgResourceBundle = null;
	public static final String RESOURCE_BUNDLE = "com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLEditorResources";
	public static final String EDITOR_DOC_ROOT_PLUGIN = "com.ibm.voicetools.sed.editor.doc";
	public static final String VOICE_JAVA_SERVER_PAGE_EXTENSION = ".jsv";
	
	
	public static ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
		} catch (MissingResourceException x) {
			return null;
		}
	}
	
	/**
	 * Looks in this editor's bundle first, then in the parent's bundle, and last in
	 * ResourceHandler.
	 */
	public static String getString(String key) {
		if (fgResourceBundle==null) {
			fgResourceBundle = getResourceBundle();
		}
		if (fgResourceBundle!=null) { 
			try {
				return fgResourceBundle.getString(key);
			} catch (MissingResourceException e) {
				return VoiceResourceHandler.getString(key);
			}	
		}
		else {
			return VoiceResourceHandler.getString(key);
		}	
	}
	public static String getDoctypeIntro() {
		// With a bundle entry X this yields "<!DOCTYPE X ". The trailing space separates it from
		// the external id that callers append.
		return new String("<!DOCTYPE " + getString("VoiceXMLDocTypeParentEntry") + " ");//$NON-NLS-1$ //$NON-NLS-2$

	}
	public static String getDoctypeEntryFullPath() {
		String externalId = null;
		String preferenceValue = doGetPreferenceStore().getString("VXMLDTDValue");
		if (preferenceValue == null || preferenceValue.length() <= 0) {
			preferenceValue = "0";
		}

		// construct the public or system identifier string
		if (isCustomDTD()) {
			// A custom DTD gets only a SYSTEM-style identifier followed by an opening quote, which
			// the path fills.
			externalId = getString("VoiceXMLDocTypeSystemID") + " \"";
		}
		else {
			// A built-in DTD gets a public identifier, the quoted system declaration, and then an
			// opening quote for the path.
			externalId = getString("VoiceXMLDocTypePublicID") + " \"" + 
						getString("VoiceXMLDocTypeSystemDecl") + "\" \"";
		}
			
		// build the complete doctypedeclaration string
		StringBuffer buffer = new StringBuffer();
		// Joins the intro, the external id, the resolved DTD path, and a closing quote and '>',
		// then ends with a newline.
		buffer.append(
			new String(getDoctypeIntro() +
			externalId +
			getDTDEntryFullPath() +
			"\">")).append("\n");//$NON-NLS-1$
			
		return buffer.toString();
	}

	/**
	 * Same as getDoctypeEntryFullPath, except that it uses getDTDEntry, so a built-in DTD appears
	 * by its bundle name rather than as a resolved file URI.
	 */
	public static String getDoctypeEntry() {
		String externalId = null;
		String preferenceValue = doGetPreferenceStore().getString("VXMLDTDValue");
		if (preferenceValue == null || preferenceValue.length() <= 0) {
			preferenceValue = "0";
		}

		// construct the public or system identifier string
		if (isCustomDTD()) {
			externalId = getString("VoiceXMLDocTypeSystemID") + " \"";
		}
		else {
			externalId = getString("VoiceXMLDocTypePublicID") + " \"" + 
						getString("VoiceXMLDocTypeSystemDecl") + "\" \"";
		}
			
		// build the complete doctypedeclaration string
		StringBuffer buffer = new StringBuffer();
		buffer.append(
			new String(getDoctypeIntro() +
			externalId +
			getDTDEntry() +
			"\">")).append("\n");//$NON-NLS-1$
			
		return buffer.toString();
	}
	
	public static String getMetaEntry() {
		StringBuffer buffer = new StringBuffer();
		// Produces one indented, self-closed meta element whose name and content come from the
		// bundle, followed by a newline.
		buffer.append(
			new String("    <meta name=\"" + getString("VoiceXMLMetaName1") + "\"")).append //$NON-NLS-1$ //$NON-NLS-2$
			(
			" content=" + "\"" + getString("VoiceXMLMetaContent1") + //$NON-NLS-1$ //$NON-NLS-2$
			"\"" + "/>").append("\n");//$NON-NLS-1$

		return buffer.toString();
	}

	public static String getEncoding() {
		VoiceToolkitPlugin voiceToolkitPlugin = (VoiceToolkitPlugin) Platform.getPlugin("com.ibm.voicetools.ide");	
		String currentEncoding = voiceToolkitPlugin.getCurrentEncoding();
	
		return currentEncoding;
	}
	public static String getXmlLang() {
		VoiceToolkitPlugin voiceToolkitPlugin = (VoiceToolkitPlugin) Platform.getPlugin("com.ibm.voicetools.ide");	
		String lang = voiceToolkitPlugin.getCurrentLocale();
		// Converts the locale from the underscore form to the hyphen form used by xml:lang, so
		// "en_US" becomes "en-US".
		String newLang = lang.replace('_', '-');
		return newLang;
	}
	
	public static String getColorPageTemplateDocument() {
		StringBuffer buffer = new StringBuffer();
		// The order builds the document from top to bottom: declaration with encoding, DOCTYPE,
		// start tag with xml:lang, meta, the user message inside an XML comment, a blank line, the
		// body and the end tag.
		buffer.append(getString("VoiceEditorXMLProcessingInstructionStart")).append 
			(getEncoding()).append(getString("VoiceEditorXMLProcessingInstructionEnd")).append(getDoctypeEntry()).append(getString("VoiceXMLStartTag")).append 
			(getXmlLang()).append(getString("VoiceXMLStartTagEnd")).append
			(getMetaEntry()).append
			("    <!-- ").append(getString("VoiceXMLUserMessage")).append(" -->").append("\n\n").append
			(getString("VoiceXMLColorPageBody")).append(getString("VoiceXMLEndTag")); //$NON-NLS
			
		return buffer.toString();
	}
	
	public static void displayErrorDialog(String titleKey, String messageKey) {
		// Redeclared so that titles and messages resolve through this class's getString; the
		// inherited static version would call the parent's getString and never read this bundle.
		MessageDialog.openError(null, getString(titleKey), getString(messageKey));
	}
	public static void displayErrorDialogKnownMessage(String titleKey, String message) {
		MessageDialog.openError(null, getString(titleKey), message);
	}
	
	public static void displayInformationDialog(String titleKey, String messageKey) {
		MessageDialog.openInformation(null, getString(titleKey), getString(messageKey));
	}
	public static boolean displayQuestionDialog(String titleKey, String messageKey) {
		return MessageDialog.openQuestion(null, getString(titleKey), getString(messageKey));
	}	
	/**
	 * Get preference store.
	 * @return IPreferenceStore
	 */
	protected static IPreferenceStore doGetPreferenceStore() {
		return CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.VOICEXML");
	}
	
	/**
	 * Get the Doctypedeclaration entry 
	 * (based on preference and represents system id which may or may not be a full uri)
	 * 
	 * VXMLDTDNUM : total number of VXMLDTD entries
	 */
	
	public static String getDTDEntry() {
		String preferenceValue = doGetPreferenceStore().getString("VXMLDTDValue");
		
		// "VXMLDTDNUM" and the preference value must both parse as integers, or new Integer throws
		// NumberFormatException.
		Integer vxmlDTDNUM = new Integer(getString("VXMLDTDNUM"));

		if (preferenceValue == null || preferenceValue.length() <= 0) {
			preferenceValue = "0";
		}
		// Indices below count minus one select a bundled entry, and the last index or any higher
		// one selects the custom path. Example: with VXMLDTDNUM 3, the value "1" passes 1 < 2 and
		// returns "VXMLDTD.1", while "2" returns the custom path.
		if (new Integer(preferenceValue).intValue() < vxmlDTDNUM.intValue()-1) {
				return getString("VXMLDTD." + preferenceValue);
		}
		// if at the end of list, then use custom
		return doGetPreferenceStore().getString("VXMLCustomDTDPath");
	}

	public static String getDTDEntryFullPath() {
		String preferenceValue = doGetPreferenceStore().getString("VXMLDTDValue");
		
		Integer vxmlDTDNUM = new Integer(getString("VXMLDTDNUM"));

		if (preferenceValue == null || preferenceValue.length() <= 0) {
			preferenceValue = "0";
		}
		if (new Integer(preferenceValue).intValue() < vxmlDTDNUM.intValue()-1) {
			// non custom dtd
			String dtdName = getString("VXMLDTD." + preferenceValue);
			boolean multiPlatformUri = dtdName.startsWith("http://") || dtdName.startsWith("HTTP://") ||
										dtdName.startsWith("file://") || dtdName.startsWith("FILE://");
			if (!multiPlatformUri) {
				return "file:///" + createURI(dtdName);
			}
			else {
				return dtdName;
			}
		}
		// if at the end of list, then use custom
		return doGetPreferenceStore().getString("VXMLCustomDTDPath");
	}
	
	public static String getDefaultDTDEntry_ShortName() {
		// return the first item in the list (by convention)
		return getString("VXMLDTD.0");
		
	}
	
	public static String getDefaultDTDEntry_FullPath() {
		// return the first item in the list (by convention)
		String relativePath = getString("VXMLDTD.0");
		// Resolves the first entry the same way as a bundled name that is not a URI.
		return "file:///" + createURI(relativePath);
	}

	/**
	 * true if use custom
	 */
	public static boolean isCustomDTD() {
		String preferenceValue = doGetPreferenceStore().getString("VXMLDTDValue");
		
		// Only an empty value, "0" or "1" returns false; every other value returns true.
		if ("".equals(preferenceValue) || preferenceValue.equalsIgnoreCase(String.valueOf(0)) || preferenceValue.equalsIgnoreCase(String.valueOf(1))) 
			return false;
		return true;
	}

	/**
	 * Create the URI so that the file URI notation 'file:///' will work
	 */
	public static String createURI(String fileName){
		
		// Points at the file inside the editor plugin's dtd folder. Platform.resolve then turns
		// the platform URL into a local URL.
		String strURL =  "platform:/plugin/" + "com.ibm.voicetools.editor.voicexml" + "/" + "dtd/" + fileName ; 
		URL url = null; 
		try{ 
			url = new URL(strURL);
		
			url = Platform.resolve(url);
		}
		catch(Exception e){ 
			// On any exception the stack trace is printed and url keeps whatever value it had
			// reached, possibly null, so the code falls through to the fallback below.
			e.printStackTrace(); 
		} 
		
		String retStr;
		// A local path is returned only when resolution ends in a file URL. Otherwise the original
		// file name is returned unchanged.
		if( (url != null) && (url.getProtocol().equals("file")) ) 
			retStr = url.getFile();
		else
			retStr = fileName; // best guess
		
		return retStr; 
	}
}
