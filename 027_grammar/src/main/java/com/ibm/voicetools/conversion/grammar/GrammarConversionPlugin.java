package com.ibm.voicetools.conversion.grammar;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in class of the grammar conversion wizard. XSLProcessor runs the XSL transform with this
 * class's loader as the thread's context class loader.
 */
public class GrammarConversionPlugin extends AbstractUIPlugin {

	private static GrammarConversionPlugin plugin;

	public GrammarConversionPlugin() {
		plugin = this;
	}

	public static GrammarConversionPlugin getDefault() {
		return plugin;
	}
}
