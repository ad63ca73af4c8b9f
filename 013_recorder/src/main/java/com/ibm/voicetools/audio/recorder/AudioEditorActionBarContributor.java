package com.ibm.voicetools.audio.recorder;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Action bar contributor of the audio recorder editor: shows the recorder's status (idle,
 * recording, playing) on the status line.
 */
public class AudioEditorActionBarContributor extends EditorActionBarContributor {

	private static AudioEditorActionBarContributor contributor;

	public void init(IActionBars bars) {
		super.init(bars);
		contributor = this;
	}

	public void dispose() {
		if (contributor == this)
			contributor = null;
		super.dispose();
	}

	public static void setRecorderStatus(String status) {
		if (contributor != null) {
			IStatusLineManager statusLine = contributor.getActionBars().getStatusLineManager();
			statusLine.setMessage(SWTAudioRecorder.STATUS + " " + status); //$NON-NLS-1$
		}
	}
}
