/*
 * Lets a drag start from the viewer only when the first selected edit part is a
 * LogicLabelEditPart. The drag uses text transfer unless another Transfer is given, and the data
 * it hands over is a fixed string.
 */
package com.ibm.voicetools.callflow.designer.dnd;

import com.ibm.voicetools.callflow.designer.edit.LogicLabelEditPart;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.AbstractTransferDragSourceListener;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class FileTransferDragSourceListener extends
		AbstractTransferDragSourceListener {

	public FileTransferDragSourceListener(EditPartViewer viewer) {
		super(viewer, TextTransfer.getInstance());
	}

	public FileTransferDragSourceListener(EditPartViewer viewer,
			Transfer transfer) {
		super(viewer, transfer);
	}

	/**
	 * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(DragSourceEvent)
	 */
	public void dragSetData(DragSourceEvent event) {		
		event.data = "Some text";
	}
	
	/**
	 * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(DragSourceEvent)
	 */
	public void dragStart(DragSourceEvent event) {
		// Only the first selected part is checked. An empty selection, or any other kind of first
		// part, clears doit so the drag is cancelled before any data is asked for.
		if(this.getViewer().getSelectedEditParts().isEmpty() || !((this.getViewer().getSelectedEditParts().get(0)) instanceof LogicLabelEditPart)){
			event.doit = false;
			return;
		}
	}
}
