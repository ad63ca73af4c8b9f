package com.ibm.voicetools.conversion.audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class TreeLabelProvider extends LabelProvider { 
	// Images loaded from plug-ins, kept so each icon is created only once.
	private static final Map imageCache = new HashMap();

	public Image getImage(Object element) {
		if(element instanceof IProject){
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_PROJECT"); //$NON-NLS-1$
		}else if(element instanceof IFolder){
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"); //$NON-NLS-1$
		}else if(element instanceof IFile){
			String extension = ((IFile)element).getFileExtension();			
			return getItemIcon(extension);
		}else
			return super.getImage(element);
	}
	
	/**
	 * Every element is cast to IResource, so non-resource elements cannot be shown.
	 */
	public String getText(Object element) {
		return ((IResource)element).getName();
	}

	/**
	 * Return the icon associated with the file extension.
	 */
	protected static Image getItemIcon(String extension) {

		// A file without an extension gets the generic file icon.
		if (extension != null) {
			String icon;
			IConfigurationElement element = null;
			IConfigurationElement elements[] =
				Platform.getExtensionRegistry().getConfigurationElementsFor(
					"org.eclipse.ui.editors"); //$NON-NLS-1$
			for (int i = 0; i < elements.length; i++) {
				if (elements[i].getAttribute("extensions") == null) //$NON-NLS-1$
					continue;
				// The first editor whose comma-separated list holds the extension as an entry wins.
				if (("," + elements[i].getAttribute("extensions").replaceAll("\\s", "") + ",").indexOf("," + extension + ",") //$NON-NLS-1$
				!= -1) {
					element = elements[i];
					break;
				}
			}

			if (element != null) {
				icon = element.getAttribute("icon"); //$NON-NLS-1$
				// With a missing or empty icon attribute, the generic file icon is used. A failed
				// image load returns null instead.
				if (icon != null && icon.length() != 0) {
					return (
						getImageFromPlugin(
							Platform.getBundle(
								element
									.getDeclaringExtension()
									.getNamespace()),
							icon));
				}
			}
		}

		return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FILE"); //$NON-NLS-1$
	}

	/**
	 * Returns an image in the specified bundle with the specified filename.
	 *
	 * @param   bundle   bundle where the icon is located
	 * @param   filename   name of the image to get
	 *
	 * @return  Image if found, else null
	 */
	private static Image getImageFromPlugin(Bundle bundle, String filename) {
		Image icon = null;
		InputStream in = null;

		try {
			String key = bundle.getSymbolicName() + "/" + filename; //$NON-NLS-1$
			icon = (Image) imageCache.get(key);
			if (icon != null && !icon.isDisposed())
				return icon;
			icon = null;
			in = bundle.getEntry(filename).openConnection().getInputStream();
			ImageData imageData = new ImageData(in);
			ImageData imageDataMask = imageData.getTransparencyMask();
			icon = new Image(null, imageData, imageDataMask);
			imageCache.put(key, icon);
		} catch (Throwable t) {
		} finally {
			// The stream is closed in every case, and errors on close are ignored.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		return icon;
	}

}
