package com.ibm.voicetools.editor.lxml.nls;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Bridge to NLS properties file.
 * 
 */
public class LXMLResourceHandler {
	/**
	 * Loaded on the first getString call and cached. It stays null while the bundle is missing, so
	 * each later call tries to load it again.
	 */
	private static ResourceBundle fgResourceBundle = null;
	public static final String RESOURCE_BUNDLE = "com.ibm.voicetools.editor.lxml.nls.LXMLEditorResources";//$NON-NLS-1$

	public static final String EDITOR_DOC_ROOT_PLUGIN = "com.ibm.voicetools.editor.lexicon.doc";
	public static final String VOICE_JAVA_SERVER_PAGE_EXTENSION = ".jsv";//$NON-NLS-1$
	
private static String systemDec=null;

/**
 * Returns null instead of throwing when the bundle cannot be found.
 */
public static ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
		} catch (MissingResourceException x) {
			return null;
		}
	}
	/**
	 * Return the string from the default ResourceBundle.
	 */
	public static String getString(String key) {
		String resString = null;

		if (fgResourceBundle == null)
			fgResourceBundle = getResourceBundle();

		if (fgResourceBundle != null) {
			try {
				resString = fgResourceBundle.getString(key);
			} catch (MissingResourceException e) {
				// A missing key comes back wrapped in '!', e.g. key Foo gives "!Foo!", so the gap
				// shows in the UI.
				resString = new StringBuffer("!").append(key).append("!").toString();//$NON-NLS-2$ //$NON-NLS-1$
			}
		} else
			resString = new StringBuffer("!").append(key).append("!").toString();//$NON-NLS-2$ //$NON-NLS-1$

		return resString;
	}
	/**
	 * Gets a string from the resource bundle. We don't want to crash because of
	 * a missing String. Returns the key inside '!' if not present.
	 */
	public static String getString(String key, Object[] args) {
		String v = null;
		try {
			// A malformed pattern makes MessageFormat throw IllegalArgumentException; the string
			// is then returned without substitution.
			v = MessageFormat.format(getString(key), args);
		} catch (IllegalArgumentException e) {
			v = getString(key);
		}
		return v;
	}
	/**
	 * Gets a string from the resource bundle. We don't want to crash because of
	 * a missing String. Returns the key inside '!' if not present.
	 */
	public static String getString(String key, Object[] args, int mode) {
		// args and mode are ignored; no placeholders are filled in.
		String v = getString(key);
		return v;
	}

public static String getDoctypeIntro() {
		// Gives "<!DOCTYPE " plus the entry plus a trailing space, so the caller can append the
		// rest.
		String outs = new String(new StringBuffer("<!DOCTYPE ").append(getString("LXMLDocTypeParentEntry")).append(" ").toString());//$NON-NLS-2$ //$NON-NLS-1$
		return outs;
	}

	public static String getMetaEntry() {
		// With name N and content C this gives four spaces, then <meta name="N" content="C"/>,
		// then a newline.
		String outs = new String( new StringBuffer("    <meta name=\"").append(getString("LXMLMetaName1")).append("\"").append(" content=").append("\"").append(getString("LXMLMetaContent1")).append("\"").append("/>").append("\n").toString());//$NON-NLS-8$ //$NON-NLS-7$ //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		return outs;
	}

	public static String getEncoding() {
		return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
	}
	
	public static String getXmlLang() {
		// Converts locale form to xml:lang form, e.g. "en_US" becomes "en-US".
		return VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_', '-');
	}
	public static String getLXMLJSPContentType(){
		String ce = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
		// The current encoding is inserted twice: after the second fragment and after the third.
		String outs =new String( new StringBuffer(getString("LXMLJSPContentType")).append(" ").append(getString("LXMLJSPContentType1")).append(ce).append(getString("LXMLJSPContentType2")).append(ce).append(getString("LXMLJSPContentType3")).toString());//$NON-NLS-7$ //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		return outs;
	}

public static void displayErrorDialog(String shortKey, String verboseKey) {
	// Dialogs open with no parent shell. Missing keys show as "!key!" rather than failing.
	MessageDialog.openError(null, getString(shortKey), getString(verboseKey));
		return;
	}
	public static void displayErrorDialogKnownMessage(String title,String message)
	{
		// Only the title is a resource key; the message is shown as given.
		MessageDialog.openError(null, getString(title), message);
		return;
	}
	public static void displayInformationDialog(String shortKey, String verboseKey) {
		MessageDialog.openInformation(null, getString(shortKey), getString(verboseKey));
	}
	public static boolean displayQuestionDialog(String shortKey, String verboseKey) {
		return MessageDialog.openQuestion(null, getString(shortKey), getString(verboseKey));	
	}
	
public static String getDoctypeEntry() {
    return VoicetoolsResourceHandler.getDoctypeEntry(ContentTypeID_LXML);
}

	public static final String ACTION_NAME_LXML_IMPORT_PRONUNCIATION = "ImportPronunciationFile";//	$NON-NLS-1$
	public static final String ACTION_NAME_LXML_CREATE_PRONUNCIATION = "LXMLCreatePronunciationAction";//$NON-NLS-1$
	public static final String ACTION_NAME_LXML_PLAY_PRONUNCIATION = "LXMLPlayPronunciationAction"; //$NON-NLS-1$
	
/**
 * Not final, so getDoctypeEntry uses whatever value this holds at call time.
 */
public static String ContentTypeID_LXML = "com.ibm.voicetools.model.lxml.lxmlsource";
public static final String DOT= ".";

}
// End of file LXMLResourceHandler.java
