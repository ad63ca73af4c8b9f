package com.ibm.voicetools.es;

import java.io.Reader;
import java.io.StringReader;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mozilla.javascript.Context;
import org.osgi.framework.BundleContext;

/**
 * Plug-in class that holds the shared instance and the resource bundle, and is the entry point for
 * Rhino based ECMAScript syntax checks.
 */
public class EsPlugin extends AbstractUIPlugin {

	//The shared instance.
	private static EsPlugin plugin;
	//Resource bundle.
	private static ResourceBundle resourceBundle;
	
	public static final String JS = "Java Script";
	
	static {
		try {
			// Loaded once, when the class is initialised. A missing bundle leaves it null, and
			// lookups then return the key unchanged.
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.es.EsPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}
	
	/**
	 * The constructor.
	 */
	public EsPlugin() {
		// The most recently constructed instance becomes the shared one. getDefault returns null
		// until one has been constructed.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static EsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// getDefault is dereferenced here, so the plugin must have been constructed before any
		// lookup.
		ResourceBundle bundle = EsPlugin.getDefault().getResourceBundle();
		try {
			// Returns the key itself when there is no bundle or no entry for it, so
			// "SISR.error.type" would come back as "SISR.error.type".
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Returns true if the Mozilla rhino is available for use.
	 * 
	 * @return existEs
	 */
	public static boolean esExist() {

		boolean existEs = true;
		try {
			// Creating a Context is the probe. If the Rhino classes cannot be loaded,
			// NoClassDefFoundError is thrown and the result is false. The context is never
			// entered.
			Context cx = new Context();
		} catch (NoClassDefFoundError err) {
			existEs = false;
		}
		return existEs;
	}

	/**
	 * Check for syntax errors in the supplied input text based on the
	 * ECMAScript standard by looking for "errors" using the Mozilla rhino ES
	 * "compiler".
	 * 
	 * @param text
	 *            A String to be syntax checked
	 * @return holds the return results from ES
	 * @throws EsSyntaxError
	 *             if an error found from ES
	 */
	public static Object checkEsSyntax(String text) throws EsSyntaxError {

		Reader r = new StringReader(text);
		return checkEsSyntax(r);
	}

	/**
	 * Check for syntax errors in the supplied input text based on the
	 * ECMAScript standard by looking for "errors" using the Mozilla rhino ES
	 * "compiler".
	 * 
	 * @param r
	 *            A Reader to be syntax checked
	 * @return holds the return results from ES
	 * @throws EsSyntaxError
	 *             if an error found from ES
	 */
	public static Object checkEsSyntax(Reader r) throws EsSyntaxError {

		Object rc = null;

		return EsSyntaxChecker.check(r);
	}

	/**
	 * Exit the Mozilla rhino ES context.
	 */
	public static void esExitContext() {
		// Leaves the context entered by the last check on this thread.
		EsSyntaxChecker.exit();
	}
}
