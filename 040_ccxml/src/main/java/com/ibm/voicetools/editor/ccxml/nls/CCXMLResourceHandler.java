package com.ibm.voicetools.editor.ccxml.nls;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * A helper class to to NL specific things to be done for CCXML like:
 *  retrieving the NL string from a resource file, dialog box messages,
 * NL specific doctype entries and similar. 
 * This class uses VoicetoolsResourceHandler functions also.
 * 
 */
public class CCXMLResourceHandler {
	
	/**
	 * The NL message bundle
	 */
	private static ResourceBundle fgResourceBundle;

	/**
	 * The bundle name
	 */
	public static final String RESOURCE_BUNDLE = "com.ibm.voicetools.editor.ccxml.nls.CCXMLEditorResources"; //$NON-NLS-1$

	/**
	 * The override Plugin for help messages
	 */
	public final static String EDITOR_DOC_ROOT_PLUGIN = "com.ibm.voicetools.editor.ccxml.doc"; //$NON-NLS-1$

	/**
	 * default extension for voice jsp server pages
	 */
	public static final String VOICE_JAVA_SERVER_PAGE_EXTENSION = ".jsv"; //$NON-NLS-1$
	
	private static String systemDec = null;

	public static final String ACTION_NAME_CCXML_EDIT_REFERENCED_FILE = "EditReferencedFile"; //$NON-NLS-1$

	public static final String DOT = "."; //$NON-NLS-1$

	public static String ContentTypeID_CCXML = "com.ibm.voicetools.model.ccxml.ccxmlsource"; 

	/**
	 * Looks the bundle up on every call and returns null instead of throwing when it is missing.
	 */
	public static ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
		} catch (MissingResourceException x) {
			return null;
		}
	}

	/**
	 * Returns the NL message string.
	 * 
	 * @see java.util.ResourceBundle#getString(String)
	 */
	public static String getString(String key) {

		// The bundle is cached lazily; while it stays missing, every call tries the lookup again.
		if (fgResourceBundle == null) {
			fgResourceBundle = getResourceBundle();
		}
		if (fgResourceBundle != null) {
			try {
				return fgResourceBundle.getString(key);
			} catch (MissingResourceException e) {
				// A missing key comes back as "!key!" (for example "!Foo!"), so gaps show in the
				// UI instead of throwing.
				return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
			}
		}
		return "!" + key + "!"; //$NON-NLS-2$ //$NON-NLS-1$
	}

	/**
	 * Returns the NL message sting. Any parameters are place into the string accordingly.
	 * @param key
	 * @param args array of replacement parameter objects
	 * @return the message with parameter objects inserted.
	 */
	public static String getString(String key, Object[] args) {
		String format = null;
		try {
			// On a malformed pattern the raw, unformatted string is returned instead.
			format = MessageFormat.format(getString(key), args);
		} catch (IllegalArgumentException e) {
			format = getString(key);
		}
		return format;
	}

	/**
	 * Returns the NL message string for the given key; the parameters
	 * and the return code are not used.
	 */
   public static String getString(String aKey, Object[] aParms, int aRC) {
		// Same as getString(aKey); aParms and aRC are not read.
		return getString(aKey);
	}
   
	/**
	 * Get a reasonable meta entry for a CCXML
	 * 
	 * @return an XMLIZED meta entry from metadata
	 */
	public static String getMetaEntry() {
		// Builds one indented line, for example: <meta name="N" content="C"/> followed by a
		// newline, from two bundle strings.
		StringBuffer buf = new StringBuffer();
		buf.append("    <meta name=");  
		buf.append("\"");  			 
		buf.append(getString("CCXMLMetaName1")); //$NON-NLS-1$
		buf.append("\""); //$NON-NLS-1$
		buf.append(" content="); //$NON-NLS-1$
		buf.append("\"");  			 
		buf.append(getString("CCXMLMetaContent1")); //$NON-NLS-1$
		buf.append("\""); //$NON-NLS-1$
		buf.append("/>"); //$NON-NLS-1$
		buf.append("\n");
		String str = new String(buf); 
		return str;
	}

	/**
	 * Get the current default encoding
	 */
	public static String getEncoding() {
		return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
	}
	/**
	 * Get the current xml:lang 
	 * like:  ja-JP, en-US, etc..
	 */
	public static String getXmlLang() {
		// Turns the locale form into the xml:lang form, for example "ja_JP" becomes "ja-JP".
		return VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_','-');
	}

	public static String getCCXMLJSPContentType(){
		// The same encoding is inserted twice, between the bundle pieces 1, 2 and 3.
		String encoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
		StringBuffer buf = new StringBuffer();
		buf.append(getString("CCXMLJSPContentType")); //$NON-NLS-1$
		buf.append(" "); //$NON-NLS-1$
		buf.append(getString("CCXMLJSPContentType1")); //$NON-NLS-1$
		buf.append(encoding);
		buf.append(getString("CCXMLJSPContentType2")); //$NON-NLS-1$
		buf.append(encoding);
		buf.append(getString("CCXMLJSPContentType3")); //$NON-NLS-1$
		String ccxml_text = new String(buf);
		return ccxml_text;
	}

	/**
	 * Display a message or error box with a predefined title
	 * 
	 * @param titleFormat
	 *            to get a title from key
	 * @param messageFormat
	 *            to get the message from key
	 */
	public static void displayErrorDialog(String titleFormat,
			String messageFormat) {
		// A null parent shell means the dialog is not tied to any window; both arguments are
		// bundle keys, not text.
		MessageDialog.openError(null, getString(titleFormat),
				getString(messageFormat));
	}

	/**
	 * Display a message or error box with a predefined title
	 * 
	 * @param titleFormat
	 *            to get a title from key
	 * @param message
	 *            the message
	 */
	public static void displayErrorDialogKnownMessage(String titleFormat,
			String message) {
		// Only the title is a bundle key; the message is shown as given.
		MessageDialog.openError(null, getString(titleFormat), message);
	}

	/**
	 * Display a information box with a predefined title
	 * 
	 * @param titleFormat
	 *            to get a title from key
	 * @param messageFormat
	 *            to get the message from key
	 */

	public static void displayInformationDialog(String titleFormat,
			String messageFormat) {
		MessageDialog.openInformation(null, getString(titleFormat),
				getString(messageFormat));
	}

	/**
	 * Display a question box with a predefined title
	 * 
	 * @param titleFormat
	 *            to get a title from key
	 * @param messageFormat
	 *            to get the message from key
	 */

	public static boolean displayQuestionDialog(String titleFormat,
			String messageFormat) {
		// Returns true when the user answers yes.
		return MessageDialog.openQuestion(null, getString(titleFormat),
				getString(messageFormat));
	}

	
    /**
     * Get the pertinent doctype entry
     */
    public static String getDoctypeEntry() {
    	return VoicetoolsResourceHandler.getDoctypeEntry(ContentTypeID_CCXML);
    }

}
