package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.commands.EditableLabelCommand;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.jface.viewers.CellEditor;

/**
 * This policy instantiates the Command that is executed when the label of a
 * Node is edited.
 */
public class GotoDirectEditPolicy extends DirectEditPolicy {

	/**
	 * Return a command that will change the model.
	 * 
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */

	protected Command getDirectEditCommand(DirectEditRequest aRequest) {
		CellEditor cellEditor = aRequest.getCellEditor();
		// The cell editor's value must be an Integer, such as the value from the combo editor
		// GotoEditPart creates. A String value throws ClassCastException.
		Integer valueInteger = (Integer) cellEditor.getValue();
		EditableEditPart editPart = (EditableEditPart) getHost();

		EditableLabelCommand cmd = new EditableLabelCommand(
				(Editable) (editPart.getModel()), valueInteger);
		cmd.setLabel(CallFlowResourceHandler.getString("GotoTargetCommand.Label"));
		// Unlike EditableDirectEditPolicy, no size constraint is chained; only the label changes.
		return cmd;
	}

	/**
	 * Refresh the figure while the direct editor is used.
	 * 
	 * @param aRequest
	 *            the request used to perform the edit.
	 */
	protected void showCurrentEditValue(DirectEditRequest aRequest) {

		// The figure's text is not changed while editing; only pending repaints are flushed.
		getHostFigure().getUpdateManager().performUpdate();
	}
}
