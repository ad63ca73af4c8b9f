package com.ibm.voicetools.engines.registry;

import java.util.Locale;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * LocaleDescriptor
 * Describes one 'locale' element of an engine in plugin.xml:
 * locale id, engine locale id, label, code page and encoding.
 */
public class LocaleDescriptor 
{
    public static final String DEFAULT_ENCODING = "iso-8859-1";
    public static final int DEFAULT_CODEPAGE = 0;
    

    private static final String ATT_ID = "id";
    private static final String ATT_ENGINEID = "engineLocaleId";
    private static final String ATT_LABEL = "label";
    private static final String ATT_CODEPAGE = "codePage";
    private static final String ATT_ENCODING = "encoding";

    private String engineLocaleId;
    private String label;
    private int codePage;
    private String encoding;
    private Locale locale;
    

	/** Creates a new instance of LocaleDescriptor */
	LocaleDescriptor( IConfigurationElement element ) throws IllegalArgumentException
	{
		super();
        // id must be specified as 5 code locale
        String id = element.getAttribute(ATT_ID);
        if (id == null) 
            throw new IllegalArgumentException("Missing id. Must be a 5 character locale code");
        
        // Only the "ll_CC" shape is checked, e.g. "fr_FR". The characters themselves are not
        // checked to be letters.
        if ( (id.length() != 5) || (id.indexOf('_') != 2) )
            throw new IllegalArgumentException("locale id must be a valid 5 character locale code: " + id);                
        
        // The Locale constructor lowercases the language and uppercases the country, so "FR_fr"
        // becomes fr_FR. getId returns this normalized form, not the raw attribute.
        this.locale = new Locale(id.substring(0,2), id.substring(3));
        if (locale == null)
            throw new IllegalArgumentException("id is not a valid locale: " + id);
        
        this.label = element.getAttribute(ATT_LABEL);
        // A missing codePage gives 0. A non-numeric one throws, and the reader then skips the
        // whole locale.
        String ids = element.getAttribute(ATT_CODEPAGE);
        if (ids == null) 
            this.codePage = DEFAULT_CODEPAGE;
        else
        {
            try
            {
                this.codePage = Integer.parseInt(ids);
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Not a valid code page number: " + ids);
            }
        }
        this.encoding = element.getAttribute(ATT_ENCODING);
        if (this.encoding == null) 
            this.encoding = DEFAULT_ENCODING;
        
        this.engineLocaleId = element.getAttribute(ATT_ENGINEID);
        // Without an engineLocaleId the Java form is used, e.g. "fr_FR".
        if (this.engineLocaleId == null) 
            this.engineLocaleId = locale.toString();
	}
	
   /**
    * getCodePage
    * The code page number for this locale.
    */
   public int getCodePage()
   {
       return codePage;
   }
    
   /**
    * getEncoding
    * The character encoding for this locale.
    */
   public String getEncoding()
   {
       return encoding;
   }
    
   /**
    * getEngineLocaleId
    * The engine's name for language locale.
    */
   public String getEngineLocaleId()
   {
       return engineLocaleId;
   }
    
	/**
	 * @return String id of locale
	 */
	public String getId() { return locale.toString(); }

	/**
	 * @return String label of locale
	 */
	public String getLabel() { return label; }
    
	/**
	 * @return Locale of this descriptor
	 */
	public Locale getLocale() { return locale; }
    
	/**
	 * getDisplayName(Locale)
     * If the label is defined then return it else
     * return the Locale displayName.
	 */
	public String getDisplayName( Locale locale ) 
    { 
        // A defined label is returned unchanged whatever locale is passed. The argument only
        // affects the fallback display name.
        if (label != null)
            return label;
        else
            return this.locale.getDisplayName(locale);
    }
    
}
