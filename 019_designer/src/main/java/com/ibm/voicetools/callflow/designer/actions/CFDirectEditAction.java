/*
 * Makes a direct-edit action for the designer. It is enabled when the model behind the first
 * selected edit part is a LogicSubpart. When it runs, it acts only if exactly one part is
 * selected, and then it calls performDirectEdit on that part if it is an EditableEditPart, a
 * CommentEditPart or a LogicLabelEditPart. No label or tooltip is set, so only the action id
 * identifies it.
 */
package com.ibm.voicetools.callflow.designer.actions;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class CFDirectEditAction extends SelectionAction {

	/**
	 * private request for direct editing
	 */
	private static final String DIRECTEDIT_REQUEST = "Direct Edit";
	/** 
	 * DirectEdit string id
	 */
	public static final String DIRECTEDIT = "Direct Edit";

	/** 
	 * Our local request
	 */
	Request request = new Request(RequestConstants.REQ_OPEN);

   public CFDirectEditAction(IWorkbenchPart part) {
      super(part);
      // Only the id is set here; text and tooltip stay at the SelectionAction defaults.
      setId(DIRECTEDIT);
   }
   
   protected boolean calculateEnabled() {
   	  return canPerformAction();
   }

   private boolean canPerformAction() {
	  if (getSelectedObjects().isEmpty())
		 return false;
	  try {
		  List selectedObjects = getSelectedObjects();
		   if (selectedObjects.size() >=0 ) {
		   	  if ( selectedObjects.get(0) instanceof EditPart) {
			   	  EditPart editPart = (EditPart) selectedObjects.get(0);
			   	  // The check is based on the model type, not the edit part type, so an enabled
			   	  // action can still do nothing in run.
			   	  if (editPart.getModel() instanceof com.ibm.voicetools.callflow.designer.model.LogicSubpart)
				  	return true;
			  }
		  }
	  } catch (Exception ee) {
	  }
	  return false;
   }   

   /**
    * Run this action
    */
   public void run() {
	   List selectedObjects = getSelectedObjects();
	   // With two or more parts selected the action may be enabled, but run does nothing.
	   if (selectedObjects.size() == 1) {
	   		EditPart ep = (EditPart)selectedObjects.get(0);
	   		// The three edit part types are tried in this order; a part that matches none of them
	   		// is left unchanged.
	   		if (ep instanceof com.ibm.voicetools.callflow.designer.edit.EditableEditPart) {
		   		com.ibm.voicetools.callflow.designer.edit.EditableEditPart part = (com.ibm.voicetools.callflow.designer.edit.EditableEditPart)ep;
				part.performDirectEdit();
		   	} else if (ep instanceof com.ibm.voicetools.callflow.designer.edit.CommentEditPart) {
		   		com.ibm.voicetools.callflow.designer.edit.CommentEditPart part = (com.ibm.voicetools.callflow.designer.edit.CommentEditPart)ep;
				part.performDirectEdit();
		   	} else if (ep instanceof com.ibm.voicetools.callflow.designer.edit.LogicLabelEditPart) {
		   		com.ibm.voicetools.callflow.designer.edit.LogicLabelEditPart part = (com.ibm.voicetools.callflow.designer.edit.LogicLabelEditPart)ep;
				part.performDirectEdit();
		   	}
	   }
   }
}
