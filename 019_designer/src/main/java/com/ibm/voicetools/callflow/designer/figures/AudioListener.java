/*
 * Passes each mouse press on a figure to its edit part's launchAudio with the press location, and
 * ignores double-clicks and releases.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.edit.EditableEditPart;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;

public class AudioListener implements MouseListener {
	private EditableEditPart mEditPart = null;

AudioListener (EditableEditPart oEditPart) {
	// The part must not be null, since mousePressed calls it directly.
	mEditPart = oEditPart;
}

public void mouseDoubleClicked(MouseEvent me) {
}

public void mousePressed(MouseEvent me) {
	mEditPart.launchAudio(me.getLocation());
	return;
}

public void mouseReleased(MouseEvent me) {
}
}
