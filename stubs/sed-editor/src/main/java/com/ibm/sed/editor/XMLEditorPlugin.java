/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import com.ibm.sed.edit.registry.AdapterFactoryRegistry;
import com.ibm.sed.edit.registry.AdapterFactoryRegistryImpl;
import com.ibm.sed.edit.registry.embedded.EmbeddedAdapterFactoryRegistryImpl;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/** The editor plug-in (com.ibm.sed.editor): holds the adapter factory registries. */
public class XMLEditorPlugin extends AbstractUIPlugin {
	private static XMLEditorPlugin instance;

	public XMLEditorPlugin() {
		instance = this;
	}

	public static XMLEditorPlugin getInstance() {
		return instance;
	}

	public static XMLEditorPlugin getDefault() {
		return instance;
	}

	public AdapterFactoryRegistry getAdapterFactoryRegistry() {
		return AdapterFactoryRegistryImpl.getInstance();
	}

	public AdapterFactoryRegistry getEmbeddedAdapterFactoryRegistry() {
		return EmbeddedAdapterFactoryRegistryImpl.getInstance();
	}
}
