/*
 * An Eclipse plug-in singleton that reads plug-in options from a plugin.options file, works out
 * the tools' base directory, and rewrites two server configuration properties files from those
 * options and from the MRCP engine preferences. getOption rereads the options file through
 * loadOptions on every call, so edits to it are seen without a restart. Property files pass
 * through this package's Properties class: its load keeps the raw file bytes, its store writes the
 * current values back into that text, and isDirty lets callers skip a write when nothing changed.
 * The constructor records the shared instance that the static resource-string helpers read through
 * getDefault.
 */
package com.ibm.voicetools.debug.vxml.runtime;

import com.ibm.voicetools.engines.mrcp.MRCPEnginesPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class RuntimePlugin extends AbstractUIPlugin {
	private HashMap options = new HashMap(10);
	private String baseInstallPath = null;
	
	//The shared instance.
	private static RuntimePlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	private WASAdminClient wasAdminClient = null;
	
	public RuntimePlugin() {
		super();
		// The shared instance is set first, so getDefault and the static string helpers work for
		// anything the rest of the constructor calls.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.debug.vxml.runtime.RuntimePluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			// A null bundle makes getResourceString hand back the key itself.
			resourceBundle = null;
		}
		loadOptions();
		wasAdminClient = WASAdminClient.getInstance();
	}
	/**
	 * returns the unique id for this plugin
	 */
	public static String getUniqueIdentifier() {
		return "com.ibm.voicetools.debug.vxml.runtime"; //$NON-NLS-1$
	}
	/**
	 * This method is called upon plug-in activation
	 * 
	 * @param BundleContext
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	/**
	 * This method is called when the plug-in is stopped
	 * 
	 * @param BundleContext
	 */
	public void stop(BundleContext context) throws Exception
	   {
		   super.stop(context);
		   // Failures while stopping the voice server are ignored, so dispose still runs.
		   try {
			wasAdminClient.stopVoiceServer();
		} catch (Exception e) { }
		
		   wasAdminClient.dispose();
	   }

	public static RuntimePlugin getDefault() {
		return plugin;
	}

	public static String getResourceString(String key) {
		ResourceBundle bundle = RuntimePlugin.getDefault().getResourceBundle();
		try {
			// With no bundle, or with a key missing from it, the key is the result; for example,
			// an unknown "x" gives "x".
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	/**
	 * 
	 * @param key java.lang.String
	 * @param arg java.lang.String
	 * @return java.lang.String
	 */
	public static String getFormattedString(String key, String arg) {
		// The single argument becomes a one-element array, so only the {0} placeholder in the
		// message is filled.
		return getFormattedString(key, new String[] {arg});
	}
	/**
	 * 
	 * @param key java.lang.String
	 * @param args java.lang.Object[]
	 * @return java.lang.String
	 */
	public static String getFormattedString(String key, Object[] args) {
		return MessageFormat.format(getResourceString(key), args);
	}
	/**
	 * Returns the resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	public String getServerName() {
		return getOption("Server", WVXProperties.DEFAULT_SERVER_NAME);
	}
	public String getServerNode() {
		return getOption("Node", WVXProperties.DEFAULT_NODE_NAME);
	}	
	public String getServerCell() {
		return getOption("Cell", WVXProperties.DEFAULT_CELL_NAME);
	}	
	public String getOption(String optionName, String defaultValue)
	{
		// A new map is built on each call, and it is empty when the options file is missing or
		// cannot be read, so the default is returned then.
		HashMap optionsMap = loadOptions();
		
		String returnValue = null;
		if (optionsMap.containsKey(optionName)) {
			returnValue = (String) optionsMap.get(optionName);
		} else {
			returnValue = defaultValue;
		}
		// A null default with no matching option gives null; otherwise the caller gets its own
		// String copy.
		return (returnValue == null) ? null : new String(returnValue);  // returns a copy
	}
	
	private HashMap loadOptions() {
		HashMap optionsMap = new HashMap(10);
		String uniqueId = RuntimePlugin.getUniqueIdentifier();

		try {
			String optionsURLString = "platform:/plugin/" + uniqueId + "/plugin.options";
			URL optionsFileURL = new URL (optionsURLString);
			// The platform URL is resolved to a local URL, and only a "file" result is read; other
			// protocols leave the map empty.
			optionsFileURL = Platform.asLocalURL(optionsFileURL);
			if (optionsFileURL != null && optionsFileURL.getProtocol().equals("file"))
			{
				String optionsPathName = optionsFileURL.getFile().replace('/', File.separatorChar);
				InputStream optionsIn = optionsFileURL.openStream();
				try {
					Properties optionsProperties = loadProperties(optionsIn);
					Enumeration optionNames = optionsProperties.propertyNames();
					while (optionNames.hasMoreElements())
					{
						String optionName = (String) optionNames.nextElement();
						optionsMap.put(optionName, optionsProperties.getProperty(optionName));
					}
				} catch (IOException ioe) {
				} finally {
					// The stream is closed even when loading fails, and the outer catch swallows
					// every error, so callers simply fall back to their defaults.
					optionsIn.close();
				}
			}
		} catch (Exception x) {
		}
		return optionsMap;
	}
	
	/**
	 * The BasePath option, else the install location: strips the leading '/' of URL paths such as
	 * "/C:/x/eclipse/" and cuts at the first "/eclipse", giving "C:/x". A match at index 0 is not cut.
	 */
	public String getRationalBasePath() {
		String BasePath = getOption("BasePath", Platform.getInstallLocation().getURL().getPath());
		if (BasePath.matches("/[A-Za-z]:.*")) BasePath = BasePath.substring(1);
		int pos = BasePath.indexOf("/eclipse");
		if (pos > 0) BasePath = BasePath.substring(0, pos);
		return BasePath;
	}
	
	public Properties loadProperties(InputStream in) throws IOException {
		Properties properties = new Properties();
		properties.load(in);
		return properties;
	}

	public void storeProperties(OutputStream outStream, Properties properties) throws IOException {
		// A null comment means no date header line is written before the preserved file text.
		properties.store(outStream, null);
	}
	
	public Properties getProperties(String pathName)
	{
		// Stays null when the file is missing or cannot be read, which callers must check for.
		Properties returnProperties = null;
		File fileHandle = new File(pathName);
		InputStream in = null;
		try {
			in = new FileInputStream(fileHandle);
			try {
				returnProperties = loadProperties(in);
				// Setting the stream to null after closing it keeps the finally block from closing
				// it a second time.
				in.close(); in = null;
			} catch (IOException e) {
				// error reading from file
			}
    	} 
        catch (FileNotFoundException e) {
        	e.printStackTrace();
        } finally {
        	if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }
		return returnProperties;
	}

	public void setProperties(String pathName, Properties properties)
	{
		File fileHandle = new File(pathName);
		OutputStream outstream = null;
		try {
			// Opening the stream truncates the file; store then rebuilds it from the text the
			// properties were loaded from, so the properties must come from load.
			outstream = new FileOutputStream(pathName);
			try {
				properties.store(outstream, null);
				outstream.close(); outstream = null;
			} catch (IOException e) {
				// error writing to file
				e.printStackTrace();
			}
    	} 
        catch (FileNotFoundException e) {
        	e.printStackTrace();
        } finally {
        	if (outstream != null)
        	try {
        		outstream.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
	}
	
	public void updateWVSProperties()
	{
		// For a base path of "C:/x" this gives "C:/x/VoiceToolkit/WVS/config/.cwvp.properties".
		String pathName = getRationalBasePath() + "/VoiceToolkit/WVS/config/.cwvp.properties";
		Properties props = getProperties(pathName);
		if (props == null)
			return;
		// For a WAS path P and server S this is "P/logs/S/", and the WVS log root below becomes
		// "P/logs/S/CWV/".
		String wsLogRoot = WASAdminClient.getInstance().getWAS51Path() + "/logs/" + getServerName() + "/";
		props.setProperty("com.ibm.voice.server.common.was-log-root", wsLogRoot);
		props.setProperty("com.ibm.voice.server.common.wvs-log-root", wsLogRoot + "CWV/");

		// first run, set default properties
		if (props.getProperty("com.ibm.voicetools.properties.initialized") == null)
		{
			// The marker makes the timeout defaults below get written only on the first run, so
			// values edited later are kept.
			props.setProperty("com.ibm.voicetools.properties.initialized", "true");

			// engine properties
			props.setProperty("com.ibm.voice.server.synth.tts-init-timeout", "300000");
			props.setProperty("com.ibm.voice.server.synth.tts-load-lexicon-timeout", "300000");
			props.setProperty("com.ibm.voice.server.synth.tts-request-timeout", "10000");
			
		}
		
		// isDirty is true only if a value actually changed, so an up-to-date file is not
		// rewritten.
		if (props.isDirty())
			setProperties(pathName, props);
	}

	private HashMap getWVSPreferences()
	{
		HashMap returnPreferences = new HashMap(10);
		// This local variable hides the static shared-instance field within this method.
		MRCPEnginesPlugin plugin = MRCPEnginesPlugin.getDefault();
		Preferences pluginPrefs = plugin.getPluginPreferences();
		
		//Preference options.
		returnPreferences.put("recognizerURL",pluginPrefs.getString("recognizerURL"));
		returnPreferences.put("recognizerEncoding",pluginPrefs.getString("recognizerEncoding"));			
		returnPreferences.put("synthesizerURL",pluginPrefs.getString("synthesizerURL"));
		returnPreferences.put("synthesizerEncoding",pluginPrefs.getString("synthesizerEncoding"));
		returnPreferences.put("locale",pluginPrefs.getString("locale"));
		returnPreferences.put("ttsVoice",pluginPrefs.getString("ttsVoice"));
		return returnPreferences;
	}
	
	public void updateWVXProperties()
	{
		Map wvsPrefs = getWVSPreferences();
		
		// Built from the same base path as the WVS file, for example
		// "C:/x/VoiceToolkit/VXML/config/wvx.properties".
		String pathName = getRationalBasePath() + "/VoiceToolkit/VXML/config/wvx.properties";
		File fileHandle = new File(pathName);
		InputStream in = null;
		OutputStream outstream = null;
		try {
			in = new FileInputStream(fileHandle);
			try {
				Properties props = loadProperties(in);
				props.setProperty("com.ibm.voice.server.vc.mrcpuri.asr", (String) wvsPrefs.get("recognizerURL"));
				props.setProperty("com.ibm.voice.server.vc.mrcpuri.tts", (String) wvsPrefs.get("synthesizerURL"));
				// The file's bytes are already held in memory by load, so the input is closed
				// before the same path is opened for writing.
				in.close(); in = null;
				if (props.isDirty())
				{
					outstream = new FileOutputStream(pathName);
					// store keeps the file's comments and key order and writes only the current
					// values.
					props.store(outstream, null);
					outstream.close(); outstream = null;
				}
			} catch (IOException e) {
				// error reading or writing the file
				e.printStackTrace();
			}
    	} 
        catch (FileNotFoundException e) {
        	e.printStackTrace();
        } finally {
        	// Each stream is closed here only if an error left it open; both are nulled after a
        	// normal close.
        	if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (outstream != null)
				try {
					outstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }
	}
	
	
}
