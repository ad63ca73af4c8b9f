package com.ibm.voicetools.callflow.designer;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the recorder for one prompt's audio file, where the prompt is recorded and played.
 */
public class AudioDialog {

	/**
	 * @param title the dialog's title
	 * @param file the audio file's location; Play is offered once it exists
	 * @param text the prompt's text, shown to read from
	 */
	public void launchAudio(String title, String file, String text) {
		LogicEditor editor = LogicEditor.getCurrentEditor();
		Shell shell = editor != null ? editor.getSite().getShell() : Display.getDefault().getActiveShell();
		new AudioEditDialog(shell, title, file, text, new File(file).exists()).open();
	}
}
