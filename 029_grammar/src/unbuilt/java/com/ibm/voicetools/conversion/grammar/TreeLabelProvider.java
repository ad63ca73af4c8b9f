package com.ibm.voicetools.conversion.grammar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IPluginRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels used for the eclipse nodes Provides the label based on the element
 * image and its extension if any
 */
public class TreeLabelProvider extends LabelProvider {

	/** Icons already loaded, keyed by their URL. */
	private static final Map imageCache = new HashMap();

	/**
	 * Projects and folders use the shared workbench images. Files get an icon chosen by their
	 * extension.
	 */
	public Image getImage(Object element) {
		if (element instanceof IProject)
			return PlatformUI.getWorkbench().getSharedImages().getImage(
					ISharedImages.IMG_OBJ_PROJECT);
		else if (element instanceof IFolder)
			return PlatformUI.getWorkbench().getSharedImages().getImage(
					ISharedImages.IMG_OBJ_FOLDER);
		else if (element instanceof IFile)
			return getItemIcon(((IFile) element).getFileExtension());
		else
			return super.getImage(element);
	}

	public String getText(Object element) {
		// Every element is cast to IResource; any other type throws ClassCastException.
		return ((IResource) element).getName();
	}

	/**
	 * Uses the first editor whose comma-separated "extensions" attribute lists extn as a whole
	 * entry. With no extension or no match, the shared file image
	 * is used.
	 */
	protected static Image getItemIcon(String extn) {
		if (extn != null) {
			IConfigurationElement myElement = null;
			IPluginRegistry reg = Platform.getPluginRegistry();
			IConfigurationElement[] configElementArray = reg
					.getConfigurationElementsFor("org.eclipse.ui.editors");

			int size = configElementArray.length;
			String exten;
			for (int f = 0; f < size; f++) {
				if (configElementArray[f].getAttribute("extensions") != null) {
					exten = configElementArray[f].getAttribute("extensions");

					if (("," + exten.replaceAll("\\s", "") + ",").indexOf("," + extn + ",") != -1) {
						myElement = configElementArray[f];
						break;
					}
				}
			}
			if (myElement != null) {
				String iconlabel = myElement.getAttribute("icon");
				// An empty icon path falls back to the generic file image.
				if (iconlabel != null && iconlabel.length() != 0) {
					IPluginDescriptor iplugdesc = myElement
							.getDeclaringExtension()
							.getDeclaringPluginDescriptor();
					// This can return null when loading fails; the generic file image is not used
					// in that case.
					return getImageFromPlugin(iplugdesc, iconlabel);
				}
			}
		}
		return PlatformUI.getWorkbench().getSharedImages().getImage(
				ISharedImages.IMG_OBJ_FILE);
	}

	/**
	 * Loads the icon relative to the declaring plugin's install URL. Any failure yields null. Each
	 * loaded Image is cached and reused for later calls.
	 */
	private static Image getImageFromPlugin(final IPluginDescriptor desc,
			final String iconPath) {

		InputStream inputStream = null;

		try {
			URL installURL = desc.getInstallURL();
			URL url = new URL(installURL, iconPath);
			Image cached = (Image) imageCache.get(url.toString());
			if (cached != null) {
				return cached;
			}
			URLConnection conn = url.openConnection();
			inputStream = conn.getInputStream();
			ImageData imageData = new ImageData(inputStream);
			// The transparency mask keeps the icon background transparent.
			ImageData transparencyMask = imageData.getTransparencyMask();
			Image image = new Image(null, imageData, transparencyMask);
			imageCache.put(url.toString(), image);
			return image;
		} catch (Throwable e) {
			return null;
		} finally {
			// The stream is closed on every path, and errors from close are ignored.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException iex) {
			}
		}
	}

}
