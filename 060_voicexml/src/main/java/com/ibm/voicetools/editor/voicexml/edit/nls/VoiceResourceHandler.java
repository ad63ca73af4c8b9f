/*
 * Looks up localized strings in a resource bundle that is loaded on first use and cached in a
 * static field, and falls back to the shared ResourceHandler when the bundle is absent or lacks a
 * key. The formatting and dialog helpers all get their text through getString, so every dialog
 * title and message follows the same fallback chain.
 */
package com.ibm.voicetools.editor.voicexml.edit.nls;

import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.util.Debug;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;

public class VoiceResourceHandler  {
	private static ResourceBundle fgResourceBundle;
	public static final String RESOURCE_BUNDLE = "com.ibm.voicetools.editor.voicexml.edit.nls.VoiceEditorResources";//$NON-NLS-1$
	
	/**
	 * Returns null instead of throwing when the bundle cannot be found, so callers must handle a
	 * null result.
	 */
	public static ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
		} catch (MissingResourceException x) {
		 return null;
		}
	}
	
	public static String getString(String key) {
		// A failed load leaves the field null, so the bundle lookup is tried again on every later
		// call.
		if (fgResourceBundle==null) {
			fgResourceBundle = getResourceBundle();
		}
		if (fgResourceBundle!=null) { 
			try {
				if (Debug.displayInfo) System.out.println("VoiceResourceHandler getString " + key);//$NON-NLS-1$
				return fgResourceBundle.getString(key);
			} catch (MissingResourceException e) {
				if (Debug.displayInfo) System.out.println("VoiceResourceHandler Request ResourceHandler" );//$NON-NLS-1$
				return ResourceHandler.getString(key);
			}	
		}
		else {
			return ResourceHandler.getString(key);
		}	
	}
	/**
	 * A malformed pattern makes MessageFormat throw IllegalArgumentException, and then the
	 * unformatted string is returned. For example, "Open {0}" with args {"a.vxml"} gives "Open
	 * a.vxml".
	 */
	public static String getString(String key, Object[] args) {
		try {
			return MessageFormat.format(getString(key), args);
		} catch (IllegalArgumentException ex) {
			return getString(key);
		}
	}
	public static String getString(String key, Object[] args, int opts) {
		// args and opts are ignored
		return getString(key);
	}
	public static void displayErrorDialog(String titleKey, String messageKey) {
		// A null parent shell opens the dialog without an owning window.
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
}
