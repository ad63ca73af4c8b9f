/*
 * Checks that the editor's diagram holds exactly one Start element among its direct children. If
 * there is none, or more than one, it shows a localized message in a validation dialog and stops.
 * Otherwise it hands the deeper checks to that Start element. The constructor ties the action to a
 * LogicEditor and sets its id and localized label and tooltip, and run does the checking.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.model.Start;
import com.ibm.voicetools.callflow.designer.model.ValidationDialog;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.ui.actions.EditorPartAction;
import org.eclipse.ui.IEditorPart;

public class ValidateAction extends EditorPartAction {

   /**
    * Kept from the constructor; run reads the diagram from it, while the error dialogs take their
    * shell from LogicEditor.getCurrentEditor().
    */
   private LogicEditor editor;

	public static final String VALIDATE = "Validate";
	
	public ValidateAction(IEditorPart editor){
		super(editor);
		// The cast throws ClassCastException for any editor part that is not a LogicEditor.
		this.editor = (LogicEditor) editor;
		
		setId(VALIDATE);
		setText(CallFlowResourceHandler.getString("ValidateAction.ValidateText"));
		setToolTipText(CallFlowResourceHandler.getString("ValidateAction.ValidateTip"));		
	}
	public void run(){
		List list = editor.getLogicDiagram().getChildren();
		Start start =null;
		String errorstr;
		
		// Only direct children are scanned; the first Start is kept and a second one ends the scan
		// at once, e.g. children [Prompt, Start, Start] show Error1 when index 2 is reached.
		for (int cindex =0; cindex<list.size(); cindex++){
			Object objt = list.get(cindex);
			if (objt instanceof Start ){
				if (start ==null) start = (Start) objt;
				else {
					errorstr = CallFlowResourceHandler.getString("ValidateAction.Error1");
					ValidationDialog validD = new ValidationDialog(LogicEditor.getCurrentEditor().getEditorSite().getShell(), CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle")); //$NON-NLS-1$
					validD.showMessage(errorstr);
					return;
				}
			}
		}   	
		// Reached only with zero or one Start; zero gives Error2.
		if (start ==null) {
			errorstr = CallFlowResourceHandler.getString("ValidateAction.Error2");
			ValidationDialog validD = new ValidationDialog(LogicEditor.getCurrentEditor().getEditorSite().getShell(), CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle")); //$NON-NLS-1$
			validD.showMessage(errorstr);
			return;			
		}		
		// Exactly one Start exists here, so the rest of the validation is left to it.
		start.Validate();
	}

	/**
	 * The action stays enabled whatever the diagram contains.
	 */
	protected boolean calculateEnabled() {
		return true;
	}

}
