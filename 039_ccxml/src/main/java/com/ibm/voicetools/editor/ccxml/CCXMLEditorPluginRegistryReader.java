package com.ibm.voicetools.editor.ccxml;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Reads Extension Point configuration element.
 * 
 */
class CCXMLEditorPluginRegistryReader {
	protected final String PLUGIN_ID	= "com.ibm.voicetools.editor.ccxml";
	protected final String EXTENSION_POINT_ID	= "designViewerFactory";
	protected final String TAG_NAME	= "designViewerFactory";
	
	protected final String ATT_CLASS	= "class";
	protected final String CONTRIBUTOR_CLASS	= "contributorClass";

/**
 * constructor.
 */
public CCXMLEditorPluginRegistryReader() {
}
/**
 * Handles all configuration elements whose name is "designViewerFactory".
 * Nothing is done with them yet.
 * @param element
 */
protected void _readElement(IConfigurationElement element) {
	String name = element.getName();
	// Elements with any other name are ignored. Matching elements are not processed further yet
	// either.
	if (!name.equals(TAG_NAME)) {
		return;
	}
}
/**
 * Reads the configuration elements of the design viewer factory extension point.
 */
protected void _readRegistry() {
	
	// Null when no such extension point is declared for this plugin id, and then nothing is read.
	IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
	
	if (extensionPoint != null) {
		IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
		for (int i = 0; i < elements.length; i++) {
			_readElement(elements[i]);
		}
	}
}
}
