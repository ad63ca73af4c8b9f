package com.ibm.voicetools.debug.vxml.launcher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Main plugin class for com.ibm.voicetools.debug.vxml.launcher. This class loads a property
 * file when it starts up, and provides an opportunity to get the default
 * plugin instance, from which the workspace and resources can be obtained.
 * 
 */
public class VXMLLauncherPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static VXMLLauncherPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public VXMLLauncherPlugin() {
		super();
		// Assigned here rather than in start, so getDefault works as soon as the platform
		// constructs the plugin. A later instance replaces it.
		plugin = this;
		try {
			resourceBundle= ResourceBundle.getBundle("com.ibm.voicetools.debug.vxml.launcher.VXMLLauncherPlugin"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			// Leaves the bundle null when no VXMLLauncherPlugin properties bundle can be found.
			resourceBundle = null;
		}
		loadOptions();
	}

	/**
	 * Returns the shared instance.
	 */
	public static VXMLLauncherPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle= VXMLLauncherPlugin.getDefault().getResourceBundle();
		if (bundle == null) {
			return key;
		}
		try {
			// A missing key returns the key itself, so an untranslated string shows its key
			// instead of failing.
			return bundle.getString(key);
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
	 * Returns the unique identifier for VXML Launcher.
	 */
	public static String getUniqueIdentifier() {
		// Without a shared instance, the fixed plugin id is returned instead of the bundle's
		// symbolic name.
		if (getDefault() == null) {
			// we have been shutdown
			return "com.ibm.voicetools.debug.vxml.launcher";
		}
		return getDefault().getBundle().getSymbolicName();
	}
	
	/**
	 * Writes to System.out when the plug-in is running in verbose mode
	 * 
	 * @param msg a message to write out
	 */
	public static void debugMsg(String msg) {
		try {
			// Reads the platform debug option
			// "com.ibm.voicetools.debug.vxml.launcher/debug/debugmessages".
			String flag = getOptionFileSetting("debugmessages");
			
			if (flag != null) {
				// Only the exact, case-sensitive value "true" enables output. Any failure while
				// checking is ignored.
				if (flag.equals("true")) {
					System.out.println(msg); //$NON-NLS-1$
				} 
			}
		}
		catch (Exception e) {
			// do nothing
		}
	}
	/**
	 * gets the debug option value from the options file
	 * @param option string name of option
	 * @return option setting
	 */
	private static String getOptionFileSetting(String option) {
		// A null option returns null rather than looking up ".../debug/null".
		if (option == null) {
			return null;
		}
		return Platform.getDebugOption("com.ibm.voicetools.debug.vxml.launcher" + "/debug/" + option); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws CoreException {
		try{
			// Any exception from the superclass is swallowed, so stopping never fails.
			super.stop(context);
		}
		catch (Exception e) {}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws CoreException {
		try{
			// Any exception from the superclass is swallowed, so starting never fails.
			super.start(context);
		}
		catch (Exception e) {}
	}
	
	/**
	 * This method returns the launch configuration type for VXML
	 * 
	 * @return the launch configuration type for VXML
	 */
	protected ILaunchConfigurationType getVXMLLaunchConfigType() {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		return launchManager.getLaunchConfigurationType("com.ibm.voicetools.debug.vxml.launcher.voiceXMLConfig");
	}
	/**
	 * This method returns whether a vxml launch config is currently running
	 * 
	 * @return always false
	 */
	public static boolean isConfigRunning() {
		return false;
	}
	
	/**
	 * This method returns the current active Workbench Window.
	 * 
	 *  @return IWorkbenchWindow - the current active Workbench Window.
	 */
	
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Needs a running workbench. The window can be null, which the two callers below check
		// for.
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}
	
	/**
	 * This method returns the active page in the current active Workbench Window.
	 * 
	 *  @return IWorkbenchPage - the active page in the current active Workbench Window.
	 */
	
	public static IWorkbenchPage getActivePage(){
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getActivePage();
		}
		return null;
	}

	/**
	 * This method returns the active shell in the current active Workbench Window.
	 * 
	 *  @return Shell - the active shell in the current active Workbench Window.
	 */
	
	public static Shell getActiveWorkbenchShell(){
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		return null;
	}
	/**
	 * Gets option from options hash
	 * 
	 * @param key
	 *            option key name
	 * @param init
	 *            default
	 * @return current hash value, else default
	 */
	public String         getOption(String key, String init) {
		String retVal = null;
		// plugin.options is re-read from disk on every call. Nothing is cached.
		HashMap optionsHash = loadOptions();
		// if we have an entry in the option hash use it as a default
		if (optionsHash.containsKey(key)) {
			// A value in plugin.options takes precedence over the caller's default.
			init = (String) optionsHash.get(key);
		}
		// if use that default in the save conditions
		if (init == null) {
			retVal = null;
		} else {
			retVal = new String(init);
		}

		return retVal;
	}
	/**
	 * loads options from external file
	 */
	private HashMap loadOptions() {
		HashMap optionsHash;
		optionsHash = new HashMap(10);
		try {
			Properties props;
			URL mpInstallURL;
			InputStream in;
			URL shaLocation = null;
			// Resolves plugin.options inside this plugin's install location.
			shaLocation = new URL("platform:/plugin/" + getUniqueIdentifier() + "/plugin.options");
			shaLocation = Platform.asLocalURL(shaLocation);
			if (shaLocation == null) {
				return optionsHash;
			}
			// Only a plugin installed as plain files can be read. Any other protocol yields an
			// empty map.
			if (!shaLocation.getProtocol().equals("file")) {
				return optionsHash;
			}
			String installLocationOfPlugin = shaLocation.getFile();
			installLocationOfPlugin = installLocationOfPlugin.replace('/', File.separatorChar);
			props = new Properties();
			
			in = shaLocation.openStream();
			// Any exception here or below returns the map as filled so far, which is empty if
			// loading failed.
			try {
				props.load(in);
			} finally {
				in.close();
			}
			in = null;
			// copy the loaded properties into the options map
			Enumeration propNames;
			String key;
			String val;
			propNames = props.propertyNames();
			while (propNames.hasMoreElements()) {
				key = (String) propNames.nextElement();
				val = props.getProperty(key);
				optionsHash.put(key, val);
			}
		} catch (Exception ex) {
		}

		return optionsHash;
	}

}
