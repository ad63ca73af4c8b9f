package com.ibm.voicetools.engines.registry;

import com.ibm.voicetools.engines.IEngineLocale;

import java.util.Locale;

/**
 * RegistryEngineLocale
 * <p>Provide information on the supported Locales/languages
 * to the EngineLocaleRegistry which merges them with the
 * other Locale/language lists.</p>
 * <p>Translations from the Locale to Window specific LANGIDs
 * and engineLocaleId values are in this list.</p>
 * <p>This is just an adaptor class to make a engine's XML defined 
 * locales look like the locales from the JNI layer.</p>
 */

public class RegistryEngineLocale implements IEngineLocale
{    
    private EngineDescriptor engine;
    /**
     * There are two independent cursors, one for display labels and one for locales. They belong
     * to this instance, so every caller sharing the instance shares the cursor.
     */
    private int labelEnumerator = 0;
    private int localeEnumerator = 0;
    
    /**
     * Create an object that implements IEngineLocale
     * but uses the registry for its information.  Locales
     * are stored in the plugin registry under 'engine'
     * tag.  Information is extracted from that list and
     * modified to conform to IEngineLocale interface.
     */
    public RegistryEngineLocale(EngineDescriptor engine)
    {        
        this.engine = engine;
    }
    
    public String getDefaultDisplayLabel()
    {
        // All defaults use index 0, so this needs at least one valid locale. With none, indexing
        // the empty array throws.
        String label = engine.getLocaleDescriptors()[0].getDisplayName(Locale.getDefault());
        return label;
    }
    
    public String getDefaultLocale()
    {
        return engine.getLocales()[0].toString();
    }
    
    public String getDefaultEngineLocale()
    {
        // First one on the list gets to be the default.
        return engine.getLocaleDescriptors()[0].getEngineLocaleId();
    }

    public String getDefaultEncoding()
    {
        // First one on the list gets to be the default.
        return engine.getLocaleDescriptors()[0].getEncoding();
    }

    public String getDefaultCodePage()
    {
        // First one on the list gets to be the default.
        return String.valueOf(engine.getLocaleDescriptors()[0].getCodePage());
    }
    
    
    /** getSupportedLanguageString
     * Compute the comma seperated string of supported locale ids.
     * The list is just the list of Locales as strings.
    */    
    public String getSupportedLanguageString()
    {
        StringBuffer sb = new StringBuffer();
        // The cursor is saved and restored so a caller part-way through getNextLocale is not
        // disturbed.
        int i = localeEnumerator;
        resetToFirstLocale();
        String label = getNextLocale();
        while (label != null)
        {
            sb.append(label);
            sb.append(",");
            label = getNextLocale();
        }
        localeEnumerator = i;
        if (sb.length() == 0)
            return "";
        // This drops the trailing comma, e.g. "fr_FR,de_DE," becomes "fr_FR,de_DE".
        return sb.toString().substring( 0, sb.length() - 1 );
    }

    private Locale getLocaleFromCode(String localeString)
    {
        // This expects "ll_CC", e.g. "de_DE" gives language "de" and country "DE". A string
        // shorter than three characters throws. The Locale constructor normalizes case before the
        // lookup.
        String language = localeString.substring(0,2);
        String country = localeString.substring(3);
        return new Locale(language, country);
    }    
    
    /**
     * getEngineLocaleFromLocale(String)
     * Find the specified locale in the Enginelocale list and
     * return the corresponding engine locale id.
     */
    public String getEngineLocaleFromLocale(String id)
    {
        return engine.getEngineLocaleFromLocale(getLocaleFromCode(id));
    }

    public String getEncodingFromLocale(String id)
    {
        LocaleDescriptor[] descriptors = engine.getLocaleDescriptors();
        for (int i = 0; i < descriptors.length; i++) 
        {
            // This is a plain string comparison with the normalized id, so "fr_fr" is not found
            // here, although getEngineLocaleFromLocale would match it.
            if (descriptors[i].getId().equals(id))
                return descriptors[i].getEncoding();
        }
        return null;
    }

    public String getDisplayLabelFromLocale(String id)
    {
        LocaleDescriptor[] descriptors = engine.getLocaleDescriptors();
        for (int i = 0; i < descriptors.length; i++) 
        {
            if (descriptors[i].getId().equals(id))
                return descriptors[i].getDisplayName(Locale.getDefault());
        }
        return null;
    }

    public String getCodePageFromLocale(String id)
    {
        LocaleDescriptor[] descriptors = engine.getLocaleDescriptors();
        for (int i = 0; i < descriptors.length; i++) 
        {
            if (descriptors[i].getId().equals(id))
                return String.valueOf(descriptors[i].getCodePage());
        }
        return null;
    }

    public String getLocaleFromDisplayLabel(String label)
    {
        LocaleDescriptor[] descriptors = engine.getLocaleDescriptors();
        for (int i = 0; i < descriptors.length; i++) 
        {
            // Without a label, the display name depends on the default locale. If two descriptors
            // share a display name, the first one wins.
            if (descriptors[i].getDisplayName(Locale.getDefault()).equals(label))
                return descriptors[i].getId();
        }
        return null;
    }

    /**
     * Enumerator access methods for iterating over the list of
     * Display names that the Locales are mapped to.
     */
    public String getNextDisplayLabel()
    {
        String label = null;
        LocaleDescriptor[] descriptors = engine.getLocaleDescriptors();
        // This returns null once past the end; resetToFirstDisplayLabel restarts the enumeration.
        // The descriptor array is copied again on each call.
        if (labelEnumerator < descriptors.length)
           label = descriptors[labelEnumerator++].getDisplayName(Locale.getDefault());
        return label;
    }
    
    public void resetToFirstDisplayLabel()
    {
        labelEnumerator = 0;
    }
    
    public int getDisplayLabelCount()
    {
        return getLocaleCount();
    }

    /** getNextLocale
     * getNextLocale is used to enumerate the list
     * of supported Locales for the engine.
     */    
    public String getNextLocale()
    {
        String id = null;
        Locale[] locales = engine.getLocales();
        // Returns null after the last locale. The index is checked against a fresh array on every
        // call.
        if (localeEnumerator < locales.length)
            id = locales[localeEnumerator++].toString();
        return id;
    }
    
    public void resetToFirstLocale()
    {
        localeEnumerator = 0;
    }
    
    public int getLocaleCount()
    {
        return engine.getLocales().length;
    }
}
