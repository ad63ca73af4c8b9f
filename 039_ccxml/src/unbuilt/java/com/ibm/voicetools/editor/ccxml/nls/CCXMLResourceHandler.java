/*
 * Looks up localized CCXML editor strings from one resource bundle, and builds markup and dialogs
 * from them. getString loads the bundle on first use and keeps it in a static field. The other
 * helpers go through getString, so a missing bundle or key shows up as the key wrapped in
 * exclamation marks rather than as an exception. Encoding and locale come from the voice toolkit
 * plugin.
 */
package com.ibm.voicetools.editor.ccxml.nls;

import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;

public class CCXMLResourceHandler 
{

  private static ResourceBundle fgResourceBundle;

  public static final String  RESOURCE_BUNDLE                               = "com.ibm.voicetools.editor.ccxml.nls.CCXMLEditorResources";
  public static final String  EDITOR_DOC_ROOT_PLUGIN                        = "com.ibm.voicetools.editor.ccxml.doc" ;
  public static final String  VOICE_JAVA_SERVER_PAGE_EXTENSION              = ".jsv";
  private static       String systemDec = null;
  public static final String  ACTION_NAME_CCXML_EDIT_REFERENCED_FILE    = "EditReferencedFile";
  public static final String  DOT = ".";
  
  public static         String  ContentTypeID_CCXML      = "com.ibm.voicetools.model.ccxml.ccxmlsource";  	

  /**
   * Loads the bundle on each call and returns null if it cannot be found, so callers must handle
   * null.
   */
  public static ResourceBundle getResourceBundle()
  {
    try
    {
      return ResourceBundle.getBundle(RESOURCE_BUNDLE);
    }
    catch (MissingResourceException x)
    {
    }
    return null;
  }
  public static String getString(String key) 
  {
  	
    // While the bundle stays missing, this retries the load on every call.
    if (fgResourceBundle == null)
   	{
      fgResourceBundle = getResourceBundle();
   	}
    
    if (fgResourceBundle != null)
    {
      try 
      {
        return fgResourceBundle.getString(key);
      }
      catch (MissingResourceException e) 
      {
        // A missing key such as Foo yields "!Foo!", which makes the gap visible in the UI.
        return '!' + key + '!';
      }
    }
    else
    {
      return '!' + key + '!';
    }
  }

  public static String getString(String key,Object[] arguments ) 
  {
  	try 
  	{
  	  // If the text is not a valid MessageFormat pattern, the unformatted text is returned
  	  // instead.
  	  return MessageFormat.format( getString(key), arguments);
  	}
  	catch (IllegalArgumentException e)
  	{  		
  	  return getString(key);
  	}	
  }
  
  /**
   * Returns the string for the key; the argument values and the
   * random flag are ignored.
   */
  public static String getString(String key, Object[] argumentsValues, int random)
  {
    return getString( key );
  }

    public static String getMetaEntry()
	{
		// Builds a meta element line indented by four spaces and ending in a newline, with its
		// name and content taken from the bundle.
		return new String("    <meta name=\"" + getString("CCXMLMetaName1") + "\" content=" + "\"" + getString("CCXMLMetaContent1")+"\"/>" +"\n");		
	}

	public static String getEncoding() {
		return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
	}	
	
	public static String getXmlLang() {
		// Turns the Java locale form into the hyphenated form, so en_US becomes en-US.
		return VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_','-');
	}	
			
	public static String getCCXMLJSPContentType() {
		String encoding = getEncoding();
		// The current encoding is inserted twice between bundle pieces; with UTF-8 the result is
		// piece0, a space, piece1, UTF-8, piece2, UTF-8, piece3.
		String contentType = 
			getString("CCXMLJSPContentType") + " " 
			+ getString("CCXMLJSPContentType1") 
			+ encoding
			+ getString("CCXMLJSPContentType2") 
			+ encoding
			+ getString("CCXMLJSPContentType3");
			
		return contentType;
	}
	
	/**
	 * Title and message are bundle keys, and the dialogs open with no parent shell.
	 */
	public static void displayErrorDialog(String title, String message){
		MessageDialog.openError(null,getString(title),getString(message));
	}	
	
	public static void displayErrorDialogKnownMessage(String title, String knownMessage){
		// Only the title is looked up; the message is shown as given.
		MessageDialog.openError(null,getString(title),knownMessage);
	}		
	
	public static void displayInformationDialog(String title, String message){
		MessageDialog.openInformation(null,getString(title),getString(message));	
	}
	
	public static boolean displayQuestionDialog(String title, String message){		
		return MessageDialog.openQuestion(null,getString(title),getString(message));
	}

    public static String getDoctypeEntry() 
    {
      return VoicetoolsResourceHandler.getDoctypeEntry(ContentTypeID_CCXML);
    }      
  
	
}
