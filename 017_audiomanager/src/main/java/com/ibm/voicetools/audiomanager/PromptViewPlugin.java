package com.ibm.voicetools.audiomanager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class PromptViewPlugin extends AbstractUIPlugin {

  //The shared instance.
  private static PromptViewPlugin plugin;

  //Resource bundle.
  private ResourceBundle resourceBundle;

  /**
   * The constructor.
   */
  public PromptViewPlugin() {
    super();
    // Set in the constructor so that getDefault and getResourceString work once the plugin exists.
    plugin = this;
    try {
      resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.audiomanager.PromptViewPluginResources");
    } catch (MissingResourceException x) {
      // With no bundle, getResourceString returns each key unchanged.
      resourceBundle = null;
    }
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
  public static PromptViewPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns the string from the plugin's resource bundle, or 'key' if not
   * found.
   */
  public static String getResourceString(String key) {
    // A missing key returns the key itself. For example, "PromptView.listen" is shown as is.
    ResourceBundle bundle = PromptViewPlugin.getDefault().getResourceBundle();
    try {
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
