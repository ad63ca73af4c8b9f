package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.commands.LogicLabelCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;

/**
 * EditPolicy for a LogicLabelEditPart
 * 
 */
public class LogicLabelEditPolicy extends LogicElementEditPolicy {

    
    /**
     * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#getCommand(org.eclipse.gef.Request)
     */
    public Command getCommand(Request request) {
        // drag-drop text
        if ("$Native Drop Request".equals(request.getType())) //$NON-NLS-1$
            return getDropTextCommand((NativeDropRequest) request);

        // Deleting a label that sits under a link is decided by the link. Its command is returned
        // as-is, even when it is null. Any other parent falls through to the default handling.
        if (RequestConstants.REQ_DELETE.equals(request.getType())) {
            EditPart partChild = getHost();
            EditPart partParent = partChild.getParent();
            if (partParent instanceof LinkEditPart) {
                // we've received a request to delete a logic label
                // call the parent link edit part for guidance as to what to do
                Command retCmd =
                    ((LinkEditPart) partParent).getDeleteCommand(partChild);
                return retCmd;
            }
        }
        
        return super.getCommand(request);
    }

    /**
     * @see org.eclipse.gef.editpolicies.AbstractEditPolicy#getTargetEditPart(org.eclipse.gef.Request)
     */
    public EditPart getTargetEditPart(Request request) {
        // Native drop requests target this label itself rather than a part found by the default
        // lookup.
        if ("$Native Drop Request".equals(request.getType())) //$NON-NLS-1$
            return getHost();
        return super.getTargetEditPart(request);
    }

    /**
     * @param nativeDropRequest
     * @return drag-drop text(data)
     */
    protected Command getDropTextCommand(NativeDropRequest nativeDropRequest) {
        // The dropped data must be a String. It is applied to this label through a
        // LogicLabelCommand.
        return new LogicLabelCommand(
            (LogicLabel) getHost().getModel(),
            (String) nativeDropRequest.getData());
    }

}
