package com.ibm.voicetools.transcription;

import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TranscriptionPlugin extends AbstractUIPlugin
{
    //single instance of this class.
    private static TranscriptionPlugin plugin;
    //resource bundle.
    private ResourceBundle resourceBundle;
    
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

    /**
     * constructor for the plugin and localization.
     */
    public TranscriptionPlugin()
    {
        // getDefault and getResourceString rely on this assignment, so they work only once the
        // plugin has been constructed.
        plugin = this;
        try
        {
            resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.transcription.TranscriptionPluginResources");
        }
        catch (MissingResourceException x)
        {
            // With no bundle, getResourceString returns every key unchanged as the display text.
            resourceBundle = null;
        }
    }
    /**
     *@return the single instance of this plugin.
     */
    public static TranscriptionPlugin getDefault()
    {
        return plugin;
    }
    /**
     * get the install location of this plugin.
     */
    public String getPluginInstallLocation()
    {
        String bundleLocation=plugin.getBundle().getLocation();
        String s;
        // The longer prefix is tested first; "update@/" is 8 characters and "update@" 7, so
        // "update@/plugins/x/" gives "plugins/x/".
        if(bundleLocation.startsWith("update@/"))
        {
            s=bundleLocation.substring(8,bundleLocation.length());
        } else if(bundleLocation.startsWith("update@"))
        {
            s=bundleLocation.substring(7,bundleLocation.length());
        } else
        {
            //use the path.
            try
            {
                s=FileLocator.toFileURL(new URL("platform:/plugin/com.ibm.voicetools.transcription")).getPath();
            } catch(IOException e)
            {
                s=bundleLocation;
            }
        }
        // A trailing separator is added when missing, so callers can append a file name directly.
        String separator=s.substring(s.length()-1,s.length());
        if(!(separator.equals("\\") || separator.equals("/")))
        {
            s+="/";//assume its in Unix, and is a directory.
        }
        return s;
    }
    /**
     * get a string for the resource bundle, and return it.
     * return the key if the value is missing.
     *@param key the resource String key.
     */
    public static String getResourceString(String key)
    {
        ResourceBundle bundle = TranscriptionPlugin.getDefault().getResourceBundle();
        try
        {
            // A missing key also yields the key itself, for example "UriPage.title" is shown as
            // is.
            return (bundle != null) ? bundle.getString(key) : key;
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
    /**
     * get the resource bundle.
     */
    public ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }
 }
