package com.ibm.voicetools.grammar.testtool.batch;

import com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class MRCPTestToolPlugin extends AbstractUIPlugin {

 	//The shared instance.
	private static MRCPTestToolPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	private GrammarTestToolEditor editor = null;
	
	public final static String plugin_id = "com.ibm.voicetools.grammar.testtool.batch";
	
	static Logger logger = Logger.getLogger(MRCPTestToolPlugin.class.getName());	
	
	/**
	 * The constructor.
	 */
	public MRCPTestToolPlugin() {
		super();
		plugin = this;
		try {
			// A missing bundle is tolerated here; lookups then fall back as getResourceString
			// describes.
			resourceBundle= ResourceBundle.getBundle("com.ibm.voicetools.grammar.testtool.batch.MRCPGrammarTestToolResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static MRCPTestToolPlugin getDefault() {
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
		// Needs the plugin instance to exist. A null bundle (the constructor sets one when the
		// resources are missing) lands in the NullPointerException branch and yields "!key!",
		// while a missing key yields the bare key.
		ResourceBundle bundle= MRCPTestToolPlugin.getDefault().getResourceBundle();
		
		try {
			return bundle.getString(key);
		} catch (MissingResourceException x) {
			return key;
		}
		catch (NullPointerException npe) {
			return "!"+key+"!";
		}
	}


	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found. Replaces {x} with the arguments.
	 */
	public static String getFormattedResourceString(String key, String arg) {
		return getFormattedResourceString(key, new String[] {arg});
	}

	/**
	* Returns the string from the plugin's resource bundle,
	* or 'key' if not found. Replaces {x} with the arguments.
	*/
	public static String getFormattedResourceString(String key, String[] args) {
		return MessageFormat.format(getResourceString(key), args);
	}

	/**
	* Returns the plugin's resource bundle,
	*/
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static void throwTestException(String message, Throwable e) throws RuntimeException{
		throw new RuntimeException(message, e);
	}

	protected void setEditor(GrammarTestToolEditor editor) {
		this.editor = editor;
	}
	public GrammarTestToolEditor getEditor() {
		return this.editor;
	}
	public static void showErrorMessage(final String message, final Shell myShell){
	
		Runnable runnable = new Runnable(){
			public void run() {
				// The image is looked up relative to the anonymous Runnable's class, so the path
				// resolves against this package.
				ImageDescriptor iddisp = ImageDescriptor.createFromFile(getClass(), "images/gttMRCP.gif");
				Image imdisp = iddisp.createImage();
				MessageDialog dialog = new MessageDialog(myShell, MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.speechTitle"), imdisp, message, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0); //$NON-NLS-1$
				
				dialog.open();
				imdisp.dispose();
			}
		}; 
		// syncExec runs the dialog on the UI thread and blocks the caller until it closes, so this
		// can be called from worker threads.
		myShell.getDisplay().syncExec(runnable);
	}	
	public static Logger getLogger(){
		return logger;
	}
	
	
	public String getOption(String key,
			   String default_value)
	{
		// The options file is read again on every call, so edits to it take effect without a
		// restart.
		Properties node = loadOptions();
		return node.getProperty(key, default_value);
	}
	
	/**
	 * Load the plugin.options file from the plugin's directory.
	 * Returns empty properties if it cannot be read.
	 */
	private Properties loadOptions()
	{
	    Properties node = new Properties();
		String file = null;
	    try
	    {
	        InputStream	in = null;
	        String plugin_url =
				"platform:/plugin/"
	            + getUniqueIdentifier()
	            + "/plugin.options";
	        URL url = null;
	        URL furl = new URL(plugin_url);
	        url = FileLocator.resolve(furl);
	        
	        // Only a file: URL is read. Any other resolution, or any failure while reading,
	        // returns empty properties, so callers get their default value.
	        if (url != null &&
	            url.getProtocol().equals("file"))
	        {
	            file =
	                  url.getFile()
	                          .replace('/', File.separatorChar);
	            in = url.openStream();
	            try {
	                node.load(in);
	            } finally {
	                in.close();
	            }
	        }
	    }
	    catch (Exception anything)
	    {
	    }
	    return node;
	}
	
	private String getUniqueIdentifier()
	{
		// Must match plugin_id, because it forms the platform:/plugin/ URL of the options file.
		return "com.ibm.voicetools.grammar.testtool.batch";
	}
}
