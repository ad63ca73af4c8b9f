/*
 * Turns a palette template dropped on the viewer into a GEF creation request, then selects the
 * element it created. The request is built once from the template held by the TemplateTransfer
 * singleton. Its location follows the cursor on each update, and every drag is reported as a copy.
 * After the superclass carries out the drop, the new model object is looked up in the viewer's
 * edit part registry and selected.
 */
package com.ibm.voicetools.callflow.designer.dnd;

import com.ibm.voicetools.callflow.designer.CFBAbstractDropTargetListener;
import com.ibm.voicetools.callflow.designer.model.LogicElementFactory;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.swt.dnd.DND;

public class LogicTemplateTransferDropTargetListener extends
		CFBAbstractDropTargetListener {

	public LogicTemplateTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer, TemplateTransfer.getInstance());
	}

	protected final CreateRequest getCreateRequest() {
		return (CreateRequest) getTargetRequest();
	}

	/**
	 * Only String templates get a LogicElementFactory. Any other template leaves the request with
	 * a null factory.
	 */
	protected CreationFactory getFactory(Object template) {
		if (template instanceof String)
			return new LogicElementFactory((String) template);
		return null;
	}

	protected Request createTargetRequest() {
		CreateRequest request = new CreateRequest();
		request.setFactory(getFactory(TemplateTransfer.getInstance()
				.getTemplate()));
		return request;
	}

	protected void handleDragOperationChanged() {
		// Forces copy whatever modifier keys the user holds, so the drop never moves or links the
		// template.
		getCurrentEvent().detail = DND.DROP_COPY;
		super.handleDragOperationChanged();
	}

	protected void handleDragOver() {
		getCurrentEvent().detail = DND.DROP_COPY;
		// Asks the target to auto-scroll and expand tree items while the cursor hovers.
		getCurrentEvent().feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
		super.handleDragOver();
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.CFBAbstractDropTargetListener#handleDrop()
	 */
	protected void handleDrop() {
		// The superclass drop runs first so the request's new object exists before selection looks
		// for it.
		super.handleDrop();
		selectAddedObject();
	}

	protected void updateTargetRequest() {
		getCreateRequest().setLocation(getDropLocation());
	}

	private void selectAddedObject() {
		Object newObject = getCreateRequest().getNewObject();
		// Nothing is selected when the drop created no object.
		if (newObject == null)
			return;
		EditPartViewer viewer = getViewer();
		Object editpart = viewer.getEditPartRegistry().get(newObject);
		if (editpart instanceof EditPart) {
			// Brings the viewer's pending updates up to date before selecting the registered part.
			getViewer().flush();
			viewer.select((EditPart) editpart);
		}
	}
}
