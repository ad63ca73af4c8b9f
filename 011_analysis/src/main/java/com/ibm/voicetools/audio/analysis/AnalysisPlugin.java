package com.ibm.voicetools.audio.analysis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plugin class that holds the shared instance and the resource bundle used for all UI strings in
 * this package.
 */
public class AnalysisPlugin extends AbstractUIPlugin {
  // The shared instance.
  private static AnalysisPlugin plugin;

  // Resource bundle.
  private static ResourceBundle resourceBundle;

  /**
   * The constructor.
   */
  public AnalysisPlugin() {
    super();

    // The shared instance is set before the bundle loads, so getDefault works even if no bundle is
    // found.
    plugin = this;
    try {
      resourceBundle = ResourceBundle
          .getBundle("com.ibm.voicetools.audio.analysis.AnalysisPluginResources");
    } catch (MissingResourceException x) {
      resourceBundle = null;
    }
  }

  /**
   * Returns the shared instance.
   */
  public static AnalysisPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns the workspace instance.
   */
  public static IWorkspace getWorkspace() {
    return ResourcesPlugin.getWorkspace();
  }

  /**
   * Returns the string from the plugin's resource bundle, or 'key' if not found.
   */
  public static String getResourceString(String key) {
    // A missing key returns the key itself, so the UI shows the key text instead of failing.
    try {
      return resourceBundle.getString(key);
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
