/*
 * Validates the file open in the active text editor with SRGXMLValidator while the workbench shows
 * busy. Each failure path (no text editor, an input not backed by a workspace file, or no editor
 * model) shows the same editor-not-found error dialog and skips validation.
 */
package com.ibm.voicetools.editor.srgxml.actions;

import com.ibm.voicetools.editor.actions.AbstractVoiceToolsActionDelegate;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;
import com.ibm.voicetools.editor.srgxml.validation.SRGXMLValidator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class ValidateFileActionDelegate extends AbstractVoiceToolsActionDelegate {
	
	/**
	 * @see com.ibm.voicetools.editor.actions.AbstractVoiceToolsActionDelegate#run(IAction)
	 */
	public void run(final IAction action) {
		if (hasTextEditor()) {
			runWhileBusy( new Runnable() { public void run() {
				if (hasEditor()) {
					IFile fileToValidate = null;
					IEditorInput ie = getTextEditor().getEditorInput();
					// Only file-backed editor inputs give an IFile; any other input leaves
					// fileToValidate null.
					if (ie instanceof IFileEditorInput) {
						IFileEditorInput ief = (IFileEditorInput)ie;
						fileToValidate = ief.getFile();
					}
					if (fileToValidate == null) {
						SRGXMLResourceHandler.displayErrorDialog(
								"ValidateXMLErrorTitle",
								"ValidateXMLFileErrorEditorNotFound");
						return;
					}
					// A file with no loaded model is refused before the validator sees it.
					if (getTextEditor().getModel() == null) {
						SRGXMLResourceHandler.displayErrorDialog(
								"ValidateXMLErrorTitle",
								"ValidateXMLFileErrorEditorNotFound");
						return;
					}
					new SRGXMLValidator().validate(fileToValidate);
				} 
			}});
		}
		else {
			SRGXMLResourceHandler.displayErrorDialog("ValidateXMLErrorTitle","ValidateXMLFileErrorEditorNotFound");
	
		}			
	}
}
