/*
 * Static helpers for the VoiceXML editor: localized strings from a resource bundle cached on first
 * use, MessageFormat formatting, modal message dialogs keyed by resource names, and values built
 * from the toolkit plugin's current encoding and locale and from the default DTD that
 * LanguageCatalog returns for the VoiceXML content type. Action identifiers and other names are
 * kept as string constants.
 */
package com.ibm.voicetools.editor.vxml.nls;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class VoiceXMLResourceHandler {
	/**
	 * Filled by the first getString call; if the bundle cannot be loaded it stays null and loading
	 * is tried again on the next call.
	 */
	private static ResourceBundle fgResourceBundle;
	public static final String RESOURCE_BUNDLE = "com.ibm.voicetools.editor.vxml.nls.VoiceXMLEditorResources"; //$NON-NLS-1$
	public static final String EDITOR_DOC_ROOT_PLUGIN = "com.ibm.voicetools.sed.editor.doc"; //$NON-NLS-1$

	public static final String VOICE_JAVA_SERVER_PAGE_EXTENSION = ".jsv"; //$NON-NLS-1$
	private static String systemDec = null;

	public static final String 
		ACTION_NAME_VOICEXML_LAUNCH_AUDIO 						= "VoiceXMLLaunchAudioAction"; //$NON-NLS-1$
	public static final String 
		ACTION_NAME_VOICEXML_LAUNCH_TEXT 						= "VoiceXMLLaunchTextAction"; //$NON-NLS-1$
	public static final String 
		ACTION_NAME_VOICEXML_LAUNCH_DEBUG_AUDIO 				= "VoiceXMLLaunchDebugAction"; //$NON-NLS-1$
	public static final String 
		ACTION_NAME_VOICEXML_LAUNCH_DEBUG_TEXT 				= "VoiceXMLLaunchDebugTextAction"; //$NON-NLS-1$
	public static final String 
		ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION = "VoiceXMLVerifyPronunciationAction";//$NON-NLS-1$
	public static final String 
		ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION_USER_ACTION = "VoiceXMLVerifyPronunciationActionUserAction";//$NON-NLS-1$
	public static final String 
		ACTION_NAME_VOICEXML_CREATE_PRONUNCIATION = "VoiceXMLCreatePronunciationAction";//$NON-NLS-1$
	public static final String 
		ACTION_NAME_VOICEXML_GENERATE_POOL_PRONUNCIATION         = "VoiceXMLGeneratePoolPronunciationAction";//$NON-NLS-1$
	public static final String 
		ACTION_NAME_VOICEXML_PLAY_PRONUNCIATION ="VoiceXMLPlayPronunciationAction";//$NON-NLS-1$
	public static final String 
		GROUP_VOICEXML_PRONUNCIATION ="GROUP_VoiceXML_PRONUNCIATION";//$NON-NLS-1$
	
	public static final String 
		ACTION_NAME_VOICEXML_EDIT_GRAMMAR_FILE ="EditGrammarFile"; //$NON-NLS-1$	
	public static final String 
		ACTION_NAME_VOICEXML_EDIT_AUDIO_FILE ="EditAudioFile"; //$NON-NLS-1$	
	public static final String 
		ACTION_NAME_VOICEXML_RDC_WIZARD ="RDCWizard"; //$NON-NLS-1$	
	
	public static final String DOT= "."; //$NON-NLS-1$
	
	/**
	 * Key for every LanguageCatalog lookup and for getDoctypeEntry in this class.
	 */
	public static String ContentTypeID_VXML = "com.ibm.voicetools.model.vxml.vxmlsource";//$NON-NLS-1$;
	


	/**
	 * Returns the resource bundle.
	 */
	public static ResourceBundle getResourceBundle() {
		try {
			// Loads the bundle on each call without storing it here; a missing bundle gives null
			// instead of an exception.
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
		} catch (MissingResourceException x) {
			return null;
		}
	}

	/**
	 * Returns the string for the given key, or the key enclosed in
	 * exclamation marks if it cannot be found.
	 */
	public static String getString(String key) {
		if (fgResourceBundle == null)
			fgResourceBundle = getResourceBundle();
		if (fgResourceBundle != null) {
			try {
				return fgResourceBundle.getString(key);
			} catch (MissingResourceException e) {
				// A missing key comes back marked, so "Foo" gives "!Foo!", which shows up in the
				// UI rather than failing.
				return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
			}
		} else {
			return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns the string for the given key formatted with the given
	 * arguments, or the unformatted string if formatting fails.
	 */
	public static String getString(String key, Object[] args) {
		try {
			// A pattern "Saved {0}" with args {"a.vxml"} yields "Saved a.vxml"; a malformed
			// pattern throws IllegalArgumentException and the unformatted text is returned.
			return MessageFormat.format(getString(key), args); 
		} 
		catch (IllegalArgumentException ex) {
			return getString(key);
		}
	}
	public static String getString(String key, Object[] args, int dummy) {
		// Returns the looked-up text as is, with no formatting applied.
		return getString(key);
	}

	public static String getDoctypeEntry() {
		return VoicetoolsResourceHandler.getDoctypeEntry(ContentTypeID_VXML);
	}
	
	public static String getMetaEntry() {
		// Builds an indented line such as `    <meta name="N" content="C"/>` plus a newline, with
		// N and C taken from the VoiceXMLMetaName1 and VoiceXMLMetaContent1 keys.
		return new String("    <meta name=\""+getString("VoiceXMLMetaName1")+"\""+" content="+"\""+getString("VoiceXMLMetaContent1")+"\""+"/>"+"\n"); //$NON-NLS-1$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$
	}
	
	public static String getEncoding() {
		return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
	}

	public static String getXmlLang() {
		// Turns a locale such as "en_US" into the hyphenated form "en-US" used for xml:lang.
		return VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_','-'); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static String getVoiceXMLJSPContentType() {
		String encoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
		// The current encoding is inserted twice, between the pieces from VoiceXMLJSPContentType1,
		// 2 and 3, after the base text and one space.
		return (getString("VoiceXMLJSPContentType")+" "+getString("VoiceXMLJSPContentType1")+encoding+getString("VoiceXMLJSPContentType2")+encoding+getString("VoiceXMLJSPContentType3")); //$NON-NLS-7$ //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

	}

	/**
	 * Display an error dialog
	 */
	public static void displayErrorDialog(String title, String message) {
		// Both arguments are resource keys and are looked up; the null shell leaves the dialog
		// without a parent window.
		MessageDialog.openError((Shell) null, getString(title), getString(message));
	}
	public static void displayErrorDialogKnownMessage(String title, String message) {
		// Only the title is looked up; the message is shown literally.
		MessageDialog.openError((Shell) null, getString(title), message);
	}

	/**
	 * Display an informational dialog
	 */
	public static void displayInformationDialog(String title, String message) {
		MessageDialog.openInformation((Shell) null, getString(title), getString(message));
	}

	/**
	 * Display a question dialog
	 */
	public static boolean displayQuestionDialog(String title, String message) {
		return MessageDialog.openQuestion((Shell) null, getString(title), getString(message));
	}
	public static String getVXMLVersion() {
		// Name of the version object of the default VoiceXML DTD.
		return LanguageCatalog.getDefaultDTDForContentType(ContentTypeID_VXML).getVersion().getName();
	}
	public static String getDTDEntry() {
		String dtdEntry = null;
		LanguageDTD dtd  = LanguageCatalog.getDefaultDTDForContentType(ContentTypeID_VXML);
		String uri = dtd.getUri();
		String webURL = dtd.getWebUrl();
		// With no web URL the last path segment of the URI is used, so ".../dtd/vxml.dtd" gives
		// "vxml.dtd"; a URI without '/' gives index -1 + 1 = 0, which keeps the whole URI.
		if (webURL == null)
		    dtdEntry = uri.substring(uri.lastIndexOf('/')+1);
		else
			dtdEntry = webURL;
		return dtdEntry;
	}
	
	public static String getDTDEntryFullPath() {
		String dtdEntry = null;
		LanguageDTD dtd  = LanguageCatalog.getDefaultDTDForContentType(ContentTypeID_VXML);
		String systemDec = dtd.getUri();
		String webURL = dtd.getWebUrl();
		// Same choice as getDTDEntry, but without a web URL the full URI is kept instead of its
		// last segment.
		if (webURL == null)
			dtdEntry = systemDec;
		else
			dtdEntry = webURL;
		return dtdEntry;
	}
	
	public static boolean isCustomDTD () {
		boolean useRemoteDTD = false;
		LanguageDTD dtd  = LanguageCatalog.getDefaultDTDForContentType(ContentTypeID_VXML);
		boolean isUserDefined = dtd.isUserDefined();
		// True exactly when the default DTD is marked as user defined.
		if (isUserDefined)
		    useRemoteDTD = true;
		return useRemoteDTD;
	}
	public static String getDefaultDTDEntry_FullPath(){
		// Alias of getDTDEntryFullPath.
		return getDTDEntryFullPath();
	}
	public static String getDefaultDTDEntry_ShortName(){
		// Alias of getDTDEntry, the short form.
		return getDTDEntry();
	}

	
}
