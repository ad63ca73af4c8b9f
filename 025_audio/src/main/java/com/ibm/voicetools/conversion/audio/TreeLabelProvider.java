/*
 * Supplies tree-viewer labels and icons for workspace resources. Projects and folders get the
 * workbench shared images; files get the icon declared by the first editor extension whose
 * extensions list names the file's extension. That icon is loaded from the declaring bundle and
 * cached in the JFace image registry, with the generic file image used when no editor icon is
 * declared.
 */
package com.ibm.voicetools.conversion.audio;

import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * This class is the Label Provider for the 
 * <code>TreeViewerPanel</code> (JFACE).  
 * 
 */
public class TreeLabelProvider extends LabelProvider {


	public TreeLabelProvider() {
		super();
	}
	
	public Image getImage(Object element) {
		if(element instanceof IProject) {
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_PROJECT");
		}
		else if(element instanceof IFolder) {
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER");
		}
		else if(element instanceof IFile) {
			return getItemIcon(((IFile) element).getFileExtension());
		}
			
		return super.getImage(element);
	}
							
	public String getText(Object element) {
		// Every element is cast to IResource, so the viewer must supply only resources; any other
		// object throws ClassCastException.
		return ((IResource)element).getName();
	}
	
	protected static Image getItemIcon(String extension) {
		if(extension != null) {
			IConfigurationElement ext = null;
			IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.editors"); //gets extension with point org.eclipse.ui.editors
			// The loop stops at the first editor element listing the extension, so registry order
			// decides the icon when several editors claim it.
			for(int iterator = 0; iterator < elements.length; iterator++) {
				// Whole-entry match against the comma-separated extensions attribute.
				if((elements[iterator].getAttribute("extensions") != null) && VoiceToolkit.listsExtension(elements[iterator].getAttribute("extensions"), extension)) { //gets attribute called extensions
					ext = elements[iterator];
					break;
				}
			}
			if(ext != null) {
				String iconName = ext.getAttribute("icon"); //gets the attribute icon
				if(iconName != null && iconName.length() != 0) { //returns a proper Image
					// The bundle is found by the declaring extension's contributor name, so the
					// icon path resolves inside the plug-in that declared the editor.
					return getImageFromPlugin(Platform.getBundle(ext.getDeclaringExtension().getContributor().getName()),iconName);
				}
			}
		}
		// no editor icon found, use the generic file image
		return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FILE");
	}

	private static Image getImageFromPlugin(Bundle plugin, String destination){
		Image image;
		InputStream in = null;
		try {
			// The key joins symbolic name and path, e.g. "a.b/icons/x.gif", so each icon is
			// created once and later calls get the registry copy.
			String key = plugin.getSymbolicName() + "/" + destination;
			image = JFaceResources.getImageRegistry().get(key);
			if(image != null)
				return image;
			in = plugin.getEntry(destination).openConnection().getInputStream();
			ImageData imgData = new ImageData(in);
			ImageData imgMask = imgData.getTransparencyMask();
			image = new Image(null, imgData, imgMask);
			JFaceResources.getImageRegistry().put(key, image);
		} catch (Throwable e) {
			// Any failure, such as getEntry returning null for a missing path, yields null, which
			// getItemIcon returns as-is instead of the generic file image.
			image = null;
		} finally {
			try {
				if(in != null) 
					in.close();
			} catch (IOException ex) { 
			}
		}
		return image;
	}
}
