package com.ibm.voicetools.editor.vxml.nls;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Resource handler for VoiceXML Edit.
 */
public class VoiceXMLResourceHandler {

	/**
	 * Filled lazily by getString; while the bundle cannot be found it stays null and loading is
	 * retried on every call.
	 */
	private static ResourceBundle fgResourceBundle;

	// Where the resource bundle is to be found for VXML Editor
	public static final String RESOURCE_BUNDLE= "com.ibm.voicetools.editor.vxml.nls.VoiceXMLEditorResources";//$NON-NLS-1$
	// The doc plug-in id
	public static final String EDITOR_DOC_ROOT_PLUGIN = "com.ibm.voicetools.sed.editor.doc";//$NON-NLS-1$
	public static final String VOICE_JAVA_SERVER_PAGE_EXTENSION = ".jsv";//$NON-NLS-1$

	private static String systemDec = null;
	
	public static final String ACTION_NAME_VOICEXML_LAUNCH_AUDIO = "VoiceXMLLaunchAudioAction";
	public static final String ACTION_NAME_VOICEXML_LAUNCH_TEXT = "VoiceXMLLaunchTextAction";
										
	public static final String ACTION_NAME_VOICEXML_LAUNCH_DEBUG_AUDIO = "VoiceXMLLaunchDebugAction";
	public static final String ACTION_NAME_VOICEXML_LAUNCH_DEBUG_TEXT = "VoiceXMLLaunchDebugTextAction";

	public static final String ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION = "VoiceXMLVerifyPronunciationAction";							//$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION_USER_ACTION = "VoiceXMLVerifyPronunciationActionUserAction";	//$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_CREATE_PRONUNCIATION = "VoiceXMLCreatePronunciationAction";								//$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_GENERATE_POOL_PRONUNCIATION = "VoiceXMLGeneratePoolPronunciationAction";				//$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_PLAY_PRONUNCIATION = "VoiceXMLPlayPronunciationAction";				//$NON-NLS-1$
	public static final String GROUP_VOICEXML_PRONUNCIATION = "GROUP_VoiceXML_PRONUNCIATION";												//$NON-NLS-1$	


	public static final String ACTION_NAME_VOICEXML_EDIT_GRAMMAR_FILE = "EditGrammarFile";
	public static final String ACTION_NAME_VOICEXML_EDIT_AUDIO_FILE = "EditAudioFile";
	public static final String ACTION_NAME_VOICEXML_RDC_WIZARD = "RDCWizard";

	public static final String DOT = ".";
	/**
	 * Not final. Content assist and every DTD lookup below key off this value.
	 */
	public static String ContentTypeID_VXML = "com.ibm.voicetools.model.vxml.vxmlsource";
	
	
	/**
	 * Returns null instead of throwing when the bundle is missing, and does not store the result
	 * in fgResourceBundle.
	 */
	public static ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
		} catch (MissingResourceException x) {
			return null;
		}
	}

	/**
	 * Never returns null: a missing bundle or key gives the key wrapped in '!', e.g. "Foo" becomes
	 * "!Foo!", so gaps show in the UI.
	 */
	public static String getString(String key) {

		if (fgResourceBundle == null)
			fgResourceBundle= getResourceBundle();
		if (fgResourceBundle != null) {
			try {
				return fgResourceBundle.getString(key);
			} catch (MissingResourceException e) {
				return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
			}
		} else
			return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$

	}

	/**
	 * A pattern MessageFormat rejects yields the unformatted text; a "!key!" fallback is formatted
	 * like any other string.
	 */
	public static String getString(String key, Object args[]) {
		// If formatting fails, return the unformatted string
		try {
			return MessageFormat.format(getString(key), args);
		} catch (IllegalArgumentException ex) {
			return getString(key);
		}
	}

	/**
	 * args and correlationID are ignored; this is plain getString(key).
	 */
	public static String getString(String key, Object args[], int correlationID) {
		String theReturnString = getString(key);
		return theReturnString;
	}
	public static String getDoctypeEntry() {
		return VoicetoolsResourceHandler.getDoctypeEntry(ContentTypeID_VXML);
	}
	/**
	 * Output uses a four-space indent and ends in a newline, e.g. name "a" and content "b" give `
	 * <meta name="a" content="b"/>` plus "\n". The values are not escaped.
	 */
	public static String getMetaEntry() {
		String metaName = getString("VoiceXMLMetaName1");
		String metaContent = getString("VoiceXMLMetaContent1");	
		StringBuffer thebuffer = new StringBuffer();
		thebuffer.append("    <meta name=\"");
		thebuffer.append(metaName);
		thebuffer.append("\"");
		thebuffer.append(" content=");
		thebuffer.append("\"");
		thebuffer.append(metaContent);
		thebuffer.append("\"");
		thebuffer.append("/>");
		thebuffer.append("\n");
		String returnstring = new String(thebuffer);
		return returnstring;
	}


	public static String getEncoding(){
		String localEncoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
		return localEncoding;
	}
	/**
	 * Converts the locale to xml:lang form, e.g. "en_US" becomes "en-US".
	 */
	public static String getXmlLang(){
		String localLocale = VoiceToolkitPlugin.getDefault().getCurrentLocale();
		localLocale = localLocale.replace('_', '-');
		return localLocale;
	}

	/**
	 * The encoding name is inserted twice between bundle pieces; only the first two pieces are
	 * joined by a space.
	 */
	public static String getVoiceXMLJSPContentType(){
		String localEncodingName = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
		StringBuffer aNewContentString = new StringBuffer(200);
		aNewContentString.append( getString("VoiceXMLJSPContentType"));
		aNewContentString.append( " ");					// a space
		aNewContentString.append( getString("VoiceXMLJSPContentType1"));
		aNewContentString.append(localEncodingName);
		aNewContentString.append(getString("VoiceXMLJSPContentType2"));
		aNewContentString.append(localEncodingName);
		aNewContentString.append(getString("VoiceXMLJSPContentType3"));
		String contentString = aNewContentString.toString();
		return contentString;
	}

/**
 * Display error dialog useing the inupt parmaeter as the title of the panel
 * and the input parameter as a means to search the resource bundle by
 *
 * @param titleIndex String
 * @param keyToDisplay String
 */
public static void displayErrorDialog(
	String titleIndex,
	String keyToDisplay) {
		// The dialog opens with no parent shell, and both the title and the message are bundle
		// keys.
		MessageDialog.openError(null,
			getString(titleIndex),
			getString(keyToDisplay));
	}

	/**
	 * Only the title is looked up; the message is shown verbatim.
	 */
	public static void displayErrorDialogKnownMessage(
		String titleIndex,
		String message) {
			MessageDialog.openError(null,
				getString(titleIndex),
				message);
		}

/**
 * Information dialog useing the inupt parmaeter as the title of the panel
 * and the input parameter as a means to search the resource bundle by
 *
 * @param titleIndex String
 * @param keyToDisplay String
 */
public static void displayInformationDialog(
	String titleIndex,
	String keyToDisplay) {
		MessageDialog.openInformation(null,
			getString(titleIndex),
			getString(keyToDisplay));
	}

/**
 * Question dialog useing the inupt parmaeter as the title of the panel
 * and the input parameter as a means to search the resource bundle by
 *
 * @param titleIndex String
 * @param keyToDisplay String
 */
public static boolean displayQuestionDialog(
	String titleIndex,
	String keyToDisplay) {
		return MessageDialog.openQuestion(null,
			getString(titleIndex),
			getString(keyToDisplay));
		
	}
	/**
	 * Returns the VXML Version that is being used
	 * Call the LanguageCatalog to get the VXML version that is being used and returns
	 * it to the caller
	 */
public static String getVXMLVersion()	{
		// Assumes the catalog has a default DTD for this content type; a null DTD or version
		// throws NullPointerException.
		LanguageDTD voiceDTD =
			LanguageCatalog.getDefaultDTDForContentType(ContentTypeID_VXML);
		String vxmlVersion = voiceDTD.getVersion().getName();
		return vxmlVersion;
	}
/**
* Returns a String containing the href to the XXX DTD
 * The return string will either contain a "full" system id or a relative system id
 * , depending on if we're using a custom DTD or not
* @return String
 */
public static String getDTDEntry(){
	String dtdURI;
	LanguageDTD voiceDTD =
		LanguageCatalog.getDefaultDTDForContentType(ContentTypeID_VXML);
	String uri = voiceDTD.getUri();
	String webUrl = voiceDTD.getWebUrl();
	// A web URL wins; otherwise only the text after the last '/' is kept, e.g. "a/b/vxml.dtd"
	// gives "vxml.dtd", and a URI with no '/' is kept whole because -1 + 1 is 0.
	if (webUrl != null) {
		dtdURI = webUrl;
	}
	else {
	        dtdURI = uri.substring(uri.lastIndexOf('/') + 1);	
	}
	return dtdURI;
}

/**
* Returns a String containing the href to the XXX DTD
 * The return string will be a "full" system id, no matter if it was a custom or an install DTD
* @return String
 */
public static String getDTDEntryFullPath(){
	String dtdURI;
	LanguageDTD voiceDTD =
		LanguageCatalog.getDefaultDTDForContentType(ContentTypeID_VXML);
	String uri = voiceDTD.getUri();
	String webUrl = voiceDTD.getWebUrl();
	// Same precedence as getDTDEntry, but the URI is returned in full.
	if (webUrl != null) {
		dtdURI = webUrl;
	}
	else {
	        dtdURI = uri;
	}
	return dtdURI;
}
/**
* returns true/false indicating whether this is a custom DTD
*/
public static boolean isCustomDTD(){
	LanguageDTD voiceDTD =
		LanguageCatalog.getDefaultDTDForContentType(ContentTypeID_VXML);
	return voiceDTD.isUserDefined();
}

/**
 * Wrapper returning the full path of the default DTD entry.
 * */
public static String getDefaultDTDEntry_FullPath() {
	// The empty initial value is always overwritten; the result is exactly getDTDEntryFullPath().
	String systemDecFullPathToReturn = "";			
	systemDecFullPathToReturn = getDTDEntryFullPath();
	return systemDecFullPathToReturn;
}
public static String getDefaultDTDEntry_ShortName() {
	// The result is exactly getDTDEntry(), so it is either the web URL or the short file name.
	String systemDecShortNameToReturn = "";			
	systemDecShortNameToReturn = getDTDEntry();
	return systemDecShortNameToReturn;
}
}
