/*
 * Plugin activator for the editor bundle. The constructor stores the instance in a static field
 * that getDefault and getInstance return, start initializes the language catalog after the
 * inherited start, and getImage serves images from the plugin's image registry.
 */
package com.ibm.voicetools.editor;

import com.ibm.voicetools.editor.registry.LanguageCatalog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class VoicetoolsEditorPlugin extends AbstractUIPlugin {

	public static final String ID = "com.ibm.voicetools.editor";

	public VoicetoolsEditorPlugin() {
		super();
		instance = this;
	}
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		LanguageCatalog.initRegistry();
		
	}

	protected static VoicetoolsEditorPlugin instance = null;

	public static VoicetoolsEditorPlugin getDefault() {
		return instance;
	}

	public static synchronized VoicetoolsEditorPlugin getInstance() {
		return instance;
	}

    /**
     * <p> Returns the image registered under the given path, loading it
     * relative to this class on first use.
     * @param key String
     * @return Image 
     */
    public Image getImage(String key) {
        ImageRegistry reg = getImageRegistry();
        
        if (reg.get(key) != null) {
            return reg.get(key);
        }
            
            // On a miss, the key is loaded as a resource path relative to this class and
            // registered under that same key, so later calls get the cached image.
            reg.put(key, ImageDescriptor.createFromFile(this.getClass(), key));
        return reg.get(key);
    }

}
