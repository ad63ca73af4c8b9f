package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.ide.Log;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
   This class is plugin initialization and access to resources.
 */

public class ABNFSEFPlugin extends AbstractUIPlugin {

	/**
	 * The Id of this plugin
	 */
	public static final String PLUGIN_ID = "com.ibm.voicetools.grammar.doc"; 

	public static final String ID = "com.ibm.voicetools.grammar.srgabnf"; 

	public final static  String  PREFIX ="com.ibm.voicetools.grammar.doc."; 

	/**
	 * the singleton instance of this plugin
	 */
	private static ABNFSEFPlugin instance;
	
	/**
	 * resource bundle
	 */
	private static ResourceBundle fgResourceBundle;
  

	/**
	 * Constructor.
	 */
	public ABNFSEFPlugin() {
		super();
		// Set when the platform constructs the plugin. getInstance returns null before that.
		instance = this;
		try {
			fgResourceBundle= ResourceBundle.getBundle("com.ibm.voicetools.grammar.abnf.ide.ABNFSEFPluginResources");
		} catch (MissingResourceException x) {
			// With no bundle, getResourceString hits a NullPointerException and returns the key
			// wrapped as "!key!".
			fgResourceBundle= null;
		}	
	}

	/**
	 * 
	 * @return the single instance of the plugin
	 */
	public static ABNFSEFPlugin getInstance() {
		return instance;
	}

	  public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	  } //getResourceBundle
	  
	  /**
	   * Gets string associated with constant String key, in the resource bundle
	   * Returns String associated String in error.
	   *@param key is a Java String object.
	   */
	  public static String getResourceString(String key) {
		ResourceBundle bundle= ABNFSEFPlugin.getResourceBundle();
		try {
		  return bundle.getString(key);
		} catch (MissingResourceException e) {
		  // A missing key falls back to the key text itself.
		  return key;
		} catch (NullPointerException e) {
		  return "!" + key + "!";
		}
	  } //getResourceString

 
	
	/**
	 * Checks the resource possibly representing a grammar for the Compiled property.
  	 * @param resource for the file which needs to be setup
 	  */ 
 	 public boolean isCompiledGrammar(IResource resource)
 	   {	    	
 		 boolean tState = false ;
 	   	  try
 			{
			  // The property lives in this plugin's bundle namespace. Only "true" in any letter
			  // case yields true; any other value, a missing property or an exception yields
			  // false.
			  String compiledStatus = resource.getPersistentProperty(new QualifiedName(this.getBundle().getSymbolicName(),
					"compiledGrammarProperty"));
	 	//  check compiledGrammar property
 			if (compiledStatus == null)
 				tState = false;
 			else
 			{
 				if (compiledStatus.toLowerCase().equals("true")) //$NON-NLS-1$	
 				{
 					tState = true;
 				}
 				else if ( compiledStatus.toLowerCase().equals("false")) 
 				{    	
 					tState = false;
 				}
 		}		      
 			} catch ( Exception ex)
 			{
 			     Log.log(this, ex);
 			}
 			return tState;   	
 	}  // isCompiledGrammar
	   
}
