package com.ibm.voicetools.editor.srgxml.nls;

import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Resource handler class for SRGXML
 */
public class SRGXMLResourceHandler {

	//constants for the ACTION PART (so they can be called from anywhere)
	public static final String ACTION_NAME_VOICEXML_LAUNCH_AUDIO = "SRGXMLLaunchAudioAction"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_LAUNCH_TEXT = "SRGXMLLaunchTextAction"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_LAUNCH_DEBUG_AUDIO = "SRGXMLLaunchDebugAction"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_LAUNCH_DEBUG_TEXT = "SRGXMLLaunchDebugTextAction"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION = "SRGXMLVerifyPronunciationAction"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION_USER_ACTION = "SRGXMLVerifyPronunciationActionUserAction"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_CREATE_PRONUNCIATION = "SRGXMLCreatePronunciationAction"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_GENERATE_POOL_PRONUNCIATION = "SRGXMLGeneratePronunciationAction"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_PLAY_PRONUNCIATION = "SRGXMLPlayPronunciationAction"; //$NON-NLS-1$
	public static final String GROUP_VOICEXML_PRONUNCIATION = "GROUP_SRGXML_PRONUNCIATION"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_EDIT_GRAMMAR_FILE = "EditGrammarFile"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_EDIT_AUDIO_FILE = "EditAudioFile"; //$NON-NLS-1$
	public static final String ACTION_NAME_VOICEXML_RDC_WIZARD = "RDCWizard"; //$NON-NLS-1$


	public static final String DOT = "."; //$NON-NLS-1$

	private static ResourceBundle fgResourceBundle;
	public final static String RESOURCE_BUNDLE = "com.ibm.voicetools.editor.srgxml.nls.SRGXMLEditorResources"; //$NON-NLS-1$
	
	public final static String EDITOR_DOC_ROOT_PLUGIN = "com.ibm.voicetools.grammar.doc"; //$NON-NLS-1$
	
	// content types
	public final static String VOICE_JAVA_SERVER_PAGE_EXTENSION = ".jsv"; //$NON-NLS-1$

	public static final String ContentTypeID_SRGXML = "com.ibm.voicetools.model.srgxml.srgxmlsource";
	private static String systemDec = null;
	

	/**
	 * Retrieves resource bundle for the SRGXML editor.
	 */
	public static ResourceBundle getResourceBundle() {
		// The bundle is looked up on every call, and null is returned rather than an exception
		// when it is missing. Callers must allow for null.
		try {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
		} catch (MissingResourceException x) {
			return null;
		}
	}
	
	/**	
	 * Gets string from resource bundle. 
	 * @param key key to find in bundle
	 * @return value from bundle, or the key enclosed in '!' if there is no matching value
	 */	
	public static String getString(String key) {
		// The bundle is cached lazily. While it stays missing, the load is retried on each call.
		if (fgResourceBundle == null) {
			fgResourceBundle = getResourceBundle();
		}		 
		if (fgResourceBundle != null) {
			try {
				return fgResourceBundle.getString(key);
			} catch (MissingResourceException e) {
				// A missing key or bundle yields the key wrapped in '!', e.g. "Foo" gives "!Foo!",
				// so the gap shows in the UI instead of throwing.
				return '!' + key + '!';
			}
		} else {
			return '!' + key + '!';
		}
	}
	
	public static String getString(String key, Object[] args) {
		try {
			// A malformed pattern makes MessageFormat throw IllegalArgumentException, and the
			// unformatted text is returned instead.
			return MessageFormat.format(getString(key), args);
		} catch (IllegalArgumentException e) {
			return getString(key);
		}
	}

	public static String getString(String key, Object[] args, int i) {
		return getString(key);
	}
	
	/**
	 * Retrieves string for the doctype declaration
	 */	
	public static String getDoctypeIntro() { 
		// Builds only the opening of the declaration: "<!DOCTYPE " plus the bundle's parent entry
		// and a trailing space. No closing '>' is added, so the caller must complete it.
		StringBuffer sb = new StringBuffer();
		sb.append ("<!DOCTYPE ");  //$NON-NLS-1$
		sb.append (SRGXMLResourceHandler.getString("SRGXMLDocTypeParentEntry")); //$NON-NLS-1$
		sb.append (" "); //$NON-NLS-1$
		return new String(sb);		 
	}

	/**
	 * Retrieves string for the <meta ...
	 */	
	public static String getMetaEntry() { 
		StringBuffer sb = new StringBuffer();
		// Produces one line indented by four spaces and ending in a newline, shaped like <meta
		// name="..." content="..."/>.
		sb.append ("    <meta name=\""); //$NON-NLS-1$
		sb.append (SRGXMLResourceHandler.getString("SRGXMLMetaName1")); //$NON-NLS-1$
		sb.append ("\""); //$NON-NLS-1$
		sb.append (" content="); //$NON-NLS-1$
		sb.append ("\""); //$NON-NLS-1$
		sb.append (SRGXMLResourceHandler.getString("SRGXMLMetaContent1")); //$NON-NLS-1$
		sb.append ("\""); //$NON-NLS-1$
		sb.append ("/>"); //$NON-NLS-1$
		sb.append ("\n"); //$NON-NLS-1$
		return new String(sb);		 
	}	


	/**
	 * Retrieves string for the preference encoding
	 */	
	public static String getEncoding() { 
		return VoiceToolkitPlugin.getDefault().
					getCurrentEncoding();
	}
	
	/**
	 * Retrieves string for the preference language (as opposed to locale)
	 */	
	public static String getXmlLang() { 
		// Locale codes use '_' while xml:lang uses '-', e.g. "en_US" becomes "en-US".
		return VoiceToolkitPlugin.getDefault().
					getCurrentLocale().replace('_', '-');
	}
	
	/**
	 * SRGXMLJSPContentType
	 */	
	public static String getSRGXMLJSPContentType() { 
		StringBuffer sb = new StringBuffer();
		// The encoding is read once so that both places it appears in the content type carry the
		// same value.
		String localEncoding = getEncoding();
		sb.append (getString("SRGXMLJSPContentType")); //$NON-NLS-1$
		sb.append (" "); //$NON-NLS-1$
		sb.append (getString("SRGXMLJSPContentType1")); //$NON-NLS-1$
		sb.append (localEncoding);
		sb.append (getString("SRGXMLJSPContentType2")); //$NON-NLS-1$
		sb.append (localEncoding);
		sb.append (getString("SRGXMLJSPContentType3")); //$NON-NLS-1$
		return new String(sb);		 
	}


	/**
	 * Displays an error dialog
	 */	
	public static void displayErrorDialog(String title, String text) {
		// Both title and text are bundle keys. A null parent shell is passed to MessageDialog.
		MessageDialog.openError(null,getString(title),getString(text));
	}
	
	/**
	 * Displays an error dialog with known message
	 */	
	public static void displayErrorDialogKnownMessage(String title, String text) {
		// Only the title is a key; the text is shown verbatim, as needed for exception messages.
		MessageDialog.openError(null,getString(title),text);
	}
	
	/**
	 * Displays an information dialog
	 */	
	public static void displayInformationDialog(String title, String text) {
		// Both arguments are bundle keys, as in displayErrorDialog.
		MessageDialog.openInformation(null,getString(title),getString(text));
	}
	
	
	/**
	 * Displays a question dialog
	 */	
	public static boolean displayQuestionDialog(String title, String text) {
		// Returns true only when the user confirms the question; both arguments are bundle keys.
		return MessageDialog.openQuestion(null,getString(title),getString(text));
	}
	
	protected static IPreferenceStore doGetPreferenceStore() {
		// Uses the shared EditorPlugin store, not the SRGXMLEditorPlugin store that
		// SRGXMLPronunciationAction reads.
		return SSEUIPlugin.getDefault().getPreferenceStore();
	}

	public static String getDoctypeEntry() {
		return VoicetoolsResourceHandler.getDoctypeEntry(ContentTypeID_SRGXML);
		
	}
}
