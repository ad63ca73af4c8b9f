package com.ibm.voicetools.conversion.audio;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** 
 * The main plugin class to be used in the desktop.
 */
public class AudioConversionPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static AudioConversionPlugin plugin;
	
	/**
	 * The constructor.
	 */
	public AudioConversionPlugin() {
		super();
		// Each construction replaces the shared instance; getDefault returns null until the
		// platform has created the plugin.
		plugin = this;
	}

	//Returns the shared instance.
	public static AudioConversionPlugin getDefault() {
		return plugin;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
}
