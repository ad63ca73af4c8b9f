package com.ibm.voicetools.engines;

import com.ibm.voicetools.engines.registry.EngineDescriptor;
import com.ibm.voicetools.engines.registry.EngineRegistryReader;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Shared plugin instance. The engine is chosen by the label stored in the preference, with a
 * fallback to matching project natures.
 */
public class EnginesPlugin extends AbstractUIPlugin {

    // this preference is for the name of the selected engine
    public static final String PREF_SELECTED_ENGINE = "engines.current";
    public static final String DOC_ROOT = "com.ibm.voicetools.engines.doc";

	/**
	 * index is a position in registry order. An index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object getEngineImplementation(int index) {
		return (EngineRegistryReader.getEngines())[index].getEngineImplementation();
	}

	public static EngineDescriptor getEngineDescriptorWithId(String id) {
		EngineDescriptor [] engines = EngineRegistryReader.getEngines();
		for (int i = 0; i < engines.length; i++) {
			if (engines[i].getId().equals(id))
				return engines[i];
		}
		return null;
	}

  /**
   * Returns the currently selected engine for a particular project
   */
  public Object getEngineImplementation(IProject project) {
	// An engine selected in the preferences wins over any project nature.
	EngineDescriptor engine = getSelectedEngine();
	try
	{
		if (engine == null )
		{
		  // Loop over all engines
		  EngineDescriptor [] engines = EngineRegistryReader.getEngines();
		  for (int i = 0; i < engines.length; i++) {
			// Select engine if its nature is associated with project
			if (engines[i].hasNature() && project != null && project.hasNature(engines[i].getNature())) {
				engine = engines[i];
				break;
			}
		  }
		}
	}
	catch(CoreException ce)
	{
		Logger.logException("Could not find engine for " + project, ce);
	}

    return engine != null ? engine.getEngineImplementation() : null;
  }

  /**
   * Returns the currently selected engine for a particular resource
   */
  public Object getEngineImplementation(IResource resource) {
	// resource must not be null.
	return getEngineImplementation(resource.getProject());
  }

  /**
   * Returns the currently selected engine for a nature
   */
  public Object getEngineImplementation(String nature) {
	EngineDescriptor engine = getSelectedEngine();
	if (engine == null )
	{
		// Loop over all engines
		EngineDescriptor [] engines = EngineRegistryReader.getEngines();
		// Unlike the project lookup, this loop does not stop at a match, so the last engine with
		// that nature wins.
		for (int i = 0; i < engines.length; i++) {
			// Select engine if its nature matches the given one
			if (engines[i].hasNature() && engines[i].getNature().equals(nature)) {
				engine = engines[i];
			}
		}
	}
    return engine != null ? engine.getEngineImplementation() : null;
  }

	private static EnginesPlugin plugin;
	private ResourceBundle resourceBundle;
	/**
	 * The constructor.
	 */
	public EnginesPlugin() {
		super();
		plugin = this;
		try {
			// A missing bundle leaves resourceBundle null.
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.engines.EnginesPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static EnginesPlugin getDefault() {
		return plugin;
	}
	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = EnginesPlugin.getDefault().getResourceBundle();
		try {
			// The key itself is returned when the bundle or that key is missing.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

    /**
     * Returns the name of the Engine that is selected in the preferences page.
     */
    static public String getSelectedEnginePreference() {
        EngineDescriptor [] engines = EngineRegistryReader.getEngines();
        // With exactly one registered engine, its label is written to the preference on every
        // call, replacing any stored value.
        if (engines.length == 1) {
            // If there is only one engine, set the
            // preference as such
            EnginesPlugin.getDefault().getPreferenceStore().setValue(
                PREF_SELECTED_ENGINE, engines[0].getLabel());
        }
        return EnginesPlugin.getDefault().getPreferenceStore().getString(
            PREF_SELECTED_ENGINE);
    }

    /**
     * Returns the Descriptor of the Engine that is selected in the 
     * preferences page.
     */
    static public EngineDescriptor getSelectedEngine() {
        String preferredEngine = getSelectedEnginePreference();
        EngineDescriptor[] engines = EngineRegistryReader.getEngines();
        // Engines are matched by label, not id, so engines that share a label resolve to the first
        // in registry order.
        if (preferredEngine != null) {
            for (int i = 0; i < engines.length; i++) {
                if (preferredEngine.equals(engines[i].getLabel()))
                    return engines[i];
            }
        }
        return null;
    }
  
    // Passes a locale change on to the toolkit, but only if it comes from the selected engine
    static public void engineLocaleChanged(EngineDescriptor engine, String newCanonical, String usingId) {	
    	// This is an identity comparison. A null engine also passes when no engine is selected.
    	if (engine==EnginesPlugin.getSelectedEngine()) {
	    	VoiceToolkitPlugin.setCurrentLocale(newCanonical, usingId);
	    }    
    }	

	static public void setCurrentEngine(EngineDescriptor ed) {		
		EnginesPlugin.getDefault().getPreferenceStore().setValue(
			PREF_SELECTED_ENGINE,
			ed.getLabel());
		// The preference is written before the locale notification, so anything that reads the
		// selected engine during it already sees ed.
		ed.localeChanged( ed.getEngineImplementation().getLocale() );
	}

}
