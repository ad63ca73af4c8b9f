package com.ibm.wpstools.portletlogviewer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The portlet log viewer plug-in: its shared instance, its strings and its preference store (the
 * remote server settings).
 */
public class PortletLogViewerPlugin extends AbstractUIPlugin {

	private static PortletLogViewerPlugin plugin;

	private ResourceBundle resourceBundle;

	public PortletLogViewerPlugin() {
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.wpstools.portletlogviewer.PortletLogViewerPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	public static PortletLogViewerPlugin getDefault() {
		return plugin;
	}

	/** The string of the plug-in's resource bundle, or the key when there is none. */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault().resourceBundle;
		try {
			return bundle != null ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
