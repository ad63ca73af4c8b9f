package com.ibm.voicetools.editor.ccxml.edit.nls;

import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.util.Debug;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Resource handler for the shared voice editor strings.
 */
public class VoiceResourceHandler {
	/**
	 * This is private, so it is a separate cache from the CCXML handler's field of the same name.
	 */
	private static ResourceBundle fgResourceBundle = null;
	
	
		public static final String RESOURCE_BUNDLE= "com.ibm.voicetools.editor.ccxml.edit.nls.VoiceEditorResources";
	
/**
 * Returns the resource bundle.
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
 * falls back to ResourceHandler.
 * 
 * @param key the key to use in the resource bundle
 */
public static String getString(String key) {

	if (fgResourceBundle==null) {
		fgResourceBundle = getResourceBundle();
	}
	
	if (fgResourceBundle != null) {
		try {
			// Lookups are traced to standard output only when Debug.displayInfo is set.
			if (Debug.displayInfo)
			  System.out.println("VoiceResourceHandler getString " + key);
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			if (Debug.displayInfo)
			  System.out.println("VoiceResourceHandler Request ResourceHandler");
			// The chain for a key is the CCXML bundle, then this bundle, then the shared
			// ResourceHandler.
			return ResourceHandler.getString( key );
		}
	} else {
		    return ResourceHandler.getString( key );			
	}
}
/**
 * Returns the formatted message for the given key in the
 * resources bundle. Inserts the given arguments by using the 
 * java.text.MessageFormat class.
 *
 * @param key the resource bundle key
 * @param args the arguments to insert into the message
 */
public static String getString(String key, Object[] args) {
	try {
		// If the text is not a valid MessageFormat pattern, format throws
		// IllegalArgumentException, and the unformatted text is returned instead.
		return MessageFormat.format(getString(key), args);
	} catch (IllegalArgumentException e) {
		return getString(key);
	}
}
/**
 * Returns the unformatted message for the given key; the
 * arguments are ignored.
 *
 * @param key the resource bundle key
 * @param args ignored
 */
public static String getString(String key, Object[] args, int i) {
	// args and i are not used, so placeholders come back unfilled.
	return VoiceResourceHandler.getString(key);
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
}
