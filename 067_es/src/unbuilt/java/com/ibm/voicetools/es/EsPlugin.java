package com.ibm.voicetools.es;

import java.io.Reader;
import java.io.StringReader;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mozilla.javascript.Context;
import org.osgi.framework.BundleContext;

/**
 * The main plugin for Editors specific to ECMAScript. 
 */

public class EsPlugin extends AbstractUIPlugin {

	private static EsPlugin plugin;
	//Resource bundle.
	private static ResourceBundle resourceBundle;
	
	public static final String JS = "Java Script";
	
	static {
		try {
			// Loaded once when the class is initialised. If the bundle is missing it stays null,
			// and getResourceString then returns each key unchanged.
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.es.EsPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}
	
	/**
	 * The constructor.
	 */
	public EsPlugin() {
		super();
		// The platform creates this instance. Until then getDefault returns null.
		plugin = this;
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
	   * @method getDefault     
	   * @return EsPlugin
	   * Returns the shared instance.
	   */
	public static EsPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// This calls getDefault, so the plugin must already be constructed, or it throws
		// NullPointerException.
		ResourceBundle bundle = getDefault().getResourceBundle();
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
	  * Check if ECMA script exists in the plugins
	  */
	  
	  public static boolean esExist() {
	    try {
	     // Creating a Context forces the Rhino classes to load. If Rhino is absent this throws
	     // NoClassDefFoundError, and the method reports false.
	     Context cx = new Context();     
	    } catch(NoClassDefFoundError e) {
	     return false;
	    }
	    return true;
	  }
	  
	/**
	  * check the syntax of the given string for JavaScript syntax checker 
	  * @param String
	  * @returns the evaluated value as a string, or throws the syntax error 
	  */
	  public static Object checkEsSyntax(String scriptText) throws EsSyntaxError {
	    // Wraps the text so that both overloads share one checking path.
	    return checkEsSyntax(new StringReader(scriptText));  	
	  }
	  
	/**
	  * check the syntax of the given reader for JavaScript syntax checker 
	  * @param reader
	  * @returns the evaluated value as a string, or throws the syntax error 
	  */
	  
	public static Object checkEsSyntax(Reader reader) throws EsSyntaxError {
	    Object retVal = null;
	    return EsSyntaxChecker.check(reader);
	    
	  }
	  
	  /**
	  * exit the Context entered by the EsSyntaxChecker.check method. 
	  * 
	  */
	  
	  public static void esExitContext(){
	    // Pairs with the Context.enter call made in EsSyntaxChecker.check on the same thread.
	    EsSyntaxChecker.exit();
	  }
}
