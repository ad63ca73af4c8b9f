/*
 * Makes an "add link" action that works like the add-child action but checks for a different
 * model. It is enabled only when the model behind the first selected edit part is a Link. When it
 * runs, every selected edit part is asked for a command for the shared "Add Link" request, and the
 * results are executed as one compound command. Unlike the add-child action, the label is set once
 * in the constructor and never changes.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class AddChildLink extends SelectionAction {

	/**
	 * private request for addition of links
	 */
	private static final String ADDCHILD_REQUEST = "Add Link";
	/** 
	 * AddLink string id
	 */
	public static final String ADDCHILD = "Add Link";

	/** 
	 * Our local request
	 */
	Request request = new Request(ADDCHILD_REQUEST);

   public AddChildLink(IWorkbenchPart part) {
      super(part);
      setId(ADDCHILD);
	  setText(CallFlowResourceHandler.getString("AddChildLink.AddChild.ActionLabelText"));
      setToolTipText(CallFlowResourceHandler.getString("AddChildLink.AddChild.ActionToolTipText"));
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
			   	  // Only the first selected object decides whether the action is enabled, and only
			   	  // a Link model enables it.
			   	  if (editPart.getModel() instanceof com.ibm.voicetools.callflow.designer.model.Link)
				  	return true;
			  }
		  }
	  } catch (Exception ee) {
	  	// An exception during the check is printed and leaves the action disabled.
	  	System.out.println("throw in canPerformAction: AddChildLink");
	  }
	  return false;
   }   

   /**
    * Find the command to add a link
    * @return Command to add a link
    */
   private Command getCommand() {
	   List selectedObjects = getSelectedObjects();
	   // The per-part commands are grouped so the whole add is a single undoable step.
	   CompoundCommand compoundCommand = new CompoundCommand();
	   compoundCommand.setDebugLabel("AddChildLink");//$NON-NLS-1$
	   for (int i=0; i<selectedObjects.size(); i++){
	       EditPart editPart = (EditPart)selectedObjects.get(i);
	       Command cmd = editPart.getCommand(request);
	       compoundCommand.add(cmd);
	   }	
	   return compoundCommand;
   }

   /**
    * Run this action
    */
   public void run() {
	  execute(getCommand());
   }
}
