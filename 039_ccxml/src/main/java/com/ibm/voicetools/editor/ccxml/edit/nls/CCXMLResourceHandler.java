package com.ibm.voicetools.editor.ccxml.edit.nls;

import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Resource handler for the CCXML editor strings and doctype settings.
 */
public class CCXMLResourceHandler extends VoiceResourceHandler {
	/**
	 * Cached bundle, loaded on the first getString call. It stays null when the CCXML bundle is
	 * missing, and then every lookup falls back to VoiceResourceHandler.
	 */
	protected static ResourceBundle fgResourceBundle = null;


	public static final String RESOURCE_BUNDLE= "com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLEditorResources";


	public static final String EDITOR_DOC_ROOT_PLUGIN = "com.ibm.voicetools.editor.ccxml.doc";



/**
 * @return java.util.ResourceBundle
 */
public static ResourceBundle getResourceBundle() {
	try {
		return ResourceBundle.getBundle(RESOURCE_BUNDLE);
	} catch (MissingResourceException x) {
		return null;
	}
}
/**
 * Returns the string for the given key in the resource bundle.
 * If there isn't any string for the given key, the lookup
 * falls back to VoiceResourceHandler.
 * 
 * @param key the key to use in the resource bundle
 */
public static String getString(String key) {

	// A missing bundle leaves this null, so the load is tried again on each call.
	if (fgResourceBundle==null) { fgResourceBundle = getResourceBundle(); }
	
	if (fgResourceBundle != null) {
		try {
				return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
				// Keys missing from the CCXML bundle go to the shared voice bundle, so a CCXML
				// entry overrides a shared entry with the same key.
				return VoiceResourceHandler.getString(key);
		}
	} else {
		return VoiceResourceHandler.getString(key);			
	}
}
/**
 * @return java.lang.String
 */
public static String getDoctypeIntro() {
	// The trailing space separates the root name from the identifier text that getDoctypeEntry
	// appends.
	return new String ("<!DOCTYPE " + getString("CCXMLDocTypeParentEntry") + " ");
}

/**
 * @return java.lang.String
 */

public static String getDoctypeEntry() {

	String doctypePublic = null;

	String dtdValue = doGetPreferenceStore().getString("CCXMLDTDValue");

	// An unset preference counts as setting 0, the same default getDTDEntry uses.
	if (dtdValue == null || dtdValue.length() <= 0) {
		dtdValue = new Integer(0).toString();
	}

	// settings 0 and 1 use the public identifier form
	if ((dtdValue.equalsIgnoreCase(new Integer(0).toString())) ||
	(dtdValue.equalsIgnoreCase(new Integer(1).toString()))){

		// This leaves a quote open; the DTD location and the closing quote are appended below.
		doctypePublic = getString("CCXMLDocTypePublicID") + " \"" + 
			getString("CCXMLDocTypeSystemDecl") + "\" \"";
		

	} else {
		doctypePublic = getString("CCXMLDocTypeSystemID") + " \"";
	}
		
		// Shape of the result: intro, identifier part, DTD location, then a closing quote and '>'.
		String doctype = new String(getDoctypeIntro() + 
			doctypePublic + 
		      getDTDEntry() + "\">");


  		return doctype + "\n";


}

/**
 * @return java.lang.String
 */
public static String getEncoding() {
	// The cast assumes the "com.ibm.voicetools.ide" plug-in is a VoiceToolkitPlugin.
	return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
}
/**
 * @return java.lang.String
 */
public static String getXmlLang() {
	// Turns a Java locale form such as "en_US" into the "en-US" form.
	return VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_','-');
}
 /**
 * Returns the template document for the color page.
 * @return java.lang.String
 */
public static String getColorPageTemplateDocument() {

  // The order builds a whole document: the XML declaration with the current encoding, the DOCTYPE,
  // the root start tag, the body and the end tag.
  return 
    getString("VoiceEditorXMLProcessingInstructionStart") + getEncoding() + getString("VoiceEditorXMLProcessingInstructionEnd") +
    getDoctypeEntry() +
    getString("CCXMLStartTag") +
    getString("CCXMLColorPageBody") +
    getString("CCXMLEndTag");
}
public static void displayErrorDialog( String title, String message )
{
	MessageDialog.openError(null, getString(title), getString(message));
}
/**
 * @param title java.lang.String
 * @param message java.lang.String
 */
public static void displayErrorDialogKnownMessage(java.lang.String title, java.lang.String message) {
	// Only the title is a key; the message is shown as given.
	MessageDialog.openError(null, getString(title), message);
}


public static void displayInformationDialog( String title, String message )
{
	MessageDialog.openInformation(null, getString(title), getString(message));
}

/**
 * @return boolean
 * @param title java.lang.String
 * @param message java.lang.String
 */
public static boolean displayQuestionDialog(java.lang.String title, java.lang.String message) {
	return MessageDialog.openQuestion(null, getString(title), getString(message));	
}
/**
 * @return org.eclipse.jface.preference.IPreferenceStore
 */
protected static IPreferenceStore doGetPreferenceStore() {
	// This is the store that AdapterFactoryProviderForCCXML reads its grammar preference from.
	return CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.CCXML");
}

/**
 * @return java.lang.String
 */
public static String getDTDEntry() {
	IPreferenceStore store = doGetPreferenceStore();
	String dtdName = null;
	URL url = null;
	String fileName = null;
	String path = null;
	String schemeName = null;
	String idString = null;

	String dtdIndex = store.getString("CCXMLDTDValue"); 
	// CCXMLDTDNUM must parse as an integer, or this throws NumberFormatException; the same holds
	// for the stored index below.
	Integer numDTDs = new Integer(getString("CCXMLDTDNUM")); 

	if (dtdIndex == null || dtdIndex.length() <= 0) {
		dtdIndex = new Integer(0).toString();
	}

	// The last index (CCXMLDTDNUM - 1) and anything above it select the custom path. Lower indexes
	// name entries under "CCXMLDTD.<index>". For example, with CCXMLDTDNUM 3, indexes 0 and 1 are
	// listed entries and 2 is custom.
	if (new Integer(dtdIndex).intValue() < (numDTDs.intValue() - 1)) {
		dtdName = getString("CCXMLDTD." + dtdIndex);
		// Only these lower-case and upper-case spellings count as URIs.
		if (dtdName.startsWith("http://") || dtdName.startsWith("HTTP://") ||
			dtdName.startsWith("file://") || dtdName.startsWith("FILE://")) {
			// use the URI as is and do not resolve because the user has
			// provided it.
		} else {
			// The platform: URL is turned into a concrete location by Platform.resolve.
			idString = new String("platform:/plugin/com.ibm.voicetools.editor.ccxml_5.0.0/dtd/" + dtdName);
			
			try {
		  	    	url = Platform.resolve(new URL(idString));
		  	  		} catch (Exception e) {
		  	  			e.printStackTrace();
		  	}

		if (url != null && url.getProtocol().equals("file")) {
			fileName = url.getFile(); 
			path = url.getProtocol();	


			// if it is local, let's prefix the file: scheme
			schemeName = new String(path + ":///" + fileName);
			dtdName = schemeName;
			} else if (url != null) {
				// any other resolved location is used as the URL gives it; an unresolved name
				// stays as listed
				dtdName = url.toExternalForm();
			}
		}
	} else {
		// Custom was selected
		dtdName = store.getString("CCXMLCustomDTDPath");
	}
	return dtdName;
}
}
