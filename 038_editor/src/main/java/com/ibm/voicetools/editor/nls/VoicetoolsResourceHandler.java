package com.ibm.voicetools.editor.nls;

import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Static helpers for resource strings, the preference encoding and locale, and doctype text.
 */
public class VoicetoolsResourceHandler {

	private static ResourceBundle fgResourceBundle;

	public static final String RESOURCE_BUNDLE = "com.ibm.voicetools.editor.nls.VoicetoolsResources";//$NON-NLS-1$
	
	public static final String EDITOR_DOC_ROOT_PLUGIN = "com.ibm.voicetools.sse.editor.doc";

	public static final String ACTION_NAME_EDIT_REFERENCED_FILE = "EditReferencedFile.";

	/**
	 * Returns the resource bundle.
	 */
	public static ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Gets a string from the resource bundle.
	 */
	public static String getString(String key) {

		// The bundle is loaded on first use. If it is missing, the field stays null and the lookup
		// is retried on every call.
		if (fgResourceBundle == null)
			fgResourceBundle = VoicetoolsResourceHandler.getResourceBundle();
		if (fgResourceBundle != null) {
			try {
				return fgResourceBundle.getString(key);
			} catch (MissingResourceException e) {
				// A missing key yields "!key!", so the gap shows in the UI instead of throwing.
				return '!' + key + '!';
			}
		} else
			return '!' + key + '!';
	}
	
	public static String getString(String key, Object[] args) {
		String msg;
		try {
			msg = MessageFormat.format(getString(key), args);
		} catch (IllegalArgumentException e) {
			// If the message pattern is malformed, the raw text is returned unformatted.
			msg = getString(key);
		}
		return msg;
	}

	/**
	 * Returns the plain string for the key; the arguments and language are ignored.
	 */
	public static String getString(String key, Object[] args, int language) {
		String resource = getString(key);
		return resource;
	}

	public static String getEncoding() {
		String encoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding(); // preference enc
		return encoding;
	}
	
	public static String getXmlLang() {
		String xmlLang = VoiceToolkitPlugin.getDefault().getCurrentLocale();
 		// For example, "en_US" becomes "en-US".
 		xmlLang = xmlLang.replace('_','-'); // XML uses dashes
		return xmlLang;
	}
	
	/**
	 * Returns the doctype declaration of the default DTD for the content type.
	 */
	public static String getDoctypeEntry(String contentTypeID) {
		LanguageDTD defaultDTD = LanguageCatalog.getDefaultDTDForContentType(contentTypeID);
		NewFileContentGenerator contentGenerator = new NewFileContentGenerator(defaultDTD);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		contentGenerator.writeDocType(pw);
		// Flushing pushes buffered output into the StringWriter before it is read.
		pw.flush();
		return sw.toString();
	}	
	
	/**
	 * Show a simple error dialog after looking up the title and message
	 * in the resource bundle
	 */
	public static void displayErrorDialog(String title, String msg) {
		// Both arguments are resource keys, not display text.
		String shortMsg = VoicetoolsResourceHandler.getString(title);
		String longMsg = VoicetoolsResourceHandler.getString(msg);
		//
		MessageDialog.openError(/*parent*/null, shortMsg, longMsg);
	}

	/**
	 * Like displayErrorDialog, but the message is shown as given.
	 */
	public static void displayErrorDialogKnownMessage(String title, String msg) {
		MessageDialog.openError(null, getString(title), msg);
	}

	/**
	 * An information dialog; title and message are resource keys.
	 */
	public static void displayInformationDialog(String title, String msg) {
		MessageDialog.openInformation(null, getString(title), getString(msg));
	}
}
