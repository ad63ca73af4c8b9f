package com.ibm.voicetools.grammar.util;

import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 *  The main plugin class to be used in the desktop.
 */
public class BNFCompilerPlugin extends AbstractUIPlugin {
    //The shared instance.
    private static BNFCompilerPlugin instance;
    private static final String SEPARATOR = System.getProperty("file.separator");
    //Resource bundle.
    private static ResourceBundle fgResourceBundle = null;
	private static Hashtable localeTable;

    
    /**
     * Runs once at class load. It fills localeTable with one entry per toolkit locale, keyed by
     * the locale in uppercase.
     */
    static 
    {
        try 
        {
            fgResourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.grammar.BNFCompilerPluginResources");
        } 
        catch (MissingResourceException x) 
        {
            // With no bundle, getResourceString returns "!key!" for every key instead of failing.
            fgResourceBundle = null;
        }
		localeTable = new Hashtable();
		VoiceToolkitLocale vtTable = new VoiceToolkitLocale();
		int maxLocales = vtTable.getLocaleCount();
		vtTable.resetToFirstLocale();
		for (int i = 0; i < maxLocales; i++) 
		{
			String localeString = vtTable.getNextLocale();
			String codePage = vtTable.getCodePageFromLocale(localeString);
			String dictName = "vs" + localeString;
			String specialDictionarySupport = "0";		// default is false
			// Callers of getToolkitLocaleInfo read by position: [0] code page, [1] dictionary
			// name, [2] special dictionary flag. For locale "en_US" the name is "vsen_US".
			String [] allInfo = {codePage, dictName, specialDictionarySupport};
			// The key is uppercased so that it matches the uppercased value from getToolkitLocale.
			// Locales differing only in case overwrite each other.
			localeTable.put(localeString.toUpperCase(), allInfo);
		}
    }

	
    /**
     * Creates an instance of a plugin.
     */
    public BNFCompilerPlugin() {
        super();
        // getInstance returns null until the platform has constructed this plugin.
        instance = this;
    }
    
    /**
     * @return the plugin instance
     */
    public static BNFCompilerPlugin getInstance() {
        return instance;
    }
    
    /**
     * @param String key - Resource key
     * @return the resource string associated with a key
     */
    public static String getResourceString(String key) {
        try 
        {
            return fgResourceBundle.getString(key);
        }
        catch (MissingResourceException e) 
        {
            // A missing key gives back the key itself, so the caller still has readable text.
            return key;
        }
        catch (NullPointerException e2) 
        {
            // fgResourceBundle is null when the bundle failed to load. The "!" marks tell that
            // case apart from a single missing key.
            return "!" + key + "!";
        }
    }

    /**
     * @function getTargetDirectory
     * @return the target directory for this resource, consisting of
     * the project location / fsgWin / ProjectRelativePath (both file
     * name and path) / toolkit locale.  For example, if the following info is true:
     * LocalTestProject.getLocation().toString()
     *   = c:\Test\LocalTestProject
     * resource.getProjectRelativePath().toString()
     *   = LocalTestProject.cfg
     * SEPARATOR = \
     * Then the target directory will be:
     *   c:\Test\LocalTestProject\fsgWin\LocalTestProject.cfg\<getToolkitLocale()>
     */
    public static String getTargetDirectory(IResource resource) 
    {
        String targetDirectory = 
        resource.getProject().getLocation().toString() + 
            SEPARATOR + 
            "fsg" + 
            "Win" + 
            SEPARATOR + 
            resource.getProjectRelativePath().toString() + 
            SEPARATOR +
            getToolkitLocale();
        return targetDirectory;
    }
	
    
    
    public static String getConversionDirectory(IResource resource) 
    {
        String targetDirectory = resource.getProject().getLocation().toString() + 
                SEPARATOR + "Converted" + " Files" + 
                SEPARATOR + resource.getProjectRelativePath().toString();
        // Drops everything after the last SEPARATOR. For a resource "a.cfg" at the project root
        // this leaves "<project>\Converted Files".
        targetDirectory = targetDirectory.substring(0, 
                targetDirectory.lastIndexOf(SEPARATOR));
        return targetDirectory;
    }
	
	
    public static String getWinTargetDirectory(IResource resource) 
    {
        return getTargetDirectory(resource);
    }
    
    public static String getAIXTargetDirectory(IResource resource) 
    {
        String targetDirectory = 
        resource.getProject().getLocation().toString() + 
            SEPARATOR + 
            "fsg" + 
            "AIX" + 
            SEPARATOR + 
            resource.getProjectRelativePath().toString() + 
            SEPARATOR +
            getToolkitLocale();
        return targetDirectory;
    }
    
  
  /**
   * Returns the toolkit locale as set by the Manage Languages and Codepages
   * dialog.
   * @ return String  the current locale string in uppercase (i.e., "EN_US").
   */
  public static String getToolkitLocale() 
  {
        VoiceToolkitPlugin vtps = VoiceToolkitPlugin.getDefault();
        // Returns null when the toolkit plugin or its preference store is unavailable. Callers
        // must handle that.
        if (vtps != null)
        {
        	IPreferenceStore vtpl = vtps.getPreferenceStore();
        	if (vtpl != null)
        	{
        		String stringLocale = vtpl.getString("DEFAULT_LOCALE");
                return stringLocale.trim().toUpperCase();
			}
		}
		return null;
    }

  /**
   * Returns the information stored for the current toolkit locale.
   * @ return String[]  code page, dictionary name and special dictionary
   * support flag for the current locale.
   */
  public static String [] getToolkitLocaleInfo() 
  {
  		String stringLocale = null;
  		
		String[] allInfo = null;
		
        VoiceToolkitPlugin vtps = VoiceToolkitPlugin.getDefault();
        if (vtps != null)
        {
        	IPreferenceStore vtpl = vtps.getPreferenceStore();
			if (vtpl != null)
			{
        		stringLocale = vtpl.getString("DEFAULT_LOCALE");
				stringLocale = stringLocale.trim().toUpperCase();
				System.out.println("!!! stringLocale = " + stringLocale);
				// Null when the stores are unavailable or the stored locale has no entry in
				// localeTable.
				allInfo = (String[]) localeTable.get(stringLocale);
				System.out.println(allInfo);
			}
		}
		return allInfo;
    }
}
