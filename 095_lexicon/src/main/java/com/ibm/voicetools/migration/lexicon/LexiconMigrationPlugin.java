/*
 * Eclipse UI plugin that keeps a static reference to its own instance for getDefault and exposes
 * the workspace through ResourcesPlugin.
 */
package com.ibm.voicetools.migration.lexicon;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LexiconMigrationPlugin extends AbstractUIPlugin {
	private static LexiconMigrationPlugin plugin;
	
	public LexiconMigrationPlugin(){
		// Later constructions overwrite this reference; before any construction, getDefault
		// returns null.
		plugin = this;
	}
	
	public static LexiconMigrationPlugin getDefault(){
		return plugin;
	}
	
	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
}
