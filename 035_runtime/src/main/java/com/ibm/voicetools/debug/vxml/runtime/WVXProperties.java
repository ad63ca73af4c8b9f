/*
 * Supplies default names, ports and URI templates for the local voice server, and reads key/value
 * settings from the sipcontainer.properties file under the WebSphere 5.1 path. Each getProperty
 * call rereads the whole file through loadWVXProperties and loadOptions, so edits to the file show
 * up on the next lookup.
 */
package com.ibm.voicetools.debug.vxml.runtime;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;

public class WVXProperties {

	//--- const for WVS perperties
	public static String DEFAULT_SERVER_NAME = "IBMVoiceServer";
	public static String DEFAULT_CELL_NAME = "localhost";
	public static String DEFAULT_NODE_NAME = "localhost";
	public static String DEFAULT_SERVER_ADDRESS = "127.0.0.1";
	public static int DEFAULT_SERVER_PORT = 5070;
	public static int DEFAULT_SOAP_PORT = 58880;
	
	public static String DEFAULT_RECO_URI = "rtsp://{0}/media/recognizer";
	public static String DEFAULT_TTS_URI = "rtsp://{0}/media/synthesizer";

	/**
	 * Returns null when the key is not in the map, including when loadOptions could not read the
	 * file.
	 */
	public static String getProperty(String key)
	{
		HashMap options = loadWVXProperties();	

		String value = null;
		if (options.containsKey(key))
			value = (String) options.get(key);
		return value;
	}

	private static URL getWVXPropertiesURL() throws Exception
	{
		// The path comes from the WASAdminClient singleton; if none exists yet, creating it sets
		// the status to STOPPED and runs its stop command.
		String wvxPropFileName = "file:///" + WASAdminClient.getInstance().getWAS51Path() + "/properties/sipcontainer.properties";

		return new URL(wvxPropFileName);
	}

	private static HashMap loadWVXProperties()
	{
		HashMap options = null;

		try {
			URL wvxPropURL = getWVXPropertiesURL();
			options = loadOptions(wvxPropURL);
		} catch (Exception e) {}

		return options;
	}
	
	private static HashMap loadOptions(URL url)
	{
		HashMap result = new HashMap(10);
		try
		{
			// Only file URLs are read; any other protocol yields an empty map.
			if (url==null || !url.getProtocol().equals("file"))
				return result;
			
				
			String filename = null;
			String path = url.getFile();
			filename = path.replace('/', File.separatorChar);
			
			java.util.Properties options = new java.util.Properties();
			InputStream in = url.openStream();
			try {
				options.load(in);
			} finally {
				in.close();
			}
			Enumeration propertyNames = options.propertyNames();
			while (propertyNames.hasMoreElements())
			{
				String key = (String) propertyNames.nextElement();
				result.put(key, options.getProperty(key));
			}
		}
		catch (Exception e)
		{
			// ignore
		}
		
		// A failed read returns an empty map, since keys are copied only after load finishes.
		return result;
	}

	public static String getLocalRecoURI()
	{
		return MessageFormat.format(DEFAULT_RECO_URI, new String("localhost"));
	}

	public static String getLocalTTSURI()
	{
		return MessageFormat.format(DEFAULT_TTS_URI, new String("localhost"));
	}

}
