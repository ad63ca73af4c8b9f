/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.registry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The adapter factory providers contributed to the extension point com.ibm.sed.editor.adapterFactoryRegistry
 * (element "provider", attribute "class").
 */
public class AdapterFactoryRegistryImpl implements AdapterFactoryRegistry {
	private static AdapterFactoryRegistryImpl instance;
	private final String point;
	private List providers;

	protected AdapterFactoryRegistryImpl(String point) {
		this.point = point;
	}

	public static synchronized AdapterFactoryRegistry getInstance() {
		if (instance == null)
			instance = new AdapterFactoryRegistryImpl("adapterFactoryRegistry");
		return instance;
	}

	public synchronized Iterator getAdapterFactories() {
		if (providers == null) {
			providers = new ArrayList();
			IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.sed.editor", point);
			for (int i = 0; i < elements.length; i++) {
				try {
					providers.add(elements[i].createExecutableExtension("class"));
				} catch (CoreException e) {
					com.ibm.sed.editor.Logger.log(e);
				}
			}
		}
		return providers.iterator();
	}
}
