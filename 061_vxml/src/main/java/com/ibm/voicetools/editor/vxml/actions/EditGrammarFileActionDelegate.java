/*
 * Menu delegate that, when an editor is available, builds and runs a new EditFileAction with the
 * "EditGrammarFile." prefix inside runWhileBusy, and otherwise shows an error dialog.
 */
package com.ibm.voicetools.editor.vxml.actions;

import com.ibm.voicetools.editor.actions.AbstractVoiceToolsActionDelegate;
import com.ibm.voicetools.editor.actions.EditFileAction;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;

/**
 * Edit grammar file
 */
public class EditGrammarFileActionDelegate extends AbstractVoiceToolsActionDelegate {

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		if (hasEditor()) {

			runWhileBusy(new Runnable() {

				public void run() {
					new EditFileAction(VoiceXMLResourceHandler
						.getResourceBundle(), "EditGrammarFile.",
						getTextEditor())
						.run();
				}
			});
		} else {

			// Both arguments are resource-bundle keys that VoiceXMLResourceHandler looks up, not
			// message text.
			VoiceXMLResourceHandler.displayErrorDialog(
				"EditGrammarFileErrorTitle",
				"EidtGrammarFileErrorEditorNotFound");
		}

	}
}
