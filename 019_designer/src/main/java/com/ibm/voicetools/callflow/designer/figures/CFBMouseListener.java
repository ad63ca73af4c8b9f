/*
 * Forwards each mouse press to the edit part given at construction by calling launchAudio with the
 * press location. Double clicks and releases are ignored.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.edit.EditableEditPart;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;

/**
 * @see MouseListener
 */
public class CFBMouseListener implements MouseListener {

  private EditableEditPart mEditPart ;


  CFBMouseListener(EditableEditPart ep) {
    mEditPart = ep ;
  }

public void mouseDoubleClicked(MouseEvent me) {
}

public void mousePressed(MouseEvent me) {
  mEditPart.launchAudio(me.getLocation()) ;
}

public void mouseReleased(MouseEvent me) {
}

}
