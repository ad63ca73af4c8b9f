package com.ibm.voicetools.callflow.designer.nls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 	A static class for recovering resources based on CallFlowResources properties file.
 */
public  class CallFlowResourceHandler
{
	/** Name of the dynamic resource bundle */
	public static final String RESOURCE_BUNDLE = "com.ibm.voicetools.callflow.designer.nls.CallFlowResources";	 //$NON-NLS-1$
	/** Name of the static resource bundle */
	public static final String STATIC_RESOURCE_BUNDLE = "com.ibm.voicetools.callflow.designer.nls.CallFlowStaticResources"; //$NON-NLS-1$

	// Debug flag that enables the message built by persistentSaveCalledBefore
	public static boolean debugPersistenSave = false;


	/** Reference to the resource bundle */
	private static ResourceBundle dynamicResourceBundle;
	/** Reference to the static resource bundle */
	private static ResourceBundle staticResourceBundle;
	
	public static ResourceBundle getResourceBundle() {
		try {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
			
		} catch (MissingResourceException x) {
			// A missing bundle gives null instead of an exception, and getString treats null as
			// absent.
			return null;
		}
	}
	
	public static ResourceBundle getStaticResourceBundle() {
		try {
			return ResourceBundle.getBundle(STATIC_RESOURCE_BUNDLE);
			
		} catch (MissingResourceException x) {
			return null;
		}
	}
	
	/**
	 * Looks the key up in the dynamic bundle first, then the static one. Never returns null: a key
	 * missing from both, or from bundles that failed to load, comes back as "!key!". A bundle that
	 * failed to load is retried on each later call.
	 */
	public static String getString(String key) {
		if (dynamicResourceBundle == null)
			dynamicResourceBundle = getResourceBundle();
		if (staticResourceBundle == null)
			staticResourceBundle = getStaticResourceBundle();
		
		//try in the dynamic bundle first
		if (dynamicResourceBundle != null) {
			try {
				return dynamicResourceBundle.getString(key);
			} catch (MissingResourceException x) {			
			}
		}
		//try in the static bundle
		if (staticResourceBundle != null) {
			try {
				return staticResourceBundle.getString(key);
			} catch (MissingResourceException x) {			
			}
		}
		//return a default string
		return "!" + key + "!"; //$NON-NLS-1$ //$NON-NLS-2$
	}



	public static String getString(String key, Object[] args) {
		try {
			// Example: pattern "{0} of {1}" with args {"2", "5"} gives "2 of 5". A malformed
			// pattern throws IllegalArgumentException, and the raw text is returned instead.
			String temp = MessageFormat.format(getString(key), args);
			return temp;
		} catch (IllegalArgumentException e) {
			return getString(key);
		}
	}

	/**
	 * Returns the unformatted string for the key; the arguments and the index are ignored.
	 * @param key
	 * @param args
	 * @param i
	 * @return String
	 */
	public static String getString(String key, Object[] args, int i) {
		return getString(key);
	}
	
	/**
	 * Builds a debug message about a repeated persistent save when
	 * debugPersistenSave is set, otherwise returns an empty string.
	 * @param host String
	 * @param calledSaveResult int
	 * @param localCounter int
	 */ 
	public static String persistentSaveCalledBefore(String host, int calledSaveResult, int localCounter)
	{
		if (debugPersistenSave)
		{
			StringBuffer persistentError = new StringBuffer();
			// Example: host "h", calledSaveResult 3, localCounter 1 gives text ending in "h
			// calledAlready called count=3 localCount=1".
			persistentError.append("\u002B\u002B "+ host +" calledAlready called count="+ calledSaveResult +" localCount="+localCounter);
			return persistentError.toString();
		}
		else
		{
			return "";
		}
	}
}
