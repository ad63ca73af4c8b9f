package com.ibm.voicetools.conversion.vxml;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plugin class for the ConversionPlugin
 */
public class VXMLConversionPlugin extends AbstractUIPlugin {
    
    private static VXMLConversionPlugin plugin;
    
    /**
     * Constructor for plugin
     */
    public VXMLConversionPlugin() {
        super();
        // The constructor sets the static instance, so getDefault returns null until the platform
        // has created this plug-in.
        plugin = this;
    }

    /**
     * Returns the singleton plugin instance.
     */
    public static VXMLConversionPlugin getDefault() {
        return plugin;
    }
    
    /**
     * Returns the workspace instance.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

}
