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

public class EnginesPlugin extends AbstractUIPlugin {
    
    // The metadata element id which contains doc info specific
    //   for this metadata element (from plugin.xml)
    //   + "/" + docId (from .jsdoc)
    //   + "/" (optional)
    //   + hrefString (from .jsdoc)
    public static final String PREF_SELECTED_ENGINE = "engines.current";
    /**
     * This resolves to the plugin id with ".doc" appended.
     */
    public static final String DOC_ROOT = "com.ibm.voicetools.engines"+
        ".doc";
 
	//The shared instance.
	private static EnginesPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
/**
 * The constructor.
 */
public EnginesPlugin() {
	super();
	// Set before the bundle loads so getDefault works from here on; a missing bundle leaves
	// resourceBundle null.
	plugin = this;
	
	try {
		resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.engines.EnginesPluginResources");
	} catch (MissingResourceException x) {
		resourceBundle = null;
	}
}
/**
 * The <code>getEngineImplementation( int index )</code> method returns the implementation for
 * the EngineDescriptor, an implementation of the IEngine interfaces, at the specified index.
 *
 * @param index int Specifies the index of EngineDescriptor from which to obtain the engine
 *      implementation.
 *
 * @return Object Returns the engine implementation for the EngineDescriptor.
 */
public Object getEngineImplementation(int index) {
	// Get the array of EngineDescriptor objects describing each engine available.
	EngineDescriptor[] engines = EngineRegistryReader.getEngines();
	// Returns the engine implementation from the EngineDescriptor corresponding to the
	//   specified index .
	return engines[index].getEngineImplementation();
}
/**
 * The <code>getEngineDescriptorWithId( String eid )</code> method returns the descriptor
 * of the speech engine with the specified id
 * @param eid	The plugin id of the desired engine
 * @return 	the desired engine descriptor
 */
public static EngineDescriptor getEngineDescriptorWithId( String eid )
{
	// Ids are compared exactly, and null comes back when no registered engine has this id.
	EngineDescriptor engines [] = EngineRegistryReader.getEngines();
	for ( int i = 0 ; i < engines.length ; i++ )
		if ( engines[i].getId().equals( eid ) )
			return engines[i];
	// no matching engine was found. perhaps an NL engine
	// was included in the user preferences, but it is not
	// in the system.
	return null;
}
/**
 * The <code>getEngineImplementation( IProject project )</code> method returns the
 * implementation for the right speech engine for the specified project
 *
 * @param project IProject The project for which to determine the engine's implementation.
 *
 * @return Object Returns the engine implementation for the proper EngineDescriptor.
 */
public Object getEngineImplementation(IProject project) {
	// Obtain the selected engine from the engine preferences page.
	EngineDescriptor engine = getSelectedEngine();
	
	// The selected engine preference wins. The project's nature is consulted only when none is
	// selected, and the first engine whose nature the project has is used.
	try {
		// Check if the selected engine is not set.
		if (engine == null)
		{
			// Get the array of EngineDescriptor objects describing each engine available.
			EngineDescriptor[] engines = EngineRegistryReader.getEngines();
			
			// Look for the EngineDescriptor used for the specified project.
			for (int i = 0; i < engines.length; i++) {
				// Check if the EngineDescriptor has a natureID and it matches the
				//   given project.
				if (engines[i].hasNature() &&
					project != null &&
					project.hasNature(engines[i].getNature())) {
					// Set the EngineDescriptor to the proper descriptor
					engine = engines[i];
					break;
				}
			}
		}
	}
	
	catch (CoreException ce) {
		// A nature lookup failure is logged and ends the search before any engine is chosen, so
		// null is returned.
		Logger.logException("Could not find engine for " + project,
							ce);
	}
	
	// Return the engine's engine implementation.
	return ((engine!=null)?engine.getEngineImplementation():null);
}
public Object getEngineImplementation(IResource resource) {
	// The resource must not be null; its project decides the engine.
	return getEngineImplementation(resource.getProject());
}
public Object getEngineImplementation(String nature) {
// check the preference for the selected engine
// only check the nature otherwise
	EngineDescriptor engine = getSelectedEngine();
	// Unlike the project lookup, this loop does not stop, so the last engine with a matching
	// nature wins.
	if (engine == null)
	{
		// Get the array of EngineDescriptor objects describing each engine available.
		EngineDescriptor[] engines = EngineRegistryReader.getEngines();
		// Look for the EngineDescriptor used for the specified nature.
		for (int i = 0; i < engines.length; i++) {
			// Check if the EngineDescriptor has a natureID and it matches the
			//   given nature.
			if ((engines[i].hasNature()) && (engines[i].getNature().equals(nature)))
			{
				// Set the EngineDescriptor to the proper descriptor
				engine = engines[i];
			}
		}
	}
	
	// Return the engine's engine implementation.
	return ((engine!=null)?engine.getEngineImplementation():null);
}
/**
 * Returns the shared instance.
 */
public static EnginesPlugin getDefault() {
	// Null until the plugin constructor has run.
	return plugin;
}
public static IWorkspace getWorkspace() {
	return ResourcesPlugin.getWorkspace();
}
/**
 * Returns the string from the plugin's resource bundle,
 * or 'key' if not found.
 */
public static String getResourceString(String key) {
	// Falls back to the key itself, so a missing entry shows the key text instead of failing.
	ResourceBundle bundle= EnginesPlugin.getDefault().getResourceBundle();
	try {
		return (bundle != null) ? bundle.getString(key) : key;
	} catch (MissingResourceException e) {
		return key;
	}
}
public ResourceBundle getResourceBundle() {
	return resourceBundle;
}
// returns the label of the selected engine from the preference page
public static String getSelectedEnginePreference()
{
	// If there is only a single engine to choose from, then - choose it.
	EngineDescriptor engines [] = EngineRegistryReader.getEngines();
	// With exactly one engine, its label is written into the preference on every call, overriding
	// any stored value.
	if ( engines.length == 1 )
	{
		EnginesPlugin.getDefault().getPreferenceStore().setValue(
				PREF_SELECTED_ENGINE, engines[0].getLabel() );
	}
	// The stored value is an engine label, not an id; getSelectedEngine matches it against
	// getLabel.
	String ret = EnginesPlugin.getDefault().getPreferenceStore().getString(
			PREF_SELECTED_ENGINE );
	return ret;
}
public static EngineDescriptor getSelectedEngine()
{
	String selectedEngineID = getSelectedEnginePreference();
	EngineDescriptor [] engines = EngineRegistryReader.getEngines();
	// No label match, including an unset preference, yields null.
	if ( selectedEngineID != null )
	{
		for ( int i = 0 ; i < engines.length ; i++ )
			if ( selectedEngineID.equals( engines[i].getLabel() ) )
			{
				return engines[i];
			}
	}
	else
		return null;// should return some error here.
	return null;
}
public static void engineLocaleChanged( EngineDescriptor engine, String oldLocale, String newLocale )
{
	EngineDescriptor selectedEngine = getSelectedEngine();

	// This is an identity comparison: only the selected descriptor object itself updates the
	// toolkit's current locale.
	if ( engine == selectedEngine )
		VoiceToolkitPlugin.setCurrentLocale( oldLocale, newLocale );
}
public static void setCurrentEngine( EngineDescriptor engine )
{
	// Stores the label, then announces the new engine's locale; the engine must be non-null and
	// have an implementation. An engine not yet initialized has no locale to announce.
	getDefault().getPreferenceStore().setValue( PREF_SELECTED_ENGINE, engine.getLabel() );

	if ( engine.getEngineImplementation().getLocale() != null )
		engine.localeChanged( engine.getEngineImplementation().getLocale() );
}
}
