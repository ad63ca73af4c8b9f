package com.ibm.voicetools.conversion.vxml;

import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Provides labels for the tree viewer used in the Conversion Wizard.
 * This basically pulls icons for project/folder/file
 */
public class TreeLabelProvider extends LabelProvider {
	/**
	 * Returns the image for specified element
	 */
	public Image getImage(Object element) {
		// Projects and folders use the workbench's shared icons; files look up an icon from the
		// editor registered for their extension.
		if (element instanceof IProject)
		    return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_PROJECT");
		else
		    if (element instanceof IFolder)
			    return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER");
		    else
			    if (element instanceof IFile)
			        return getItemIcon(((IFile) element).getFileExtension());
			    else
			        return super.getImage(element);
	}

	/**
	 * Returns the display text for specified element, which is
	 * the name of the project/folder/file
	 */
	public String getText(Object element) {
		// Every element is cast to IResource, so any other element type throws ClassCastException.
		return ((IResource) element).getName();
	}
	
	/**
	 * @param fileExtension The file extension
	 * @return Image  The Image
	 */
	protected static Image getItemIcon(String fileExtension) {
	     IConfigurationElement winner=null;
	
	     // A file with no extension skips the registry lookup and gets the generic file icon.
	     if(fileExtension!=null){
	     	IExtensionRegistry registry = Platform.getExtensionRegistry();
	     	IConfigurationElement[] editorsExtensions = 
	     					 registry.getConfigurationElementsFor("org.eclipse.ui.editors");
	     	
	     	// The first editor whose comma-separated "extensions" list contains the extension wins.
	     	for(int i=0; i < editorsExtensions.length; i++) {
	     	    if (editorsExtensions[i].getAttribute("extensions")!=null && 
	     		     VoiceToolkit.listsExtension(editorsExtensions[i].getAttribute("extensions"), fileExtension)) {
	     	    	winner = editorsExtensions[i];
	     		break;
	     	   }
	     	}
	     	if (winner!=null) {
	     	    String icon = winner.getAttribute("icon");
	     	    if (icon!=null && icon.length()!=0) {
	     	    	   // The icon path is resolved inside the bundle of the plug-in that declared
	     	    	   // the matching editor.
	     	    	   return getImageFromPlugin(Platform.getBundle(winner.getDeclaringExtension().getContributor().getName()), icon);
	     	    } 
	     	}
	     }
	     return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FILE");
	
	}
	
	/**
	 * Images are built once and kept in the JFace image registry. Any failure returns null, and the stream is closed in
	 * every case.
	 */
	private static Image getImageFromPlugin(Bundle bundle, String target){
		InputStream is=null;
		try {
			ImageData imgData;
			Image img;
			URL url;
			String key = bundle.getSymbolicName() + "/" + target;
			Image cached = JFaceResources.getImageRegistry().get(key);
			if (cached != null)
				return cached;
			url= bundle.getEntry(target);
			is = url.openConnection().getInputStream();
			imgData = new ImageData(is);
			ImageData mask=imgData.getTransparencyMask();
			img = new Image(null,imgData,mask);
			JFaceResources.getImageRegistry().put(key, img);
			return img;
		} catch (Throwable e) {
		} finally {
			try {
				if (is!=null)
			         is.close();
			} catch (IOException e1) {
			    // ignore
			}
		}
		return null;
	}
}
