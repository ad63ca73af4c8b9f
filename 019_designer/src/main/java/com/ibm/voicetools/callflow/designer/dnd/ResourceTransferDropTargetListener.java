/*
 * Handles workspace resources dropped on the call flow diagram. Dropped on an EditableEditPart,
 * the first resource is passed to that part if it is in the same project as the file open in the
 * current LogicEditor. Otherwise the user gets an information dialog and the drop is refused.
 * Dropped anywhere else, a resource whose location ends in rdc or rdg is imported through
 * ImportXML at the cursor point. The create request, built with a LabelFactory, only carries the
 * drop location while the target part is tracked. Only Prompt and Processing parts show drop
 * feedback.
 */
package com.ibm.voicetools.callflow.designer.dnd;

import com.ibm.voicetools.callflow.designer.CFBAbstractDropTargetListener;
import com.ibm.voicetools.callflow.designer.ContextMenuListener;
import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.actions.ImportXML;
import com.ibm.voicetools.callflow.designer.edit.EditableEditPart;
import com.ibm.voicetools.callflow.designer.edit.ProcessingEditPart;
import com.ibm.voicetools.callflow.designer.edit.PromptEditPart;
import com.ibm.voicetools.callflow.designer.model.LabelFactory;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IFileEditorInput;

public class ResourceTransferDropTargetListener extends CFBAbstractDropTargetListener {

	public ResourceTransferDropTargetListener(EditPartViewer viewer, Transfer xfer) {
		super(viewer, xfer);
	}

	protected CreateRequest getCreateRequest() {
		return (CreateRequest) getTargetRequest();
	}

	protected CreationFactory getFactory() {
		return new LabelFactory();
	}

	/**
	 * Accepts every drop event, whatever data it carries; the type is only checked by the cast in
	 * handleDrop.
	 */
	protected boolean canHandleDrop(DropTargetEvent event) {
		return true;
	}

	protected Request createTargetRequest() {
		CreateRequest request = new CreateRequest();
		request.setFactory(getFactory());
		return request;
	}

	protected void handleDragOver() {
		// Every drag over is reported as a copy.
		getCurrentEvent().detail = DND.DROP_COPY;
		super.handleDragOver();
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.CFBAbstractDropTargetListener#handleDrop()
	 */
	protected void handleDrop() {
		if(getTargetEditPart() instanceof EditableEditPart){
			EditableEditPart editPart = (EditableEditPart)getTargetEditPart();
			// The event data is taken as an IResource array, and only its first element is used;
			// any other dropped resources are ignored.
			IResource[] resources = (IResource[])getCurrentEvent().data;
			IFileEditorInput input = (IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput();
			IFile file = input.getFile();
			// Compares the dropped resource's project with the project of the file being edited.
			if(resources[0].getProject().equals(file.getProject())){
				editPart.handleDrop(resources[0]);				
			}else{
				MessageDialog.openInformation(
					this.getViewer().getControl().getShell(),
					CallFlowResourceHandler.getString("PromptConfig.InfoTitle"),
					CallFlowResourceHandler.getString("PromptConfig.InfoMessage")
				);
				// Marks the drop as refused and returns early, so the copy detail at the end is
				// never set.
				getCurrentEvent().detail = DND.DROP_NONE;
				return;
			}
		}else{
			IResource[] resources = (IResource[])getCurrentEvent().data;
			String location = new String(resources[0].getLocation().toString());
			
			// Converts the cursor from display to control coordinates. A cursor at display
			// (500,300) over a control whose origin is at (200,100) gives (300,200).
			Point p = getCurrentEvent().display.getCursorLocation();
			Control c = getCurrentEvent().display.getCursorControl();
			p = c.toControl(p.x, p.y);
			// A plain suffix test on the full path, so any location ending in those letters
			// matches, with or without a dot.
			if(location.endsWith("rdc") || location.endsWith("rdg")){ //The file being dropped is a resource file and should be imported
				// The drop point is stored in ContextMenuListener before the import runs.
				ContextMenuListener.setOrigin(p.x,p.y);
				ImportXML.importRDC(resources[0].getLocation().toString(), resources[0].getProjectRelativePath().toString());
			}			
		}
		// Both accepted branches end as a copy, including a non-editable drop whose file was not
		// imported.
		getCurrentEvent().detail = DND.DROP_COPY;
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.CFBAbstractDropTargetListener#handleEnteredEditPart()
	 */
	protected void handleEnteredEditPart() {
		// Only Prompt and Processing parts get target feedback on entry, and the same test on exit
		// erases it.
		if( (getTargetEditPart() instanceof PromptEditPart) || (getTargetEditPart() instanceof ProcessingEditPart) ){
			showTargetFeedback();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.callflow.designer.CFBAbstractDropTargetListener#handleExitingEditPart()
	 */
	protected void handleExitingEditPart() {
		if( (getTargetEditPart() instanceof PromptEditPart) || (getTargetEditPart() instanceof ProcessingEditPart) ){
			eraseTargetFeedback();
		}
	}
	
	/**
	 * After moving the request location, it recomputes the target edit part, so handleDrop sees
	 * the part under the cursor.
	 */
	protected void updateTargetRequest() {
		org.eclipse.draw2d.geometry.Point p = getDropLocation();
		getCreateRequest().setLocation(p);
		updateTargetEditPart();
	}
}
