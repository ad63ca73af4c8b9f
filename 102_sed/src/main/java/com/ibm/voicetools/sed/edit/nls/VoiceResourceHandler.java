package com.ibm.voicetools.sed.edit.nls;

import com.ibm.sed.edit.nls.ResourceHandler;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;

public class VoiceResourceHandler {

    private static ResourceBundle fgResourceBundle;

    /** Specify the location on the bundle. */
    public static final String RESOURCE_BUNDLE = "com.ibm.voicetools.sed.edit.nls.VoiceEditorResources"; //$NON-NLS-1$

    /**
     * Returns null instead of throwing when the bundle cannot be found, so callers must check for
     * null before using the result.
     */
    public static ResourceBundle getResourceBundle() {
        try {
            return ResourceBundle.getBundle(RESOURCE_BUNDLE);
        } catch (MissingResourceException x) {
            return null;
        }
    }

    /**
     * Return the string from the bundle for the given key, falling back to the
     * base editor's resources when the bundle or the key is missing.
     */
    public static String getString(String key) {
        // The bundle is looked up on first use and cached. While the lookup keeps failing the
        // field stays null, so it is retried on every call.
        if (fgResourceBundle == null)
            fgResourceBundle = getResourceBundle();
        if (fgResourceBundle != null)
            try {
                System.out.println("VoiceResourceHandler getString "+key);
                return fgResourceBundle.getString(key);
            } catch (MissingResourceException e) {
                System.out.println("VoiceResourceHandler Request ResourceHandler");
                // A key missing here is resolved by the base editor's handler, so this bundle
                // needs only the keys it adds or overrides.
                return com.ibm.sed.edit.nls.ResourceHandler.getString(key);
            }
            else return com.ibm.sed.edit.nls.ResourceHandler.getString(key);
    }

    /** Gets a string from the resource bundle and formats it with the argument */
    public static String getString(String key, Object[] args) {
        try {
            // MessageFormat throws IllegalArgumentException on a malformed pattern; the
            // unformatted string is returned instead.
            return MessageFormat.format(getString(key), args);
        } catch (IllegalArgumentException e) {
            return getString(key);
        }
    }

    /** Gets a string from the resource bundle; the arguments are ignored */
    public static String getString(String key, Object[] a1, int a2) {
        return getString(key);
    }

    /** Open an error style dialog box for either user or internal errors */
    public static void displayErrorDialog(String titleKey, String messageKey) {

        MessageDialog.openError(null, getString(titleKey), getString(messageKey));
    }
    /** Open an error style dialog box for either user or internal errors */
    public static void displayErrorDialogKnownMessage(String titleKey, String message) {

        MessageDialog.openError(null, getString(titleKey), message);
    }
    /** Open an information style dialog box */
    public static void displayInformationDialog(String titleKey, String messageKey) {

        MessageDialog.openInformation(null, getString(titleKey), getString(messageKey));
    }

    /**
     * Returns true only when the user answers yes.
     */
    public static boolean displayQuestionDialog(String titleKey, String messageKey) {

        return MessageDialog.openQuestion(null, getString(titleKey), getString(messageKey));
    }

}
