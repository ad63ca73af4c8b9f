/*
 * Supplies names and icons for workspace resources shown in a tree. Projects and folders get
 * workbench shared images. Files get the icon of the first editor registered for their extension,
 * loaded from the bundle that declared that editor. Loaded icons are kept in a static map keyed by
 * bundle name and path, so each one is created once and then reused. A file with no extension, no
 * matching editor or an empty icon attribute gets the shared file image instead.
 */
package com.ibm.voicetools.conversion.audio;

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
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class TreeLabelProvider extends LabelProvider {

    // Editor icons loaded from plug-ins, shared so each one is created only once.
    private static final Map imageCache = new HashMap();

    public Image getImage(Object element) {
	if (element instanceof IProject) {
	    return PlatformUI.getWorkbench().getSharedImages().getImage(
		    "IMG_OBJ_PROJECT");
	} else if (element instanceof IFolder) {
	    return PlatformUI.getWorkbench().getSharedImages().getImage(
		    "IMG_OBJ_FOLDER");
	} else if (element instanceof IFile) {
	    return getItemIcon(((IFile) element).getFileExtension());
	}

	// Any other element falls to the LabelProvider default, which gives no image.
	return super.getImage(element);
    }

    public String getText(Object element) {
	// Every element is cast to IResource, so any non-resource element makes this throw
	// ClassCastException.
	return ((IResource) element).getName();
    }

    protected static Image getItemIcon(String fileExtension) {
	String itemID = null;

	if (fileExtension != null) {
	    IExtensionRegistry registry = Platform.getExtensionRegistry();

	    IConfigurationElement[] items = null;
	    items = registry.getConfigurationElementsFor("org.eclipse.ui.editors");
	    IConfigurationElement targetItem = null;
	    // Whitespace is stripped and commas are added at both ends so that only whole entries
	    // match: "wav, au" becomes ",wav,au,", which contains ",au," but not ",a,". The match is
	    // case-sensitive.
	    for (int i = 0; i < items.length; i++) {
		// Look for the file extension
		if (items[i].getAttribute("extensions") != null) {
		    // The first editor whose comma-separated "extensions" list contains the extension
		    // is used, and no later editor is checked.
		    if (("," + items[i].getAttribute("extensions").replaceAll("\\s", "") + ",").indexOf(
			    "," + fileExtension + ",") != -1) {
			targetItem = items[i];
			break;
		    }
		}

	    }
	    if (targetItem != null) {
		// Found a corresponding file extension
		itemID = targetItem.getAttribute("icon");

		if (itemID != null && itemID.length() != 0) {

		    // The icon path is relative to the plug-in that declared the editor, so it is resolved
		    // against that bundle.
		    String namespace = targetItem.getDeclaringExtension()
			    .getNamespace();

		    Bundle plugin = Platform.getBundle(namespace);
		    return getImageFromPlugin(plugin, itemID);
		}
	    }
	}
	return PlatformUI.getWorkbench().getSharedImages().getImage(
		"IMG_OBJ_FILE");
    }

    private static Image getImageFromPlugin(Bundle plugin, String path) {
	InputStream in = null;
	ImageData imgData;
	try {
	    // For example, bundle "x.y" with path "icons/a.gif" gives the key "x.y/icons/a.gif".
	    String key = plugin.getSymbolicName() + "/" + path;
	    Image cached = (Image) imageCache.get(key);
	    if (cached != null)
		return cached;
	    URL imageEntry = plugin.getEntry(path);

	    URLConnection conn = imageEntry.openConnection();
	    in = conn.getInputStream();

	    imgData = new ImageData(in);
	    // The transparency mask keeps transparent pixels of the icon see-through when it is drawn.
	    ImageData maskData = imgData.getTransparencyMask();
	    Image image = new Image(null, imgData, maskData);
	    imageCache.put(key, image);
	    return image;
	} catch (Throwable e) {
	    // any failure to load the icon yields no image
	} finally {
	    try {
		if (in != null)
		    in.close();
	    } catch (IOException ioe) {
	    }
	}

	// Reached only when loading failed, so the file is shown with no icon rather than the shared
	// file image.
	return null;
    }
}
