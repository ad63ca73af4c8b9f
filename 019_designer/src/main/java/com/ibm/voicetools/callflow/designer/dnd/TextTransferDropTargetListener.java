/*
 * Hands natively dropped data to the edit part under the cursor in a NativeDropRequest. The
 * request is created once per drag, and its data is refreshed from the current event on every
 * update.
 */
package com.ibm.voicetools.callflow.designer.dnd;

import com.ibm.voicetools.callflow.designer.CFBAbstractDropTargetListener;
import com.ibm.voicetools.callflow.designer.edit.NativeDropRequest;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.swt.dnd.Transfer;

public class TextTransferDropTargetListener extends CFBAbstractDropTargetListener {

	public TextTransferDropTargetListener(EditPartViewer viewer, Transfer xfer) {
		super(viewer, xfer);
	}

	protected NativeDropRequest getNativeDropRequest() {
		return (NativeDropRequest) getTargetRequest();
	}

	protected Request createTargetRequest() {
		return new NativeDropRequest();
	}

	
	protected void updateTargetRequest() {
		NativeDropRequest request = getNativeDropRequest();
		// SWT fills DropTargetEvent data only for the drop itself, so updates during drag-over can
		// store null.
		Object data = getCurrentEvent().data;
		request.setData(data);
	}
}
