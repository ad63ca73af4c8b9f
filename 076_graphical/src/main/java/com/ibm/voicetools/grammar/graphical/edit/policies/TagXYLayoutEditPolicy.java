package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.policies.SequenceLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.edit.parts.EditableTagContainerEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.NonEditableTagContainerEditPart;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansionWithTag;
import com.ibm.voicetools.grammar.graphical.model.Tag;
import com.ibm.voicetools.grammar.graphical.model.commands.AddTagBaseCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Layout edit policy for tag containers; tags dropped on a tag container are
 * added to its model, other create requests are passed to the parent's
 * layout edit policy
 *  
 */
public class TagXYLayoutEditPolicy extends SequenceLayoutEditPolicy {
    /**
     * Return command which adds a tag or is provided by the parent layout policy
     */
    protected Command getCreateCommand(CreateRequest request) {
        EditPart parent = getHost();
        Object createNewObject = request.getNewObject();
        Object parentModel = getHost().getModel();

        // A tag is added here only when the host model is not an IRuleExpansionWithTag and the
        // host is one of the two tag container edit parts.
        if ((createNewObject instanceof Tag)
                && !(parentModel instanceof IRuleExpansionWithTag)
                && ((parent instanceof EditableTagContainerEditPart)
                        || parent instanceof NonEditableTagContainerEditPart)) {
            AddTagBaseCommand addTagBaseCommand = new AddTagBaseCommand();
            // The host model must be an IRuleExpansion, otherwise the cast throws
            // ClassCastException.
            addTagBaseCommand.setOldObject((IRuleExpansion) getHost()
                    .getModel());
            return addTagBaseCommand;
        }

        // Every other request goes to the parent's layout policy, so the drop is handled as if it
        // were made on the parent.
        parent = getHost().getParent();
        // A host with no parent gets no command.
        if (parent == null)
            return null;

        EditPolicy parentLayoutPolicy = parent
                .getEditPolicy(EditPolicy.LAYOUT_ROLE);
        if (parentLayoutPolicy instanceof LayoutEditPolicy) {
            return ((LayoutEditPolicy) parentLayoutPolicy).getCommand(request);
        }
        return null;
    }
}
