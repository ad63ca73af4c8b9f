/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.registry.embedded;

import com.ibm.sed.edit.registry.AdapterFactoryRegistry;
import com.ibm.sed.edit.registry.AdapterFactoryRegistryImpl;

/** The embedded adapter factory providers: extension point com.ibm.sed.editor.embeddedAdapterFactoryProvider. */
public class EmbeddedAdapterFactoryRegistryImpl extends AdapterFactoryRegistryImpl {
	private static EmbeddedAdapterFactoryRegistryImpl instance;

	private EmbeddedAdapterFactoryRegistryImpl() {
		super("embeddedAdapterFactoryProvider");
	}

	public static synchronized AdapterFactoryRegistry getInstance() {
		if (instance == null)
			instance = new EmbeddedAdapterFactoryRegistryImpl();
		return instance;
	}
}
