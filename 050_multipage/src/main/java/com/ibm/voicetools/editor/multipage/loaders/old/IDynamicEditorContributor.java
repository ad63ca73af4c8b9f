package com.ibm.voicetools.editor.multipage.loaders.old;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.internal.IObjectContributor;

/**
 * This is an interface for all objects wanting to contribute dynamicEditor contributions.
 */
public interface IDynamicEditorContributor extends IObjectContributor {

 /**
     * Makes contributions to the given manager
     */
     public boolean contributeDynamicEditors(DynamicEditorManager manager, IAdaptable adaptableObject);
}
