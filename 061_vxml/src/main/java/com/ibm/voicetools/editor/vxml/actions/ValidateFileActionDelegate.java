/*
 * Menu delegate that validates the file behind the active text editor with VXMLValidator, inside
 * runWhileBusy. Validation needs the editor input to be a workspace file and the editor to have a
 * structured model. If either check or the outer editor check fails, the same resource-keyed error
 * dialog is shown instead.
 */
package com.ibm.voicetools.editor.vxml.actions;

import com.ibm.voicetools.editor.actions.AbstractVoiceToolsActionDelegate;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.vxml.validation.VXMLValidator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Validate file
 */
public class ValidateFileActionDelegate extends AbstractVoiceToolsActionDelegate {


	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		if (hasTextEditor()) {

			runWhileBusy(new Runnable() {

				public void run() {

					// The editor is checked again inside the runnable, just before it is used.
					if ( hasEditor() ) {

						IFile file = null;
						IEditorInput editorInput = getTextEditor().getEditorInput();

						// Any input that is not an IFileEditorInput leaves file null and ends in
						// the error dialog.
						if ( editorInput instanceof IFileEditorInput ) {
							file = ((IFileEditorInput) editorInput).getFile();
						}

						if ( file == null ) {

							VoiceXMLResourceHandler.displayErrorDialog(
								"ValidateXMLErrorTitle",
								"ValidateXMLFileErrorEditorNotFound");

							return;

						}

						if ( getTextEditor().getModel()== null) {

							VoiceXMLResourceHandler.displayErrorDialog(
								"ValidateXMLErrorTitle",
								"ValidateXMLFileErrorEditorNotFound");

							return;

						}
						new VXMLValidator().validate(file);
					}
				}
			})
			;
		} else {

			VoiceXMLResourceHandler.displayErrorDialog(
				"ValidateXMLErrorTitle",
				"ValidateXMLFileErrorEditorNotFound");
		}

	}
}
