/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content.impl;

import com.ibm.sed.content.ContentTypeHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Adapter factories that plug-ins contribute to a content type: extension point
 * com.ibm.sed.model.adaptOnCreateFactory, element "AdapterFactoryDescription" (class, contentTypeId).
 */
public class PluginContributedFactoryReader {
	private static PluginContributedFactoryReader instance;

	public static synchronized PluginContributedFactoryReader getInstance() {
		if (instance == null)
			instance = new PluginContributedFactoryReader();
		return instance;
	}

	public List getFactories(ContentTypeHandler handler) {
		List result = new ArrayList();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.sed.model", "adaptOnCreateFactory");
		for (int i = 0; i < elements.length; i++) {
			if (!handler.getId().equals(elements[i].getAttribute("contentTypeId")))
				continue;
			try {
				result.add(elements[i].createExecutableExtension("class"));
			} catch (CoreException e) {
				com.ibm.sed.model.Logger.log(e);
			}
		}
		return result;
	}
}
