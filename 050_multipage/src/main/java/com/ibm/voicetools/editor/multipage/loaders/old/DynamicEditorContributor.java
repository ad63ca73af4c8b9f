package com.ibm.voicetools.editor.multipage.loaders.old;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Contributor created from an "editorManager" configuration element.
 */
public class DynamicEditorContributor implements IDynamicEditorContributor {

    public DynamicEditorContributor(String namespace, String id, String name, String label, String classes, String pluginClass, String icon, boolean adaptable, IConfigurationElement element) {
        super();
    }

	/**
	 * Method invoked by the manager to allow the contributor to add
	 * the IEditorPart s which have been resolved by the source object's type.
	 * 
	 * @param manager DynamicEditorManager
	 * @param adaptable org.eclipse.core.runtime.IAdaptable
	 * @return always false, nothing is contributed
	 */
    public boolean contributeDynamicEditors(DynamicEditorManager manager, IAdaptable adaptable) {
      return false;      
    }
    /**
     * Returns false for every object, null included.
     */
    public boolean isApplicableTo(Object object) {
	    return false;
	}
	
	
	/**
	 * Always false, whatever the contributor was built with.
	 */
	public boolean canAdapt() {
		return false;
	}

}
