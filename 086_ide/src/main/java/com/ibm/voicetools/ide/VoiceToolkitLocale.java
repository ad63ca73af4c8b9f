/*
 * Builds a per-instance table of supported locales from a resource bundle. The row count is read
 * from "VoiceToolkitPreferencePage.LocaleQuantity", and each row i from keys such as
 * "VoiceToolkitPreferencePage.Locale2.Label". Missing keys or a null bundle fall back to static
 * defaults derived from the JVM locale. The lookup methods scan the table for an exact match and
 * return a default otherwise. The two iteration cursors are static, so they are shared by all
 * instances.
 */
package com.ibm.voicetools.ide;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class VoiceToolkitLocale
{
  private ResourceBundle resourceBundle = null;
  private static String resourceCommonPrefix = "VoiceToolkitPreferencePage";
  private static String resourceQuantity =  resourceCommonPrefix + ".LocaleQuantity";
  private static String resourcePrefix = resourceCommonPrefix + ".Locale";
  private static String resourceDisplayLabel = ".Label";
  private static String resourceEncoding = ".Encoding";
  private static String resourceEngineLocale = ".EngineLocale";
  private static String resourceLocale = ".Locale";
  private static String resourceCodePage = ".CodePage";
  private static String defaultLocale= Locale.getDefault().toString();
  private static String defaultDisplayLabel = Locale.getDefault().getDisplayName(Locale.getDefault());
  private static String defaultEncoding = "iso-8859-1";
  private static String defaultEngineLocale = "en_US";
  private static String defaultCodePage = "0";
  private int localeQuantity = 0;

  private LocaleInfo[] localeInfo;

  private static int displayLabelCount;
  private static int localeCount;
  
  static {
    // When the JVM locale is not en_US, the defaults come from the plugin's shared instance. The
    // right-hand sides are evaluated before assignment, so an unmatched locale such as "de_DE"
    // keeps "iso-8859-1", "en_US" and "0".
    if (!defaultLocale.equals("en_US")){
       VoiceToolkitLocale vtl = VoiceToolkitPlugin.getVoiceToolkitLocale();
       defaultEncoding=vtl.getEncodingFromLocale(defaultLocale);
       defaultEngineLocale=vtl.getEngineLocaleFromLocale(defaultLocale);
       defaultCodePage=vtl.getCodePageFromLocale(defaultLocale);
    }
    displayLabelCount = 0;
    localeCount = 0;
  }

  /**
   * A missing key, a non-numeric value or a null bundle gives 1, so the table still holds one row
   * built from defaults; a stored "0" gives an empty table.
   */
  private int getResourceQuantity()
  {
    String key = resourceQuantity;
    try
    {
      String i = resourceBundle.getString(key);
      return new Integer(i).intValue();
    }
    catch (NumberFormatException e)
    {
      return 1;
    }
    catch (MissingResourceException e)
    {
      return 1;
    }
    catch (NullPointerException e)
    {
      return 1;
    }
  }

  private  String getResourceDisplayLabel(int i)
  {
    // For example, i = 2 gives "VoiceToolkitPreferencePage.Locale2.Label". Catching
    // NullPointerException covers a null bundle.
    String key = new String(resourcePrefix + i + resourceDisplayLabel);
    try
    {
      return resourceBundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return defaultDisplayLabel;
    }
    catch (NullPointerException e)
    {
      return defaultDisplayLabel;
    }
  }

  private  String getResourceLocale(int i)
  {
    String key = new String(resourcePrefix + i + resourceLocale);
    try
    {
      return resourceBundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return defaultLocale;
    }
    catch (NullPointerException e)
    {
      return defaultLocale;
    }
  }

  private  String getResourceEngineLocale(int i)
  {
    String key = new String(resourcePrefix + i + resourceEngineLocale);
    try
    {
      return resourceBundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return defaultEngineLocale;
    }
    catch (NullPointerException e)
    {
      return defaultEngineLocale;
    }
  }

  private  String getResourceEncoding(int i)
  {
    String key = new String(resourcePrefix + i + resourceEncoding);
    try
    {
      return resourceBundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return defaultEncoding;
    }
    catch (NullPointerException e)
    {
      return defaultEncoding;
    }
  }

  private  String getResourceCodePage(int i)
  {
    String key = new String(resourcePrefix + i + resourceCodePage);
    try
    {
      return resourceBundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      return defaultCodePage;
    }
    catch (NullPointerException e)
    {
      return defaultCodePage;
    }
  }

  public String getDefaultDisplayLabel()
  {
    return defaultDisplayLabel;
  }

  public String getDefaultLocale()
  {
    return defaultLocale;
  }

  public String getDefaultEngineLocale()
  {
    return defaultEngineLocale;
  }

  public String getDefaultEncoding()
  {
    return defaultEncoding;
  }

  public String getDefaultCodePage()
  {
    return defaultCodePage;
  }

  
  public VoiceToolkitLocale()
  {
    this(VoiceToolkitPlugin.getResourceBundle());

  }

  /**
   * Each row takes every field from the bundle, or the matching default when that key is missing.
   */
  public VoiceToolkitLocale(ResourceBundle pResourceBundle)
  {
    this.resourceBundle = pResourceBundle;

    localeQuantity = getResourceQuantity();
    // localeInfo, like localeQuantity, belongs to each instance, so each builds its own table.
    localeInfo = new LocaleInfo[localeQuantity];
    for (int i = 0; i < localeQuantity; i++)
    {
      localeInfo[i] = new LocaleInfo();
      localeInfo[i].displayLabel = getResourceDisplayLabel(i);
      localeInfo[i].locale = getResourceLocale(i);
      localeInfo[i].engineLocale = getResourceEngineLocale(i);
      localeInfo[i].encoding = getResourceEncoding(i);
      localeInfo[i].codePage = getResourceCodePage(i);
    }
  }

  /**
   * Joins the locales in table order, for example "en_US,de_DE", and returns an empty string when
   * the table is empty.
   */
  public String getSupportedLanguageString()
  {
    String ret = new String();
    for (int i = 0; i < localeQuantity; i++)
    {
      if (i == 0)
      {
        ret += localeInfo[i].locale;
      }
      else
      {
        ret += ("," + localeInfo[i].locale);
      }
    }
    return ret;
  }

  /**
   * The first row whose locale equals the argument exactly, case included, wins; the argument must
   * not be null. The other lookups below follow the same pattern.
   */
  public  String getEngineLocaleFromLocale(String locale)
  {
    String ret = defaultEngineLocale;

    for (int i = 0; i < localeQuantity; i++)
    {
      if (locale.compareTo(localeInfo[i].locale) == 0)
      {
        ret = localeInfo[i].engineLocale;
        break;
      }
    }
    return ret;

  }

  public  String getEncodingFromLocale(String locale)
  {
    String ret = defaultEncoding;

    for (int i = 0; i < localeQuantity; i++)
    {
      if (locale.compareTo(localeInfo[i].locale) == 0)
      {
        ret = localeInfo[i].encoding;
        break;
      }
    }
    return ret;

  }

  public  String getDisplayLabelFromLocale(String locale)
  {
    String ret = defaultDisplayLabel;

    for (int i = 0; i < localeQuantity; i++)
    {
      if (locale.compareTo(localeInfo[i].locale) == 0)
      {
        ret = localeInfo[i].displayLabel;
        break;
      }
    }
    return ret;

  }

  public  String getCodePageFromLocale(String locale)
  {
    String ret = defaultCodePage;

    for (int i = 0; i < localeQuantity; i++)
    {
      if (locale.compareTo(localeInfo[i].locale) == 0)
      {
        ret = localeInfo[i].codePage;
        break;
      }
    }
    return ret;

  }

  public String getLocaleFromDisplayLabel(String displayLabel)
  {
    String ret = defaultLocale;

    for (int i = 0; i < localeQuantity; i++)
    {
      if (displayLabel.compareTo(localeInfo[i].displayLabel) == 0)
      {
        ret = localeInfo[i].locale;
        break;
      }
    }
    return ret;
  }

  public String getLocaleFromEngineLocale(String engineLocale)
  {
    String ret = defaultLocale;

    for (int i = 0; i < localeQuantity; i++)
    {
      if (engineLocale.compareTo(localeInfo[i].engineLocale) == 0)
      {
        ret = localeInfo[i].locale;
        break;
      }
    }
    return ret;
  }

  /**
   * The cursor is static, so iterating through one instance advances it for all of them. It
   * returns null past the end until resetToFirstDisplayLabel is called. getNextLocale keeps a
   * separate cursor.
   */
  public String getNextDisplayLabel()
  {
    String ret = null;

    if (displayLabelCount < localeQuantity)
    {
      ret = localeInfo[displayLabelCount++].displayLabel;
    }
    return ret;
  }

  public  void resetToFirstDisplayLabel()
  {
    displayLabelCount = 0;
  }

  /**
   * Returns the table size, not the cursor position.
   */
  public int getDisplayLabelCount()
  {
    return getLocaleCount();
  }
  
  public  String getNextLocale()
  {
    String ret = null;

    if (localeCount < localeQuantity)
    {
      ret = localeInfo[localeCount++].locale;
    }
    return ret;
  }
  
  public void resetToFirstLocale()
  {
    localeCount = 0;
  }
  
  public int getLocaleCount()
  {
    return localeQuantity;
  }
  
  /**
   * One row of the table, holding the values read for a single bundle index.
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
   * Any code page that contains "1252", such as "Cp1252", is treated as "0" and then compared
   * case-insensitively. Unlike the other lookups there is no break, so the last matching row wins.
   * If no row matches, the default encoding is returned.
   */
  public String getEncodingfromOSCodePage(String codePage) {
    String encoding = null;
    if (codePage.indexOf("1252") != -1) {
      codePage = "0";
    }
    for (int i = 0; i < localeInfo.length; i++) {
      if (codePage.equalsIgnoreCase(localeInfo[i].codePage)){
        encoding = localeInfo[i].encoding;
      }
    }
    if (encoding == null) {
      encoding = getDefaultEncoding();
    }
    return encoding;
  }
}
