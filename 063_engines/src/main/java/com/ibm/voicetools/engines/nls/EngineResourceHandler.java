package com.ibm.voicetools.engines.nls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * EngineResourceHandler
 * Support package class to access resource file and translate to strings for GUI.
 */
public class EngineResourceHandler 
{
   /**
    * Cached bundle. It stays null until the first lookup, and again if that lookup finds no
    * bundle, so a missing bundle is searched for again on every call.
    */
   private static ResourceBundle fgResourceBundle= null;
   public static final String RESOURCE_BUNDLE= "com.ibm.voicetools.engines.nls.EngineResources";

	/** Creates a new instance of EngineResourceHandler */
	public EngineResourceHandler()
	{
		super();
	}


	/**
	 * Helper method.
	 * Get a Resource bundle for this locale (or default is locale specific is missing).
	 * @return resourceBundle for current locale or default, or null if missing.
	 */
	public static ResourceBundle getResourceBundle()
	{
		ResourceBundle bundle = null;
		try
		{
			bundle = ResourceBundle.getBundle( RESOURCE_BUNDLE );
		}
		catch (MissingResourceException e){ bundle = null; }
		return bundle;
	}

	/**
	 * Get a string representation of the String indexed to "key"
	 *   in the EngineResources bundle.
	 * @param key - index of string in resource bundle
	 * @return String from resource or "!key!" if it cannot be found.
	 */
	public static String getString( String key )
	{
      String result = "";
      // Loaded lazily on first use, not in a static initializer, so a missing bundle never makes
      // class loading fail.
      if (fgResourceBundle == null)
          fgResourceBundle= getResourceBundle(); // one time get
      
      // get string
      if (fgResourceBundle != null)
      {
         try { result = fgResourceBundle.getString( key ); }
         catch ( MissingResourceException e ) 
         {
            // The "!key!" form shows the untranslated key in the GUI instead of an empty string.
            result = "!" + key + "!"; // how to tell the nls key
         }
      }
      else
         result = "!" + key + "!"; // how to tell the nls key
		return result;
	}

	/**
	 * Get a string representation of the String indexed to "key"
	 *   in the EngineResources bundle, formatted with the arguments.
     * Return the unformatted string if formatting fails.
	 * @param key - index of string in resource bundle
     * @param arguments - values substituted into the message pattern
	 * @return String from resource
	 */
	public static String getString( String key, Object[] arguments )
	{
		try 
        {
            // A "!key!" fallback has no braces, so it passes through formatting unchanged.
            return MessageFormat.format( getString( key ), arguments );
        }
        catch ( IllegalArgumentException e )
        {
            // A malformed pattern, such as an unmatched brace, returns the raw pattern with its
            // placeholders unfilled.
            return getString( key );
        }
	}

	/**
	 * Get a string representation of the String indexed to "key"
	 *   in the EngineResources bundle.
     * The arguments and index are ignored.
	 * @param key - index of string in resource bundle
	 * @return String from resource
	 */
	public static String getString( String key, Object[] arguments, int index )
	{
        String object = getString( key );
		return object;
	}
}
