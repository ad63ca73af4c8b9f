/*
 * Makes a copy action for the designer. The enablement check also records what will be copied:
 * when the selection is not empty and its first element is not the diagram edit part, the selected
 * list is kept in template. run puts that template on GEF's default clipboard and then resets the
 * paste location kept by LogicPasteTemplateAction.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.edit.LogicDiagramEditPart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class CopyAction extends SelectionAction {
	
	private Object template;
	public static final String COPYID = "cfdCopy";

   public CopyAction(IWorkbenchPart part) {
      super(part);
      setId(COPYID);
	  setText(CallFlowResourceHandler.getString("CopyAction.Text"));
   }
   
   protected boolean calculateEnabled() {
   	  return canPerformAction();
   }

   private boolean canPerformAction() {
   	// template is cleared at every enablement check, so a failed check leaves nothing to copy.
   	template = null;
	  if (getSelectedObjects().isEmpty())
		 return false;
	  try {
	  	  List selectedObjects = getSelectedObjects();
	  	  if (selectedObjects.size()>0){
		  	  // When the diagram itself is first in the selection, copying is disabled.
		  	  if (selectedObjects.get(0) instanceof LogicDiagramEditPart)
		  	  	  return false;
		  	  template = selectedObjects;
		  	  return true;
	  	  }
	  	  return false;
	  } catch (Exception ee) {
	  	System.out.println("throw in CopyAction - canPerformAction");
	  } 
	  return false;
   }

   /**
    * Run this action
    */
   public void run() {
	  // clipboard copy
	  Clipboard.getDefault().setContents(template);
	  // The paste location is reset after every copy.
	  LogicPasteTemplateAction.clrPasteLocation();
   }
}
