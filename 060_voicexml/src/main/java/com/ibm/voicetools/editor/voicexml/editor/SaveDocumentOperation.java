/*
 * Writes the editor's text to storage as a workspace modify operation: execute passes the target
 * input and the model's flat document to the editor's document provider, with the overwrite flag
 * set to true.
 */
package com.ibm.voicetools.editor.voicexml.editor;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Saves the model's flat document through the editor's document provider.
 */
class SaveDocumentOperation extends WorkspaceModifyOperation {
	private final IEditorInput newInput;
	private final StructuredModel model;
	private final VoiceXMLTextEditor editor;
	
	SaveDocumentOperation(VoiceXMLTextEditor editor, IEditorInput newInput, StructuredModel model) {
		this.editor = editor;
		this.newInput = newInput;
		this.model = model;
	}

	/**
	 * Any CoreException from the provider propagates to whoever runs the operation.
	 */
	public void execute(IProgressMonitor monitor) throws CoreException {
		editor.getDocumentProvider().saveDocument(monitor, newInput, model.getFlatModel(), true);		
	}
}
