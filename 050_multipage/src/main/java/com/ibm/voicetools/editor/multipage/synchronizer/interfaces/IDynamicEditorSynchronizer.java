package com.ibm.voicetools.editor.multipage.synchronizer.interfaces;

import com.ibm.voicetools.editor.multipage.IDynamicEditorContainer;

/**
 * Combines the IChangePropagationManager and the IDynamicEditorContainer.
 */
public interface IDynamicEditorSynchronizer extends IChangePropagationManager, IDynamicEditorContainer {
}
