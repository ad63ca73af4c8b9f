/*
 * Makes an "add child" action for the call flow designer that takes its state from the current
 * selection. Whether it is enabled depends only on the model behind the first selected edit part:
 * a Prompt, Processing or Decision enables it, and a Confirmation or anything else disables it.
 * The same enablement check also sets the menu label. When the action runs, every selected edit
 * part gets the same request, and the commands they return are executed together as one compound
 * command.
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

public class AddChildAction extends SelectionAction {

	/**
	 * private request for addition of children
	 */
	private static final String ADDCHILD_REQUEST = "Add Child";
	/** 
	 * AddChild string id
	 */
	public static final String ADDCHILD = "Add Child";

	/** 
	 * Our local request
	 */
	Request request = new Request(ADDCHILD_REQUEST);

   public AddChildAction(IWorkbenchPart part) {
      super(part);
      setId(ADDCHILD);
	  // This is only the starting label, because canPerformAction replaces it each time enablement
	  // is checked.
	  setText(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText"));
      setToolTipText(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionToolTipText"));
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
			   	  // Confirmation is rejected before the Prompt test runs, so a Confirmation model
			   	  // never enables the action, even if it would also pass the Prompt test.
			   	  if (editPart.getModel() instanceof com.ibm.voicetools.callflow.designer.model.Confirmation)
				  	return false;
				  if (editPart.getModel() instanceof com.ibm.voicetools.callflow.designer.model.Prompt) {
					// The label is set again here because an earlier Processing or Decision
					// selection may have left the add-result text in place.
					setText(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText"));
				  	return true;
				  }
				  if (editPart.getModel() instanceof com.ibm.voicetools.callflow.designer.model.Processing ||
				      editPart.getModel() instanceof com.ibm.voicetools.callflow.designer.model.Decision) {
					setText(CallFlowResourceHandler.getString("AddChildAction.AddResult"));
				  	return true;
				  }
			  }
		  }
	  } catch (Exception ee) {
	  	// If any check throws, a message is printed and the action falls through to disabled.
	  	System.out.println("throw in canPerformAction: AddChildAction");
	  }
	  return false;
   }   

   /**
    * Find the command to add a child
    * @return Command to add a child
    */
   private Command getCommand() {
	   List selectedObjects = getSelectedObjects();
	   // Putting every part's command into one compound command lets a multi-part add run, and be
	   // undone, as a single step.
	   CompoundCommand compoundCommand = new CompoundCommand();
	   compoundCommand.setDebugLabel("AddChildAction");//$NON-NLS-1$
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
	  // execute is inherited from SelectionAction and runs the command on the part's command
	  // stack.
	  execute(getCommand());
   }
}
