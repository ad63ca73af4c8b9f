/*
 * Looks up a design viewer factory contributed to an extension point and caches it in a static
 * field shared by every reader instance. getRegisteredDesignViewerFactory scans the registry only
 * while that cache is null, and _readElement turns each matching element into a factory.
 * Subclasses can override the two id methods to read a different plugin's extension point.
 */
package com.ibm.voicetools.sed.editor;

import com.ibm.sed.editor.IDesignViewerFactory;
import com.ibm.sed.exceptions.SourceEditingRuntimeException;
import com.ibm.sed.view.util.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.osgi.framework.Bundle;
import org.eclipse.core.runtime.Platform;

public class VoiceEditorPluginRegistryReader {

	private static final String copyright = "(c) Copyright Example Corporation 2001,2002,2003.";

	/*
	 * Plugin and extension point ids used to look up the design viewer
	 * factory
	 */
	protected final String PLUGIN_ID = "com.ibm.voicetools.sed.editor";

	protected final String EXTENSION_POINT_ID = "designViewerFactory";
	protected final String TAG_NAME = "designViewerFactory";

	protected final String ATT_CLASS = "class";
	protected final String CONTRIBUTOR_CLASS = "contributorClass";
	/**
	 * designViewerFactory object, get the builder class, instantiate and save
	 * off
	 */
	protected static IDesignViewerFactory registeredDesignFactory = null;

	protected void _readElement(IConfigurationElement element) {
		if (element.getName().equals(TAG_NAME)) {
			// Once a factory is cached, later elements are skipped, so the first element that
			// loads wins.
			if (registeredDesignFactory == null) {
				String contributorClassName = null;
				contributorClassName = element.getAttribute(ATT_CLASS);
				if (contributorClassName != null) {
					Object contributorClass = null;
					Bundle plugin = null;
					plugin = Platform.getBundle(element.getContributor().getName());
					try {
						// This instance is used only to find the declaring plugin's class loader;
						// the factory itself is a second instance created below.
						contributorClass = element.createExecutableExtension(ATT_CLASS);
					}
					catch (CoreException e) {
						String message = "could not find plugin: " + plugin;
						Logger.log(message, e);
						// A failed element is logged and skipped, and the loop still tries the
						// remaining elements.
						contributorClass = null;
					}
					if (contributorClass != null) {
						try {
							// load with the declaring plugin's class loader
							ClassLoader cl = contributorClass.getClass().getClassLoader();
							// A null loader means the bootstrap loader, so Class.forName is used
							// instead.
							Class c = cl != null ? cl.loadClass(contributorClassName) : Class.forName(contributorClassName);
							registeredDesignFactory = (IDesignViewerFactory) c.newInstance();
						}
						catch (ClassNotFoundException e) {
							// Load failures are rethrown unchecked, which stops the registry scan.
							throw new SourceEditingRuntimeException(e);
						}
						catch (InstantiationException e) {
							throw new SourceEditingRuntimeException(e);
						}
						catch (IllegalAccessException e) {
							throw new SourceEditingRuntimeException(e);
						}
					}
				}
			}
		}
	}

	protected void _readRegistry() {
		// If the extension point does not exist, nothing is read and the cache stays null.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(editorUniqueGetPluginID(), editorUniqueGetExtensionPointID());
		if (extensionPoint != null) {
			IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
			for (int i = 0; i < elements.length; i++) {
				_readElement(elements[i]);
			}
		}

	}

	public IDesignViewerFactory getRegisteredDesignViewerFactory() {
		// With no factory registered, the cache stays null, so every call scans the registry
		// again.
		if (registeredDesignFactory == null) {
			_readRegistry();
		}
		return registeredDesignFactory;
	}

	/**
	 * Override this method to return a unique editor plugin id.
	 */
	protected String editorUniqueGetPluginID() {
		return PLUGIN_ID;
	}

	/**
	 * Override this method to return a unique extension point id.
	 */
	protected String editorUniqueGetExtensionPointID() {
		return EXTENSION_POINT_ID;
	}

}
