package com.ibm.voicetools.engines.registry;

import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EngineLocaleListener;
import com.ibm.voicetools.engines.EnginesPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * EngineDescriptor
 * List of current tags (extracted from id attribute 
 * of 'engine' tag in plugin.xml).
 * Locales (currently: accepts tree) [hardcoded name 'locale']
 * Help mapping (currently: accepts one directly as is)
 *
 * When another id is added to the registry it should be added to this list (name, constant).
 * If a 'locale' is added it is added to this list.
 */
public class EngineDescriptor implements EngineLocaleListener 
{
    private static final String ATT_TOOLTIP = "tooltip"; //$NON-NLS-1$
    private static final String ATT_LABEL = "label"; //$NON-NLS-1$
    private static final String ATT_CLASS = "class"; //$NON-NLS-1$
    private static final String ATT_NATURE = "nature"; //$NON-NLS-1$

	private static final String ATT_HELP_PLUGIN = "plugin"; //$NON-NLS-1$
	private static final String ATT_HELP_CONTEXT = "context"; //$NON-NLS-1$
	
    private String id;
    private EngineInterface engine;
    private String label;
    private String tooltip;
    private String nature;
    private String helpPlugin;
    private String helpContext;
    private List locales = new ArrayList();

	/** Creates a new instance of EngineDescriptor */
	EngineDescriptor( IConfigurationElement element )
	{
		super();
        // The id is the class attribute taken as is, without translation, so it stays stable as
        // the registry key. Label, tooltip and nature use getAttribute, which may return
        // translated values.
        this.id = element.getAttributeAsIs( ATT_CLASS );
        // The engine is instantiated here, so building a descriptor runs plugin code. It is null
        // if the extension could not be created, so callers of getEngineImplementation must check
        // for null.
        this.engine = createEngineImplementation(element);
        this.label = element.getAttribute( ATT_LABEL );
        this.tooltip = element.getAttribute( ATT_TOOLTIP );
        this.nature = element.getAttribute( ATT_NATURE );
	}
	
	/**
	 * @return String id of engine (id key to registry)
	 */
	public String getId() { return this.id; }
	
   /**
	 * createEngineImplementation
	 * cast reference to a EngineInterface.
	 *
	 * @return EngineInterface or null if it could not be created
	 */
	private EngineInterface createEngineImplementation( IConfigurationElement element )
	{
      EngineInterface ei = null;
      try 
      {
         ei = (EngineInterface)element.createExecutableExtension( ATT_CLASS );
         if (ei != null)
         {
            // Registration happens inside the constructor, before label, help data and locales are
            // set. A notification arriving this early would find no locale descriptors.
            ei.addLocaleListener(this); // register locale listener with engine
         }
      }
      catch (CoreException e) 
      {
			ei = null;
      }
		
      return ei;
	}
   
	/**
	 * @return String engine label (for use in Menu, title, etc.)
	 */
	public String getLabel() { return this.label; }

	/**
	 * @return String engine tool tip (for use in hover location)
	 */
	public String getTooltip() { return this.tooltip; }

	/**
	 * @return String engine nature (for use in filter/content of Projects)
	 */
	public String getNature() { return this.nature; }

	/**
	 * @return String help contextId (for use in help system)
	 */
	public String getHelpContext() { return this.helpContext; }
    
	/**
	 * @return String help plugin (for use in help system)
	 */
	public String getHelpPlugin() { return this.helpPlugin; }

	/**
	 * @return EngineInterface implementation of the class that is 
	 * referenced by the id (for use in engine methods: askEngine, etc.)
	 */
	public EngineInterface getEngineImplementation() { return this.engine; }

	/**
	 * @return boolean hasUI If the engine has a label it is associated with a UI engine
	 */
	public boolean hasUI() 
    { 
        String label = getLabel();
        // An empty label counts the same as no label, so the engine has no UI.
        return (label != null && label.length() > 0);
    }

	/**
	 * @return boolean hasNature If the engine has a nature it is associated with a Nature
	 */
	public boolean hasNature() 
    { 
        String nature = getNature();
        return (nature != null && nature.length() > 0);
    }
    
    /**
     * localeChanged
     *  Notify listeners that the Locale has been changed. Implementation of interface.
     * EngineDescriptor is a listener to EngineInterface(s) so it can map the
     * Locale to the region specific engineLocaleId (eg. id="fr_FR" engineLocaleId="fr_FB").
     * It can also get the display label without watching the locale.
     */
    public void localeChanged(  Locale locale )
    {
        // The first argument is the Java form, e.g. "fr_FR". The second is null when this engine
        // lists no matching locale.
        EnginesPlugin.engineLocaleChanged(this, locale.toString(), 
            getEngineLocaleFromLocale( locale ) );
    }
    
    /**
     * getEngineLocaleFromLocale
     * Find the LocalDescriptor for the passed in 'locale' and return its 
     * engineLocaleId.
     * @return String engineLocaleId or null if the locale is not found.
     */
    public String getEngineLocaleFromLocale( Locale locale )
    {
        String engineLocaleId = null;
        LocaleDescriptor[] descriptors = getLocaleDescriptors();
        for (int i = 0; i < descriptors.length; i++) 
        {
            // Locale.equals needs language, country and variant to all match, so "fr" never
            // matches "fr_FR". The first matching descriptor wins.
            if (descriptors[i].getLocale().equals(locale))
                return descriptors[i].getEngineLocaleId();
        }
        return engineLocaleId;
    }
	/* package */
	void setHelpData( IConfigurationElement element )
	{
		// The reader calls this only for the first help child. Without one, both help fields stay
		// null.
		this.helpPlugin = element.getAttribute( ATT_HELP_PLUGIN );
		this.helpContext = element.getAttribute( ATT_HELP_CONTEXT );
	}
	
    /**
     * getLocaleDescriptors
     * An Engine can support Locales.
     * This is a list of LocaleDescriptors for each Locale.
     * This list is set when the EngineRegistry is loaded.
     * @return LocaleDescriptor[]
     * @see LocaleDescriptor
     */
    public LocaleDescriptor[] getLocaleDescriptors()
    {                    
        // A new array is built on every call, so changing it does not change the stored list.
        // Loops that call this repeatedly pay for a copy each time.
        LocaleDescriptor[] locales = (LocaleDescriptor[])this.locales.toArray(new LocaleDescriptor[0]);
        return locales;
    }
    
    /**
     * addLocale
     * Called by the Engine Registry Reader to add a LocaleDescriptor to
     * this list.
     */
    void addLocale(LocaleDescriptor descriptor)
    {                
        locales.add(descriptor);
    }
    
    /**
     * getLocales
     * An Engine can support Locales.
     * This is a list of Locales supported by this engine.
     * This list is set when the EngineRegistry is loaded.
     */
    public Locale[] getLocales()
    {                    
        List list = new ArrayList();
        Iterator iter = locales.iterator();
        while (iter.hasNext())
           list.add(((LocaleDescriptor)iter.next()).getLocale());
        
        // The order matches getLocaleDescriptors, so index i in both arrays refers to the same
        // descriptor.
        Locale[] locales = (Locale[])list.toArray(new Locale[0]);
        return locales;
    }    

}
