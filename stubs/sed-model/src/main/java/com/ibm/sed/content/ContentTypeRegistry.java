/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The content type handlers by id, read from the extension point com.ibm.sed.model.contentTypeHandler
 * (element "handler", attribute "class").
 */
public class ContentTypeRegistry {
	private Map handlers;

	public synchronized ContentTypeHandler getTypeFor(String id) {
		if (handlers == null) {
			handlers = new HashMap();
			IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.sed.model", "contentTypeHandler");
			for (int i = 0; i < elements.length; i++) {
				try {
					ContentTypeHandler handler = (ContentTypeHandler) elements[i].createExecutableExtension("class");
					handlers.put(handler.getId(), handler);
				} catch (CoreException e) {
					com.ibm.sed.model.Logger.log(e);
				}
			}
		}
		return (ContentTypeHandler) handlers.get(id);
	}
}
