package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.commands.LogicLabelCommand;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * Provides the command that applies the changes done during direct edit
 * of a label.
 */
public class LabelDirectEditPolicy extends DirectEditPolicy
{
    /**
     * Creates the command that sets the edited text on the label.
     *
     * @param request the direct edit request
     * @return The label's edit command
     */
    protected Command getDirectEditCommand(DirectEditRequest request)
    {
        // The host must be a LogicLabelEditPart with a LogicLabel model, and the cell editor value
        // must be a String, or these casts throw.
        String s = (String) request.getCellEditor().getValue();
        LogicLabelEditPart lp = (LogicLabelEditPart)getHost();
        return new LogicLabelCommand((LogicLabel)lp.getModel(), s);
    }

    /**
     * Changes the text of the direct editor to be shown to the user.
     *
     * @param request used to extract the new text
     */
    protected void showCurrentEditValue(DirectEditRequest request)
    {
        // This is a preview only: it changes the figure directly without a command. The real
        // change comes from getDirectEditCommand.
        String newVal = (String) request.getCellEditor().getValue();
        Label fig = (Label) getHostFigure();
        fig.setText(newVal);
        fig.getUpdateManager().performUpdate(); //Force a size revalidation
    }
}
