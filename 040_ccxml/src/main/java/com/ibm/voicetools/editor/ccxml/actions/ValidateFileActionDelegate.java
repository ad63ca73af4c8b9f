package com.ibm.voicetools.editor.ccxml.actions;

import com.ibm.voicetools.editor.actions.AbstractVoiceToolsActionDelegate;
import com.ibm.voicetools.editor.ccxml.nls.CCXMLResourceHandler;
import com.ibm.voicetools.editor.validation.Validator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Menu action that validates the active editor's file: it must be backed by a workspace file and
 * have a model.
 */
public class ValidateFileActionDelegate extends AbstractVoiceToolsActionDelegate {

	public ValidateFileActionDelegate() {
		super();
	}

	public void run(IAction action) {

		// With no text editor, no busy work starts and an error dialog is shown.
		if (hasTextEditor()) {
			runWhileBusy(new Runnable() {
				public void run() {
					// The editor is checked again inside the runnable, since it may have closed
					// before this runs.
					if (hasEditor()) {
						IFile fileToValidate = null;
						// Get the file for the current editor
						IEditorInput input = getTextEditor().getEditorInput();
						// Editors opened on inputs that are not workspace files leave
						// fileToValidate null and hit the error below.
						if (input instanceof IFileEditorInput) {
							fileToValidate = ((IFileEditorInput) input)
									.getFile();
						}
						if (fileToValidate == null) {
							CCXMLResourceHandler
									.displayErrorDialog(
											"ValidateXMLErrorTitle", "ValidateXMLFileErrorEditorNotFound"); //$NON-NLS-1$ //$NON-NLS-2$
							return;
						}

						// Check the model of the current editor
						if (getTextEditor().getModel() == null) {
							CCXMLResourceHandler
									.displayErrorDialog(
											"ValidateXMLErrorTitle", "ValidateXMLFileErrorEditorNotFound"); //$NON-NLS-1$ //$NON-NLS-2$
							return;
						}
						new Validator().validate(fileToValidate);
					}
				}
			});
		} else {
			CCXMLResourceHandler.displayErrorDialog("ValidateXMLErrorTitle",
					"ValidateXMLFileErrorEditorNotFound"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
