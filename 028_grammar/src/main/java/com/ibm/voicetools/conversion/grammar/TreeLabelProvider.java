/*
 * Supplies icons and names for a tree of workspace resources. getImage picks the workbench's
 * shared icons for projects and folders. For files, getItemIcon searches the registered editors
 * for one whose extensions list the file's extension, and getImageFromPlugin loads that editor's
 * icon from its contributing bundle. Loaded icons are cached in the JFace image registry. The
 * label text of every element is its resource name.
 */
package com.ibm.voicetools.conversion.grammar;

import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class TreeLabelProvider extends LabelProvider
{
	public TreeLabelProvider()
	{
	}

    public Image getImage(Object element)
    {
        if (element instanceof IProject)
        {
    	    return (PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT));
        }
        else if (element instanceof IFolder)
        {
    	    return (PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
        }
        else if (element instanceof IFile)
        {
    	    return (getItemIcon(((IFile) element).getFileExtension()));
        }
        else return super.getImage(element);
    }

    public String getText(Object element)
    {
        // Every element is cast to IResource, so the viewer must only hold resources; anything
        // else throws ClassCastException.
        return (((IResource) element).getName());
    }

    /**
     * Get the image associated with the file of the given extension.
     */
    protected static Image getItemIcon(String extension)
    {
	// A file with no extension, no matching editor, or an editor with an empty icon attribute
	// falls through to the shared file image.
	if (extension != null)
	{
	    IConfigurationElement element = null;
	    IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.editors");

	    /*
	     * take the first editor whose 'extensions' attribute lists the extension
	     */
	    for (int i = 0; i < elements.length; i++)
	    {
		// Each comma-separated entry of the attribute is compared whole. The first match in
		// registry order wins.
		if ((elements[i].getAttribute("extensions") != null) && VoiceToolkit.listsExtension(elements[i].getAttribute("extensions"), extension))
		{
		    element = elements[i];
		    break;
		}
	    }

	    if (element != null)
	    {
		String imagePath = element.getAttribute("icon");

		if (imagePath != null && imagePath.length() != 0)
		{
		    IExtension declaringExtension = element.getDeclaringExtension();
		    // The contributor name is used as the bundle symbolic name for the lookup below.
		    String name = declaringExtension.getContributor().getName();

		    return (getImageFromPlugin(Platform.getBundle(name), imagePath));
		}
	    }
	}

	return (PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE));
    }

    private static Image getImageFromPlugin(Bundle bundle, String imgPath)
    {
	InputStream i = null;
	try
	{
	    // For bundle "a.b" and path "icons/x.gif" the key is "a.b/icons/x.gif", so a repeated
	    // request returns the registered image instead of decoding it again.
	    String key = bundle.getSymbolicName() + "/" + imgPath;
	    Image cached = JFaceResources.getImageRegistry().get(key);
	    if (cached != null)
	    {
		return cached;
	    }
	    i = bundle.getEntry(imgPath).openConnection().getInputStream();
	    ImageData imgData = new ImageData(i);
	    // The mask keeps the icon's transparent pixels transparent when drawn.
	    ImageData mskData = imgData.getTransparencyMask();
	    // One Image is created per bundle and path and kept in the JFace image registry.
	    Image result = new Image(null, imgData, mskData);
	    JFaceResources.getImageRegistry().put(key, result);
	    return result;
	}
	catch(Throwable t)
	{
	    // Any failure while locating or decoding the icon yields null, not the shared file image.
	    return null;
	}
	finally
	{
	    // The stream is closed whether loading succeeded or failed, and close errors are ignored.
	    try
	    {
		if (i != null)
		{
		    i.close();
	}
	    }
	    catch  (IOException ioe)
	    {
	    }
	}
    }
}
