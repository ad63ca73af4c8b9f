package com.ibm.voicetools.analysis;

import com.ibm.voicetools.editor.multipage.IDynamicMultipageEditor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class Wvs51Plugin extends AbstractUIPlugin {
	//The shared instance.
	private static Wvs51Plugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	protected IPath pluginInstallPathCache = null;
	
	/**
	 * The constructor.
	 */
	public Wvs51Plugin() {
		super();
		// Shared instance for getDefault(); until the platform constructs the plugin, getDefault()
		// returns null.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.analysis.Wvs51PluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			x.printStackTrace();
			// With no bundle, getString and getResourceString return every key unchanged.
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
	public static Wvs51Plugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getString(String key) {
		ResourceBundle bundle = Wvs51Plugin.getDefault().getResourceBundle();
		try {
			// The key itself comes back when the bundle is absent or lacks the key.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Same behaviour as getString.
		ResourceBundle bundle = Wvs51Plugin.getDefault().getResourceBundle();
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
	
	/**
	 *  Gets the Wvs plugin install location.
  	 *
  	 * @return plugin install location.
  	 */
    public String getPluginInstallLocation()
    {
      // Strips an "update@/" or "update@" prefix from the bundle location. For example,
      // "update@/plugins/x" becomes "plugins/x/". Any other location is replaced by the folder that
      // holds the bundle's icons/ as files.
      String wvsBundleLocation = Wvs51Plugin.getDefault().getBundle().getLocation();
      if (wvsBundleLocation.startsWith("update@/")) { //$NON-NLS-1$
        wvsBundleLocation = wvsBundleLocation.substring("update@/".length(), wvsBundleLocation.length()); //$NON-NLS-1$
      } else if (wvsBundleLocation.startsWith("update@")) { //$NON-NLS-1$
        wvsBundleLocation = wvsBundleLocation.substring("update@".length(), wvsBundleLocation.length()); //$NON-NLS-1$
      } else {
        URL wvsInstallURL = null;
        try {
          wvsInstallURL = new URL("platform:/plugin/" + ILogAnalyzerConstants.PLUGIN_ID + "/icons/"); //$NON-NLS-1$
          // the folder of the bundle's icons as files (those of a jarred bundle are extracted)
          wvsBundleLocation = new File(FileLocator.toFileURL(wvsInstallURL).getPath()).getParent();
        } catch (IOException e) {
          // do nothing
        }
      }
    
      // Make sure we have a dir separator on the end of the location. Windows side
      //   and Unix/Linux sides may have a different slash
      String lastChar = wvsBundleLocation.substring(wvsBundleLocation.length()-1, wvsBundleLocation.length());
      if (!lastChar.equals("\\") && !lastChar.equals("/")) { //$NON-NLS-1$ //$NON-NLS-2$
        wvsBundleLocation = wvsBundleLocation + "/"; //$NON-NLS-1$
      }

      return wvsBundleLocation; 
   }
    
  /**
   * Gets the Wvs plugin's install location as a path, cached after the first call.
   *
   * @return  the Wvs install path
   */
  public IPath getPluginInstallPath() {
    // Computed once, so later changes to the install location are not seen.
    if (pluginInstallPathCache == null) {
      pluginInstallPathCache = new Path(getPluginInstallLocation());
    }
    return pluginInstallPathCache;
  } //end of method getPluginInstallPath
  
  /**
   * Gets the current active editor
   * 
   * @return IEditorPart editor for this file
   */
  public IEditorPart getActiveEditor()
  {
    // Needs an active workbench window and page. For a multipage editor, its active page is
    // returned when there is one; otherwise the editor itself.
    IEditorPart editor = getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    if (editor instanceof IDynamicMultipageEditor)
    {
      IEditorPart ipe =((IDynamicMultipageEditor)editor).getActiveEditorPage();
      if (ipe != null)
      {
        return ipe;
      }
    }

    return editor;
  } //end of method getActiveEditor

}
