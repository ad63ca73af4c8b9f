package com.ibm.voicetools.engines.registry;

import com.ibm.voicetools.engines.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * EngineRegistryReader
 * Reads the registry extension point for engines and creates
 * a EngineDescriptor[] to give a reference to the complied and 
 * executable instance in the plugin jar.
 *
 */
public class EngineRegistryReader 
{
	
	private static final String EXTENSIONPOINT = "com.ibm.voicetools.engines.engineinterface"; //$NON-NLS-1$
	private static final String TAG_ENGINE = "engine"; //$NON-NLS-1$
	private static final String TAG_HELP = "help"; //$NON-NLS-1$
    private static final String TAG_LOCALES = "locales"; //$NON-NLS-1$
    private static final String TAG_LOCALE = "locale"; //$NON-NLS-1$
	
	/**
	 * Built on the first call and reused afterwards. Extensions added later are not picked up.
	 */
	private static EngineDescriptor[] engines = null;
	
	public static synchronized EngineDescriptor[] getEngines()
	{
		if (engines == null)
		{
			// Collect all the extensions
			List map = new ArrayList();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint point = registry.getExtensionPoint( EXTENSIONPOINT );
			IExtension[] extensions = point.getExtensions();
			for (int j = 0; j < extensions.length; j++ )
			{
				IExtension extension = extensions[j];
				IConfigurationElement[] elements = extension.getConfigurationElements();
				for (int i = 0; i < elements.length; i++) 
				{
					// Only "engine" elements become descriptors; any other element is ignored.
					if ( elements[i].getName().equals( TAG_ENGINE ) )
					{
						// The descriptor, and with it the engine instance, exists before its help
						// data and locales are attached.
						EngineDescriptor descriptor = new EngineDescriptor( elements[i] );
						map.add( descriptor );
						
						IConfigurationElement[] children = 
							elements[i].getChildren( TAG_HELP );
						// Only the first help child is used; any further ones are ignored.
						if ( children.length > 0 )
						{
							IConfigurationElement childConfigElement = children[0];
							descriptor.setHelpData( childConfigElement );
						}
                        // Also check for localizations supported by the engine
                        children = elements[i].getChildren(TAG_LOCALES);
                        if ( children.length > 0 )
                        {
                            // only the first locales element is used
                            IConfigurationElement childConfigElement = children[0];
                            addLocales(descriptor, childConfigElement);
                        }
					}
				}
			}
			
			// The array order follows extension order, then element order within each extension.
			engines = new EngineDescriptor[ map.size() ];
			engines = (EngineDescriptor[]) map.toArray( engines );
		}
		return engines;
	}
	
    /**
     * addLocales
     * For this EngineDecriptor add all the locales
     * to it.  ( Build a list.)
     */
    private static void addLocales(EngineDescriptor descriptor,
                        IConfigurationElement element)
    {
        IConfigurationElement[] children = null;
        children = element.getChildren( TAG_LOCALE );
        for (int i = 0; i < children.length; i++) 
        {
            try {
                // A bad locale entry is logged and skipped, so the engine keeps its other locales.
                // List order follows the XML, and the first valid entry becomes the default in
                // RegistryEngineLocale.
                descriptor.addLocale(new LocaleDescriptor(children[i]));
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            }
        }
    }
}
