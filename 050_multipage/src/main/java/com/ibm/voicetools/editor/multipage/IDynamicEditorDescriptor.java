package com.ibm.voicetools.editor.multipage;

import org.eclipse.ui.IEditorDescriptor;

/**
 * <p>
 * An editor descriptor describes a workbench editor including its ID, label,
 * and icon.
 * </p>
 */
public interface IDynamicEditorDescriptor extends IEditorDescriptor {
}
