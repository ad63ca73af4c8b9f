/*
 * Menu delegate that, when a text editor is available, builds and runs a new EditFileAction with
 * the "EditAudioFile." prefix inside runWhileBusy, and otherwise shows an error dialog.
 */
package com.ibm.voicetools.editor.vxml.actions;

import com.ibm.voicetools.editor.actions.AbstractVoiceToolsActionDelegate;
import com.ibm.voicetools.editor.actions.EditFileAction;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;

/**
 * Edit audio file
 */
public class EditAudioFileActionDelegate extends AbstractVoiceToolsActionDelegate {

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		if (hasTextEditor()) {

			runWhileBusy(new Runnable() {

				public void run() {

					// A fresh action is built on each run, so no state carries over between
					// invocations.
					EditFileAction editFileAction = 

						new EditFileAction(VoiceXMLResourceHandler
							.getResourceBundle(), "EditAudioFile.",
							getTextEditor());
					editFileAction.run();
				}
			});
		} else {

			VoiceXMLResourceHandler.displayErrorDialog(
				"EditAudioFileErrorTitle",
				"EidtAudioFileErrorEditorNotFound");
		}

	}
}
