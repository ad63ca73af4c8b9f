package com.ibm.voicetools.callflow.designer;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.swt.dnd.Transfer;

/**
 * Base of the call flow editor's drop listeners: a drop of the given transfer type onto the
 * viewer becomes a request to the edit part under the pointer.
 */
public abstract class CFBAbstractDropTargetListener extends AbstractTransferDropTargetListener {

	public CFBAbstractDropTargetListener(EditPartViewer viewer, Transfer xfer) {
		super(viewer, xfer);
	}
}
