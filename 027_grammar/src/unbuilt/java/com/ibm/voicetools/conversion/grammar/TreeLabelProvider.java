/*
 * Gives tree items their names and icons. Projects and folders use the workbench's shared images.
 * A file uses the icon of the first registered editor whose extension list contains its extension,
 * loaded from that editor's bundle and cached in the JFace image registry, or the shared file
 * image when no editor matches or no icon loads.
 */
package com.ibm.voicetools.conversion.grammar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class TreeLabelProvider extends LabelProvider {
    public Image getImage(Object obj) {
        if (obj instanceof IProject) {
            ISharedImages workbenchImages = PlatformUI.getWorkbench().getSharedImages();
            return workbenchImages.getImage("IMG_OBJ_PROJECT");
        } else if (obj instanceof IFolder) {
            return(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"));
        } else if (obj instanceof IFile) {
            return(getItemIcon(((IFile)obj).getFileExtension()));
        } else {
            return super.getImage(obj);
        }
    }
    
    public String getText(Object obj) {
            // Assumes every element is an IResource. Any other object throws ClassCastException.
            return ((IResource)obj).getName();
    }
    
    /**
     * A null extension, no matching editor, or a match without an icon attribute all lead to the
     * shared file image. When a declared icon fails to load, the result is null.
     */
    protected static Image getItemIcon(String extension){
        if (extension != null) {
            // get the editor registry
            IConfigurationElement editorRegistry[] = Platform.getExtensionRegistry().getConfigurationElementsFor( "org.eclipse.ui.editors");
            IConfigurationElement item = null;
            // look at the element to see if it supports this file.
            for (int i = 0; i < editorRegistry.length ; i++) {
                // Each comma separated entry is compared whole. Registry order decides which
                // editor wins.
                if ((editorRegistry[i].getAttribute("extensions")!= null) && hasExtension(editorRegistry[i].getAttribute("extensions"), extension)) {
                    item = editorRegistry[i];
                    break;
                }
            }
            if (item != null) {
                String pluginName = item.getAttribute("icon");
                if (pluginName == null || pluginName.length() == 0) {
                    // no icon declared, fall back to the default file image
                }
                else {
                    // The icon path is relative to the bundle that declares the editor extension.
                    Bundle bundle = Platform.getBundle(item.getDeclaringExtension().getNamespace());
                    return (getImageFromPlugin (bundle, pluginName));
                }
            }
        }
        return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FILE"); //$NON-NLS-1$
    }
    
    /**
     * Splits on commas and compares each trimmed entry whole. For example, "gram, jsgf" matches
     * jsgf but not gra. An empty extension never matches.
     */
    private static boolean hasExtension(String extensions, String extension) {
        String[] names = extensions.split(",");
        for (int j = 0; j < names.length; j++) {
            if (extension.length() > 0 && names[j].trim().equals(extension)) {
                return true;
            }
        }
        return false;
    }
    
    private static Image getImageFromPlugin (Bundle pluginBundle, String iconName){
        InputStream is = null;
        try {
            // The key joins the class name, bundle symbolic name and icon path, so the same icon
            // from different bundles gets separate entries.
            String key = TreeLabelProvider.class.getName() + ":" + pluginBundle.getSymbolicName() + "/" + iconName;
            ImageRegistry registry = JFaceResources.getImageRegistry();
            Image cached = registry.get(key);
            if (cached != null) {
                return cached;
            }
            // get an input stream for the .gif/.png file
            URL url = pluginBundle.getEntry(iconName);
            is = url.openConnection().getInputStream();
            ImageData id = new ImageData (is);
            // only supporting .gif or .png transparency here
            ImageData mask = id.getTransparencyMask();
            // The new image is kept in the registry, and later calls with the same key return that
            // same instance.
            Image icon = new org.eclipse.swt.graphics.Image(null, id, mask);
            registry.put(key, icon);
            return icon;
        }catch (Throwable e) {
        }
        finally {
            // The stream is closed on every path, and any close failure is ignored.
            if (is != null)
            try {
                is.close ();
            }
            catch (IOException e){
            }
        }
        return null;
    }
}
