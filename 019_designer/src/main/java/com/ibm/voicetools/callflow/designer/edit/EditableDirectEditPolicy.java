/*
 * Turns a finished direct edit of a text element into one undoable command, and mirrors the text
 * into the figure while the user types. On commit, a label change and a size and location
 * constraint are built from the cell editor's string and the host part's model and figure. The two
 * are then chained so they execute and undo as a unit. While editing, the figure is updated and
 * repainted at once, before any model change.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.EditableFigure;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.commands.EditableLabelCommand;
import com.ibm.voicetools.callflow.designer.model.commands.SetConstraintCommand;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.jface.viewers.CellEditor;

/**
 * EditableDirectEditPolicy
 * 
 */
public class EditableDirectEditPolicy extends DirectEditPolicy {

	/**
	 * Return a command that will change the model.
	 * 
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */

	protected Command getDirectEditCommand(DirectEditRequest aRequest) {

		CellEditor cellEditor = aRequest.getCellEditor();
		// The host edit part installs a text cell editor, so the value is expected to be a String;
		// the same string feeds the label command and the live preview.
		String valueString = (String) cellEditor.getValue();

		EditableEditPart editPart = (EditableEditPart) getHost();

		EditableLabelCommand cmd = new EditableLabelCommand(
				(Editable) (editPart.getModel()), valueString);
		cmd.setLabel(CallFlowResourceHandler
				.getString("EditableTextLabelCommand.Label"));

		EditableFigure figure = editPart.getEditableFigure();
		int width = FigureUtilities.getTextExtents(valueString, figure.getFont()).width;

		int height = ((Editable) (editPart.getModel())).getMinWidth();

		SetConstraintCommand setConstraintCmd = new SetConstraintCommand();
		// The constraint keeps the figure's current location, so the element stays where it is and
		// only its size is reset.
		setConstraintCmd.setLocation(editPart.getEditableFigure().getLocation());
		// The new width is the model's minimum width and the height is the figure's current
		// height; for example, a minimum width of 80 on a figure 40 high gives 80x40.
		setConstraintCmd.setSize(new Dimension(height, editPart
				.getEditableFigure().getSize().height));

		setConstraintCmd.setPart((LogicSubpart) editPart.getModel());

		// chain wraps both commands into one compound command, so a single undo reverts the text
		// and the size together.
		return cmd.chain(setConstraintCmd);
	}

	/**
	 * Show the typed text in the window when the direct editor is used.
	 * 
	 * @param aRequest
	 *            the request used to perform the edit.
	 */
	protected void showCurrentEditValue(DirectEditRequest aRequest) {
		CellEditor cellEditor = aRequest.getCellEditor();
		String valueString = (String) cellEditor.getValue();
		EditableFigure figure = (EditableFigure) getHostFigure();
		figure.setText(valueString);
		// Forces the pending repaint now, so each keystroke shows in the figure before any command
		// is created.
		getHostFigure().getUpdateManager().performUpdate();

	}

}
