/*
 * Saves the whole structured model under a new input as a workspace modify operation, passing the
 * model, the input and a true flag to the editor's document provider.
 */
package com.ibm.voicetools.editor.voicexml.editor;

import com.ibm.sed.editor.FileModelProvider;
import com.ibm.sed.model.StructuredModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Saves the model under a new input through the editor's model provider.
 */
class SaveModelAsOperation extends WorkspaceModifyOperation {
	private final IEditorInput newInput;
	private final StructuredModel model;
	private final VoiceXMLTextEditor editor;

	SaveModelAsOperation(VoiceXMLTextEditor editor, IEditorInput newInput, StructuredModel model) {
		this.editor = editor;
		this.newInput = newInput;
		this.model = model;
	}

	/**
	 * Requires the editor's document provider to be a FileModelProvider, because it is cast to one
	 * before saving.
	 */
	public void execute(IProgressMonitor monitor) throws CoreException {
		((FileModelProvider) editor.getDocumentProvider()).saveModelAs(monitor, newInput, model, true);
	}
}
