package com.ibm.voicetools.ide;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * VoiceToolkitLocale  - used to load/parse/query resource bundle locale definitions
 * The parent class must supply a properly set up resource bundle
 */
public class VoiceToolkitLocale 
{
  // resource bundle to load/query locale definitions
  private ResourceBundle resourceBundle = null;

  /*
   * The defining locale resource string   
   */
  static private String resourceCommonPrefix = "VoiceToolkitPreferencePage";
  /**
   * Entry keys take the form "VoiceToolkitPreferencePage.Locale<i><suffix>". For example, index 2
   * with the encoding suffix gives "VoiceToolkitPreferencePage.Locale2.Encoding".
   */
  static private String resourceQuantity     = resourceCommonPrefix + ".LocaleQuantity";
  static private String resourcePrefix       = resourceCommonPrefix + ".Locale";
  static private String resourceDisplayLabel = ".Label";
  static private String resourceEncoding     = ".Encoding";
  static private String resourceEngineLocale = ".EngineLocale";
  static private String resourceLocale       = ".Locale";
  static private String resourceCodePage     = ".CodePage";

  /*
   * The defining default locale and associated data. This is used if resource bundles
   * are corrupted or the data is absent
   */
  static private String defaultDisplayLabel = "US English";
  static private String defaultEncoding     = "iso-8859-1";
  static private String defaultEngineLocale = "en_US";
  static private String defaultLocale       = "en_US";
  static private String defaultCodePage     = "0";

  // the size of the definition set, defaults to only a default set (if there is no separate definition)
  private int localeQuantity = 0;

  /**
   *  get the locale quantity string and convert to int. 1 is returned on failure to retrieve or convert
   *
   * @return int
   */
  private int getResourceQuantity() 
  {
    String keyStringQuantity = resourceQuantity;
    // Stays 1 on a missing key, a null bundle, or an unparsable value. A negative value makes the
    // table allocation in the constructor throw, and 0 gives an empty table.
    int intLocaleQuantity = 1;

    try 
    {
      String valLocaleQuantity = resourceBundle.getString(keyStringQuantity);
      Integer intObj = new Integer(valLocaleQuantity);
      intLocaleQuantity = intObj.intValue();
    } 
    catch (NumberFormatException e) 
    {
    }
    catch(MissingResourceException e)
    {
     intLocaleQuantity = 1;
    }
   catch (NullPointerException e) 
   {
     intLocaleQuantity = 1;
   }
    return (intLocaleQuantity);
  }

  /**
   * get the DisplayLabel string. defaultDisplayLabel is returned on failure to retrieve
   *
   * @param index
   *          int
   * @return String
   */
  private String getResourceDisplayLabel(int index) 
  {
    // With no bundle, entry 0 is filled entirely from the US English defaults.
    String resourceKey = new String(resourcePrefix + index + resourceDisplayLabel);
    String resourceValue = null;

    // if there is a display label definition in the resource's file, get
    // the value
    try 
    {
      resourceValue = resourceBundle.getString(resourceKey);
    }
    catch (MissingResourceException E) 
    {
      // if not, use the default locale definition
      resourceValue = defaultDisplayLabel;
    }
    catch (NullPointerException e) 
    {
      resourceValue = defaultDisplayLabel;
    }
    return (resourceValue);
  }

  /**
   *  Get the locale string.
   *
   * @param index
   *            int
   * @return String
   */
  private String getResourceLocale(int index) 
  {
    String resourceKey = new String(resourcePrefix + index + resourceLocale);
    String resourceValue = null;


    try 
    {
      resourceValue = resourceBundle.getString(resourceKey);
    }
    catch (MissingResourceException E) 
    {
      resourceValue = defaultLocale;
    }
    catch (NullPointerException e) 
    {
      resourceValue = defaultLocale;
    }

    return (resourceValue);
  }

  /**
   * get the Engine Locale string.
   *
   * @param index
   *          int
   * @return String
   */
  private String getResourceEngineLocale(int index) 
  {
    String resourceKey = new String(resourcePrefix + index + resourceEngineLocale);
    String resourceValue = null;

    try 
    {
      resourceValue = resourceBundle.getString(resourceKey);
    }
    catch (MissingResourceException E) 
    {
      // if not, use the default locale definition
      resourceValue = defaultEngineLocale;
    }
    catch (NullPointerException e) 
    {
      resourceValue = defaultEngineLocale;
    }
    return (resourceValue);
  }

  /**
   *  get the encoding string.
   *
   * @param index
   *            int
   * @return String
   */
  private String getResourceEncoding(int index) 
  {
    String resourceKey = new String(resourcePrefix + index + resourceEncoding);
    String resourceValue = null;

    try 
    {
      resourceValue = resourceBundle.getString(resourceKey);
    }
    catch (MissingResourceException E) 
    {
      // if not, use the default locale definition
      resourceValue = defaultEncoding;
    }
    catch (NullPointerException e) 
    {
      resourceValue = defaultEncoding;
    }
    return (resourceValue);
  }

  /**
   * get the codepage string.
   *
   * @param index
   *          int
   * @return String
   */
  private String getResourceCodePage(int index) 
  {
    String resourceKey = new String(resourcePrefix + index + resourceCodePage);
    String resourceValue = null;

    // if there is a code page definition in the resource's file, get
    // the value
    try 
    {
      resourceValue = resourceBundle.getString(resourceKey);
    }
    catch (MissingResourceException E) 
    {
      // if not, use the default locale definition
      resourceValue = defaultCodePage;
    }
    catch (NullPointerException e) 
    {
      resourceValue = defaultCodePage;
    }
    return (resourceValue);
  }



  /**
   * access methods for the default locale definition
   */
  public String getDefaultDisplayLabel() 
  {
    return (defaultDisplayLabel);
  }

  public String getDefaultLocale() 
  {
    return (defaultLocale);
  }

  public String getDefaultEngineLocale() 
  {
    return (defaultEngineLocale);
  }

  public String getDefaultEncoding() 
  {
    return (defaultEncoding);
  }

  public String getDefaultCodePage() 
  {
    return (defaultCodePage);
  }

    
  public VoiceToolkitLocale() 
  {
    this(VoiceToolkitPlugin.getResourceBundle());
    return;
  }

  public VoiceToolkitLocale(ResourceBundle resourceBundleIn) 
  {
    resourceBundle = resourceBundleIn;
    // The quantity must be read before the table is allocated and filled.
    localeQuantity = getResourceQuantity();

    // allocate the space to save the definition
    localeInfo = new LocaleInfo[localeQuantity];

    // load the definitions
    for (int i = 0; i < localeQuantity; i++) 
    {
      // localeInfo and localeQuantity both belong to this instance.
      localeInfo[i] = new LocaleInfo();
      localeInfo[i].displayLabel = getResourceDisplayLabel(i);
      localeInfo[i].locale = getResourceLocale(i);
      localeInfo[i].engineLocale = getResourceEngineLocale(i);
      localeInfo[i].encoding = getResourceEncoding(i);
      localeInfo[i].codePage = getResourceCodePage(i);
    }
 
    return;
  }

  /**
   ******************************************************
   *
   * interface to query locale definitions
   *
   ******************************************************
   */
  public String getSupportedLanguageString() 
  {
    // Comma-separated with no spaces, e.g. "en_US,fr_FR". Empty when there are no entries.
    String lang = new String();

    for (int i = 0; i < localeQuantity; i++) 
    {
      if (i == 0)
        lang = lang + localeInfo[i].locale;
      else
        lang = lang + "," + localeInfo[i].locale;
    }

    return (lang);
  }

  /**
   * Exact, case-sensitive match where the first hit wins. No match gives the default. A null
   * argument throws.
   */
  public String getEngineLocaleFromLocale(String loc) 
  {
    String engloc = defaultEngineLocale;

    for (int i = 0; i < localeQuantity; i++) 
    {
      if (loc.compareTo(localeInfo[i].locale) == 0) 
      {
        engloc = localeInfo[i].engineLocale;
        break;
      }
    }

    return (engloc);
  }

  public String getEncodingFromLocale(String loc) 
  {
    String enc = defaultEncoding;

    for (int i = 0; i < localeQuantity; i++) 
    {
      if (loc.compareTo(localeInfo[i].locale) == 0) 
      {
        enc = localeInfo[i].encoding;
        break;
      }
    }

    return (enc);
  }

  public String getDisplayLabelFromLocale(String loc) 
  {
    String disp = defaultDisplayLabel;

    for (int i = 0; i < localeQuantity; i++) 
    {
      if (loc.compareTo(localeInfo[i].locale) == 0) 
      {
        disp = localeInfo[i].displayLabel;
        break;
      }
    }

    return (disp);
  }

  public String getCodePageFromLocale(String loc) 
  {
    String codePage = defaultCodePage;

    for (int i = 0; i < localeQuantity; i++) 
    {
      if (loc.compareTo(localeInfo[i].locale) == 0) 
      {
        codePage = localeInfo[i].codePage;
        break;
      }
    }

    return (codePage);
  }

  /**
   * Same matching as above, and no match gives defaultLocale.
   */
  public String getLocaleFromDisplayLabel(String disp) 
  {
    String loc = defaultLocale;

    for (int i = 0; i < localeQuantity; i++) 
    {
      if (disp.compareTo(localeInfo[i].displayLabel) == 0) 
      {
        loc = localeInfo[i].locale;
        break;
      }
    }

    return (loc);
  }

  public String getLocaleFromEngineLocale(String engloc) 
  {
    String loc = defaultLocale;

    for (int i = 0; i < localeQuantity; i++) 
    {
      if (engloc.compareTo(localeInfo[i].engineLocale) == 0) 
      {
        loc = localeInfo[i].locale;
        break;
      }
    }

    return (loc);
  }


  /**
   * The cursor is static, so it is shared by all instances. Call resetToFirstDisplayLabel() before
   * iterating.
   */
  static private int displayLabelCount = 0;
  public String getNextDisplayLabel() 
  {
    String disp = null;

    // Returns null once every label has been returned.
    if (displayLabelCount < localeQuantity) 
      disp = localeInfo[displayLabelCount++].displayLabel;

    return (disp);
  }

  public void resetToFirstDisplayLabel() 
  {
    displayLabelCount = 0;
    return;
  }

  /**
   * There is one display label per locale entry.
   */
  public int getDisplayLabelCount() 
  {
    return (getLocaleCount());
  }


  /**
   * This cursor is static and independent of the display-label cursor.
   */
  static private int localeCount = 0;
  public String getNextLocale() 
  {
    String loc = null;

    if (localeCount < localeQuantity) 
      loc = localeInfo[localeCount++].locale;

    return (loc);
  }

  public void resetToFirstLocale() 
  {
    localeCount = 0;
    return;
  }

  public int getLocaleCount() 
  {
    return (localeQuantity);
  }

  /**
   * Maps an OS code page to an encoding. Code page 1252 is treated as the
   * default code page "0"; unknown code pages give the default encoding.
   */
  public String getEncodingfromOSCodePage(String oscodepage) 
  {
    String codePage = oscodepage;
    String encoding = null;

    // Any text containing "1252", such as "Cp1252", maps to code page "0".
    if (codePage.indexOf("1252") != -1)
      codePage = "0";
    // Comparison ignores case and runs over the whole table, and the last match wins, unlike the
    // first-match lookups above.
    for(int i=0; i<localeInfo.length; i++) 
    {
      if (codePage.equalsIgnoreCase(localeInfo[i].codePage))
        encoding = localeInfo[i].encoding;
    }
    
    // An unmatched code page gives the default encoding.
    if (encoding == null)
      encoding = getDefaultEncoding();
    
    return (encoding);
  }

  /**
   * ****************************************************
   * 
   * LocaleInfo - class to hold locale information
   * 
   ******************************************************
   */
  class LocaleInfo 
  {
    public String displayLabel;
    public String locale;
    public String encoding;
    public String engineLocale;
    public String codePage;
  }

  /**
   * *****************************************************
   *  
   * setup a place to store locale definitions
   *  
   ******************************************************
   */
  private LocaleInfo localeInfo[];
}
