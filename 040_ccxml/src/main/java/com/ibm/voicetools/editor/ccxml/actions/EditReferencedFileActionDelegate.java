/*
 * Runs the edit-referenced-file command: with an open editor it builds an EditReferencedFileAction
 * from the CCXML bundle and text editor and runs it while busy, otherwise it shows an error
 * dialog.
 */
package com.ibm.voicetools.editor.ccxml.actions;

import com.ibm.voicetools.editor.actions.AbstractVoiceToolsActionDelegate;
import com.ibm.voicetools.editor.ccxml.nls.CCXMLResourceHandler;

import org.eclipse.jface.action.IAction;

public class EditReferencedFileActionDelegate extends
		AbstractVoiceToolsActionDelegate {

	public void run(IAction action) {

		if (hasEditor()) {
			runWhileBusy(new Runnable() {
				public void run() {
					// The action reads its bundle entries under the prefix "EditReferencedFile.",
					// formed from the action name plus DOT.
					new EditReferencedFileAction(
							CCXMLResourceHandler.getResourceBundle(),
							CCXMLResourceHandler.ACTION_NAME_CCXML_EDIT_REFERENCED_FILE
									+ CCXMLResourceHandler.DOT, getTextEditor()).run();
				}
			});
		} else {
			CCXMLResourceHandler
		.displayErrorDialog("EditReferencedFileErrorTitle","EidtGrammarFileErrorEditorNotFound"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
