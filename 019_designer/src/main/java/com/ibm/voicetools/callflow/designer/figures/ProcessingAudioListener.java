/*
 * Forwards a mouse press on a processing figure to its edit part, passing the press location to
 * launchAudio; double clicks and releases are ignored.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.edit.ProcessingEditPart;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;

public class ProcessingAudioListener implements MouseListener {
    private ProcessingEditPart mEditPart;
    ProcessingAudioListener( ProcessingEditPart part ) {
	mEditPart = part;
    }
    public void	mouseDoubleClicked(MouseEvent me) {
    }
    public void	mousePressed(MouseEvent me) {
	mEditPart.launchAudio(me.getLocation());
    } 
    public void	mouseReleased(MouseEvent me) {
    }
}
