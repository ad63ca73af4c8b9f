/*
 * Resolves VoiceXML editor strings from this handler's own resource bundle and falls back to the
 * inherited voice handler for anything it lacks. The other methods use those strings to build
 * DOCTYPE and meta markup and to fill Eclipse message dialogs. Every lookup goes through
 * getString, which loads the bundle lazily into a shared static field.
 */
package com.ibm.voicetools.voicexml.edit.nls;

import com.ibm.voicetools.sed.edit.nls.VoiceResourceHandler;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;

public class VoiceXMLResourceHandler extends VoiceResourceHandler
{
	/**
	 * Cached bundle; it stays null while the bundle cannot be found, so each getString call
	 * retries the load.
	 */
	protected static ResourceBundle fgResourceBundle = null;
	public static final String RESOURCE_BUNDLE =
		"com.ibm.voicetools.voicexml.edit.nls.VoiceXMLEditorResources";

	public static final String EDITOR_DOC_ROOT_PLUGIN =
		"com.ibm.voicetools.sed.editor.doc";

	public static final String VOICE_JAVA_SERVER_PAGE_EXTENSION = ".jsv";

	/**
	 * Returns null instead of throwing when the bundle is absent, which getString takes as the
	 * signal to use the parent handler.
	 */
	public static ResourceBundle getResourceBundle()
	{
	  try
	  {
	   return ResourceBundle.getBundle( RESOURCE_BUNDLE );
	  }
	  catch ( MissingResourceException e)
	  {
		return null;
	  }
	}
		
	public static String getString( String key)
	{
	  if (fgResourceBundle == null)
		  fgResourceBundle = getResourceBundle(); 
		if (fgResourceBundle != null )
		{
			try
			{
			  return fgResourceBundle.getString(key);
			}
			catch (MissingResourceException e)
			{
			  // A key missing from this bundle is looked up in the parent handler's strings
			  // instead.
			  return VoiceResourceHandler.getString(key);
			}
		}
		else 
			return VoiceResourceHandler.getString(key);
	}
	
	public static String getDoctypeIntro()
	{
		return new String( 
				"<!DOCTYPE " + 
				getString("VoiceXMLDocTypeParentEntry") +
				" PUBLIC \""
			);
	}
	
	/**
	 * Yields <!DOCTYPE parent PUBLIC "systemDecl" "uri"> with each part resolved through
	 * getString.
	 */
	public static String getDoctypeEntry()
	{
		return new String (getDoctypeIntro() + 
			getString("VoiceXMLDocTypeSystemDecl") +
			"\" \"" +
			getString("VoiceXMLDocTypeURI") +
			"\">"
			);
	}
	
	/**
	 * Yields <meta name="name" content="content"/> followed by a newline, so the entry ends its
	 * own line.
	 */
	public static String getMetaEntry()
	{
		return new String( "<meta name=\"" + 
			getString("VoiceXMLMetaName1") +
			"\"" +
			   " content=" + 
			   "\"" +
			   getString("VoiceXMLMetaContent1") +
			  "\"" +
			  "/>"
			  + "\n"
			  
			);
	}
	public static void displayErrorDialog(String title, String key)
	{
		MessageDialog.openError(	 
					null,
					VoiceXMLResourceHandler.getString(title),
					VoiceXMLResourceHandler.getString(key)
					);
	}
	
	/**
	 * Only the title is a key here; the message is shown exactly as passed.
	 */
	public static void displayErrorDialogKnownMessage(String title, String message)
	{
		MessageDialog.openError(	 
					null,
					VoiceXMLResourceHandler.getString(title),
					message
					);
	}
	
	public static void displayInformationDialog(String title, String key)
	{
		MessageDialog.openInformation(	 
					null,
					VoiceXMLResourceHandler.getString(title),
					VoiceXMLResourceHandler.getString(key)
					);
	}
	
	/**
	 * Returns true when the user answers Yes in a dialog opened with no parent shell.
	 */
	public static boolean displayQuestionDialog(String title, String key)
	{
		return MessageDialog.openQuestion(	 
					null,
					VoiceXMLResourceHandler.getString(title),
					VoiceXMLResourceHandler.getString(key)
					);
	}
	
}
