/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.contentassist.xml;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import java.util.HashMap;
import java.util.Map;

/** Images of the editor by bundle path, loaded once from the bundle that asks. */
public class SourceEditorImageHelper {
	private final Map images = new HashMap();
	private final String bundleId;

	public SourceEditorImageHelper() {
		this("com.ibm.sed.editor");
	}

	public SourceEditorImageHelper(String bundleId) {
		this.bundleId = bundleId;
	}

	public synchronized Image getImage(String path) {
		Image image = (Image) images.get(path);
		if (image == null) {
			ImageDescriptor descriptor = org.eclipse.ui.plugin.AbstractUIPlugin.imageDescriptorFromPlugin(bundleId, path);
			if (descriptor == null)
				return null;
			image = descriptor.createImage(false);
			images.put(path, image);
		}
		return image;
	}
}
