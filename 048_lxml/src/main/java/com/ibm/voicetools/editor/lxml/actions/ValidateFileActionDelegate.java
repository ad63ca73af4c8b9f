package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.voicetools.editor.actions.AbstractVoiceToolsActionDelegate;
import com.ibm.voicetools.editor.validation.Validator;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IFileEditorInput;

/**
 * Validate File of the lexicon editor: the lexicon's file against its DTD, the problems as markers.
 */
public class ValidateFileActionDelegate extends AbstractVoiceToolsActionDelegate {

	public void run(IAction action) {
		if (hasTextEditor() && getTextEditor().getEditorInput() instanceof IFileEditorInput)
			new Validator().validate(((IFileEditorInput) getTextEditor().getEditorInput()).getFile());
	}
}
