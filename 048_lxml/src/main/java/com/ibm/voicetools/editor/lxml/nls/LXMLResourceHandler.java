package com.ibm.voicetools.editor.lxml.nls;

import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import com.ibm.sse.editor.preferences.PreferenceKeyGenerator;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.model.lxml.contenttype.IContentTypeIdentifierForLXML;

import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Handler class for definitions used by the VoiceTools.
 */
public class LXMLResourceHandler
{

	/**
	 * Loaded on first getString. If loading fails it stays null and every later getString tries to
	 * load the bundle again.
	 */
	private static ResourceBundle fgResourceBundle = null;
	public static final String RESOURCE_BUNDLE = "com.ibm.voicetools.editor.lxml.nls.LXMLEditorResources"; //$NON-NLS-1$

    public final static String EDITOR_DOC_ROOT_PLUGIN = "com.ibm.voicetools.editor.lexicon.doc";
    public final static String VOICE_JAVA_SERVER_PAGE_EXTENSION = ".jsv";
     
    /**
     * Shared static state, written as a side effect by several methods; the last writer wins.
     */
    private static String systemDec = null; //keeps track of the systemDeclaration for each DTDType.

	public static ResourceBundle getResourceBundle()
	{
		try
		{
			return ResourceBundle.getBundle(RESOURCE_BUNDLE);
		}
		catch (MissingResourceException x)
		{
			return null;
		}
	}
	public static String getString(String key)
	{
		if (fgResourceBundle == null)
			fgResourceBundle = getResourceBundle();
		if (fgResourceBundle != null)
		{
			try
			{
				return fgResourceBundle.getString(key);
			}
			catch (MissingResourceException e)
			{
				// Missing keys come back as "!key!" instead of throwing, so assembled templates
				// show the marker inline.
				return "!" + key + "!";
			}
		}
		else
		{
			return "!" + key + "!";
		}
	}
	static public String getString(String key, Object[] args)
	{
		try
		{
			// If the text is not a valid MessageFormat pattern, it is returned unformatted.
			return MessageFormat.format(getString(key), args);
		}
		catch (IllegalArgumentException e)
		{
			return getString(key);
		}
	}
	static public String getString(String key, Object[] args, int i)
	{
		return getString(key);
	}

	static public String getDoctypeIntro()
	{
		// Always starts with the 10 characters "<!DOCTYPE ", which addDocTypeProposal relies on
		// for its cursor offset.
		return new String("<!DOCTYPE " + getString("LXMLDocTypeParentEntry") + " ");
	}

	/** 
	 * Get the Doctype Entry as defined by the file com.ibm.voicetools.editor.lxml.nls.lxmlEditorResources.properties.
	 * This DOCTYPE defines the user's default DTD.  
	 * Return the full path in the systemDec.
	 * 
	 */

	static public String getDoctypeEntryFullPath()
	{
		String doctypeEntry = "";

		IPreferenceStore prefStore = doGetPreferenceStore();
		String DTDIndex = prefStore.getString(
			PreferenceKeyGenerator.generateKey(
				"LXMLDTDValue",
				IContentTypeIdentifierForLXML.ContentTypeID_LXML));
	

		if (DTDIndex == null || DTDIndex.length() <= 0)
		{
			DTDIndex = "0"; //gets default DTD.
			systemDec = getString("LXMLDocTypeSystemDecl.0");
		}

		/* 
		 * "LXMLCustomDTD gettting the custom DTDS. 
		*/
		String path = "";
		// A custom DTD gets the SYSTEM form with only the path. Otherwise the PUBLIC form is used:
		// intro, public id, "systemDec" "path"">" and a newline.
		if (isCustomDTD())
		{
			path = getString("LXMLDocTypeSystemID") + " \"";
		}
		else
		{
			systemDec = getSystemDec();
			path = getString("LXMLDocTypePublicID") + " \"" + systemDec + "\" \"";
		}
		

		doctypeEntry = new String(getDoctypeIntro() + path + getDTDEntryFullPath() + "\">");

		doctypeEntry = doctypeEntry + "\n";
		return doctypeEntry;
	}

	/* 
	 * Get the Doctype Entry as defined by the file com.ibm.voicetools.editor.lxml.nls.lxmlEditorResources.properties.
	 * This DOCTYPE defines the user's default DTD.  
	 * getDTDEntry()  return the path from the preference page to the systemDec.
	 * Return the short name in systemDec.
	 */
	static public String getDoctypeEntry()
	{
		String doctypeEntry = "";

		IPreferenceStore prefStore = doGetPreferenceStore();
		String DTDIndex = prefStore.getString(
			PreferenceKeyGenerator.generateKey(
				"LXMLDTDValue",
				IContentTypeIdentifierForLXML.ContentTypeID_LXML));

		if (DTDIndex == null || DTDIndex.length() <= 0)
		{
			DTDIndex = "0"; //gets default DTD.
			systemDec = getString("LXMLDocTypeSystemDecl.0");
		}

		/* 
		 * "LXMLCustomDTD gettting the custom DTDS. 
		*/
		String path = "";
		// Same shape as getDoctypeEntryFullPath, but with the unresolved DTD entry as the path.
		if (isCustomDTD())
		{
			path = getString("LXMLDocTypeSystemID") + " \"";
		}
		else
		{
			systemDec = getSystemDec();
			path = getString("LXMLDocTypePublicID") + " \"" + systemDec + "\" \"";
		}
		doctypeEntry = new String(getDoctypeIntro() + path + getDTDEntry() + "\">");

		doctypeEntry = doctypeEntry + "\n";
		return doctypeEntry;
	}

	static public String getMetaEntry()
	{
		String s = "    <meta name=\"" + getString("LXMLMetaName1") + "\"" + " content=" + "\"" + getString("LXMLMetaContent1") + "\"" + "/>";
		s = s + "\n";
		return s;
	}

	static public String getEncoding()
	{
		return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
	}

	/**
	 * @return String xml:lang="de-de" for example
	 */
	static public String getXmlLang()
	{
		return VoiceToolkitPlugin.getDefault().getCurrentLocale().replace('_','-');
	}

	/**
	 * @return String : the contentType string for JSP files
	 * with the current encoding
	 */
	static public String getLXMLJSPContentType()
	{

		String currentEncoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
		return getString("LXMLJSPContentType")
			+ " "
			+ getString("LXMLJSPContentType1")
			+ currentEncoding
			+ getString("LXMLJSPContentType2")
			+ currentEncoding
			+ getString("LXMLJSPContentType3");
	}
	/**
	* method used to get templates from LXMLEditorResources.properties for creating new Lexicon templates
	*/
	static public String getColorPageTemplateDocument()
	{
		return getString("VoiceEditorXMLProcessingInstructionStart")
			+ getEncoding()
			+ getString("VoiceEditorXMLProcessingInstructionEnd")
			+ getDoctypeEntry()
			+ getString("LXMLStartTag")
			+ getMetaEntry()
			+ "    <!-- "
			+ getString("LXMLUserMessage")
			+ " -->\n\n"
			+ getString("LXMLColorPageBody")
			+ getString("LXMLEndTag");
	}
	//
	// This is a set of methods to take 'strings' in and ask for their
	// replacements. This means the resource bundles can be changed to 
	// other languages outside of ths particulat class
	//
	static public void displayErrorDialog(String title, String message) {
		MessageDialog.openError(null, getString(title), getString(message));
	}
	static public void displayErrorDialogKnownMessage(String title, String message) {
		MessageDialog.openError(null, getString(title), message);
	}

	static public void displayInformationDialog(String title, String message) {
		MessageDialog.openInformation(null, getString(title), getString(message));
	}
	static public boolean displayQuestionDialog(String title, String message) {
		return MessageDialog.openQuestion(null, getString(title), getString(message));
	}

	/**
	* Returns the DTD location of the selected default DTD as defined by the file
	* com.ibm.voicetools.editor.lxml.nls.lxmlEditorResources.properties,
	* or the custom DTD path from the preferences.
	* 
	*/
	static public String getDTDEntry()
	{
		String dtdpath = "";
		IPreferenceStore prefStore = doGetPreferenceStore();
		String DTDIndex = prefStore.getString(
			PreferenceKeyGenerator.generateKey(
				"LXMLDTDValue",
				IContentTypeIdentifierForLXML.ContentTypeID_LXML));
		// LXMLDTDNUM must be present and numeric. The "!LXMLDTDNUM!" marker for a missing key
		// makes this throw NumberFormatException.
		Integer maxDTDs = new Integer(getString("LXMLDTDNUM"));

		if (DTDIndex == null || DTDIndex.length() <= 0)
		{
			DTDIndex = "0"; //gets default DTD.
			systemDec = getString("LXMLDocTypeSystemDecl.0");
		}

		// The stored preference must be integer text; anything else throws NumberFormatException.
		int index = new Integer(DTDIndex).intValue();
		/* 
		 * "LXMLCustomDTD gettting the custom DTDS. 
		*/
		if (index < maxDTDs.intValue() - 1)
		//default DTDS.
		{
			dtdpath = getString("LXMLDTD." + DTDIndex);
			systemDec = getString("LXMLDocTypeSystemDecl." + DTDIndex);
		}
		else
		{ /*custom DTD */
			dtdpath = prefStore.getString(
				PreferenceKeyGenerator.generateKey("LXMLCustomDTDPath", IContentTypeIdentifierForLXML.ContentTypeID_LXML));
		}
		return dtdpath;
	}

	/**
	 * this method used to obtain the fullpath for the systemIndex.
	 * returns the default long path if default or fullpath
	 * if custom DTD. if default, program assume your DTDs are located in
	 * the dtd folder of the plugin. if you want to customize the path.  you can
	 * 1) redirect the path in the LXMLEditorResources.properties
	 *    by changing  the LXMLDTD.number = <your dtd location>
	 * 2) change your DocType systemDec in LXMLEditorResources.properties
	 * if custom DTD path, returns the path from preference.
	 */
	static public String getDTDEntryFullPath()
	{
		String dtdpath = "";
		IPreferenceStore prefStore = doGetPreferenceStore();
		String DTDIndex = prefStore.getString(
			PreferenceKeyGenerator.generateKey(
				"LXMLDTDValue",
				IContentTypeIdentifierForLXML.ContentTypeID_LXML));
		Integer maxDTDs = new Integer(getString("LXMLDTDNUM"));

		if (DTDIndex == null || DTDIndex.length() <= 0)
		{
			DTDIndex = "0"; //gets default DTD.
			systemDec = getString("LXMLDocTypeSystemDecl.0");
		}

		int index = new Integer(DTDIndex).intValue();
		/* 
		 * "LXMLCustomDTD gettting the custom DTDS. 
		*/
		if (index < maxDTDs.intValue() - 1)
		//default DTDS.
		{
			String dtdURI = getString("LXMLDTD." + DTDIndex);
			systemDec = getString("LXMLDocTypeSystemDecl." + DTDIndex);
			if (dtdURI.startsWith("http://")
				|| (dtdURI.startsWith("HTTP://"))
				|| (dtdURI.startsWith("file://"))
				|| (dtdURI.startsWith("FILE://")))
			{
				dtdpath = dtdURI;
			}
			else
			{
				dtdpath = "file:///" + createURI(dtdURI);
			}
		}
		else
		{ /*custom DTD */
			dtdpath = prefStore.getString(
				PreferenceKeyGenerator.generateKey("LXMLCustomDTDPath", IContentTypeIdentifierForLXML.ContentTypeID_LXML));
		}
		return dtdpath;
	}

	static public String getDefaultDTDEntry_ShortName()
	{
		String dtdpath = getString("LXMLDTD.0");
		return dtdpath;
	}
	/** this method used to obtain the fullpath for the systemIndex.
	 * returns the long path of the default DTD.  This is used to compare
	 * if current doctype DTD is default 
	 */
	static public String getDefaultDTDEntry_FullPath()
	{
		String dtdpath = "";

		String dtdURI = getString("LXMLDTD.0");

		String dtdURIpath="";
		dtdURIpath = dtdURI;
		dtdpath = "file:///" + createURI(dtdURIpath);
		return dtdpath;
	}

	public static boolean isCustomDTD()
	{
		boolean custom = false;
		IPreferenceStore prefStore = doGetPreferenceStore();
		String isCustom = prefStore.getString(
			PreferenceKeyGenerator.generateKey(
				"LXMLDTDValue",
				IContentTypeIdentifierForLXML.ContentTypeID_LXML));
		//1 is custom.
		if (isCustom.equalsIgnoreCase(1 + ""))
		{
			custom = true;
		}
		return custom;
	}

	/**
	 * this method will change the path for resources within eclipse.
	 * and return the local file path if it resolves to a file,
	 * otherwise the given path.
	 * @param String dtdPath 
	 * @return String dtdPath
	 */
	public static String createURI(String dtdPath)
	{
		String dtdPath2 = "platform:/plugin/com.ibm.voicetools.editor.lxml/dtd/" + dtdPath;
		
		String dtdNewPath = null;
		URL url = null;
		try{
			URL url2 = new URL(dtdPath2);
			// Resolves the platform: URL to a local one. Any exception is printed and the given
			// path is returned unchanged.
			url = Platform.resolve(url2);
		}catch (Exception e){e.printStackTrace();}
		if(url!=null){
			String protocol = url.getProtocol();
			// A non-file protocol also falls back to the given path.
			if(protocol.equals("file")){
				dtdNewPath = url.getFile();
			}
		}
		if(dtdNewPath==null){
			dtdNewPath = dtdPath;
		}
		return dtdNewPath;
	}
	
	/**
	 * this method will returns a relative path from the XXXResources.properties
	 * if default value.  if custom DocType, it will return from doctype System
	 * value = "XXXDocTypeSystemDecl"
	 */
	public static String getSystemDec() 
	{
		String DTDIndex ="";
		String sysDec = null;
		IPreferenceStore prefStore = doGetPreferenceStore();
		DTDIndex = prefStore.getString(
			PreferenceKeyGenerator.generateKey(
				"LXMLDTDValue",
				IContentTypeIdentifierForLXML.ContentTypeID_LXML));
			
		// Custom DTDs always use system declaration 0. Only the custom and empty cases update the
		// shared systemDec; the indexed case leaves it to the caller.
		if (DTDIndex !=null && DTDIndex.length()>0)
		{
			//custom DTD. systemDec = DocType systemDeclaration
			//returns its relative path from .properties.
			if (isCustomDTD())
			{ 
				sysDec = getString("LXMLDocTypeSystemDecl.0");
				systemDec = sysDec;
			}
			else
			{
				sysDec = getString("LXMLDocTypeSystemDecl."+DTDIndex);  
			}
		}
		else
		{
			sysDec = getString("LXMLDocTypeSystemDecl.0");
			systemDec= sysDec;
		}
	
		return sysDec;
	}

	protected static IPreferenceStore doGetPreferenceStore()
	{
		// All LXML settings live in the SSE editor plugin's preference store, keyed per LXML
		// content type.
		return SSEUIPlugin.getDefault().getPreferenceStore();
	}

}
