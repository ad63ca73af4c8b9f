/*
 * Keeps the one plug-in instance that the Eclipse runtime builds and loads its resource bundle
 * when it is constructed. The constructor stores the instance in a static field, so getDefault and
 * getResourceString only work after the runtime has created the plug-in. If the bundle is missing,
 * the field is left null and every lookup returns the key unchanged.
 */
package com.ibm.voicetools.editor.ecmascript;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ECMAScriptEditorPlugin extends AbstractUIPlugin {

	private static ECMAScriptEditorPlugin plugin;
	private ResourceBundle resourceBundle;

	public ECMAScriptEditorPlugin() {
		super();
		// Set before the bundle is loaded, so getDefault returns this instance even if loading
		// fails.
		plugin = this;
		try {
			resourceBundle = ResourceBundle
					.getBundle("com.ibm.voicetools.editor.ecmascript.ECMAScriptEditorPluginResources");
		} catch (MissingResourceException x) {
			// getResourceString treats a null bundle as the signal to return keys untranslated.
			resourceBundle = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	public static ECMAScriptEditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = ECMAScriptEditorPlugin.getDefault()
				.getResourceBundle();
		try {
			// Two fallbacks give the same result: with no bundle at all, or with a bundle that
			// lacks the key, the key itself is returned.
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

}
