package com.ibm.voicetools.editor.voicexml.editor;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Stops the mouse tracker when the tracked widget is disposed.
 */
class MouseTrackerDisposeListener implements DisposeListener {
	private final VoiceXMLTextEditor.MouseTracker mouseTracker;

	MouseTrackerDisposeListener(VoiceXMLTextEditor.MouseTracker mouseTracker) {
		this.mouseTracker = mouseTracker;
	}
	/**
	 * Stops tracking on disposal so the tracker outlives no widget it watches.
	 */
	public void widgetDisposed(DisposeEvent e) {
		mouseTracker.stop();
	}
}
