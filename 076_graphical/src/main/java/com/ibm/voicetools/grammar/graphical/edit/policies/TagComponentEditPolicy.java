/*
 * Builds the delete command for a tag shape by acting on the tag's parent expansion. When the
 * host's parent part holds an IRuleExpansionWithTag, a RemoveTagCommand targets that expansion
 * with propagation switched on. Any other parent gives no command.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.grammar.graphical.model.IRuleExpansionWithTag;
import com.ibm.voicetools.grammar.graphical.model.commands.RemoveTagCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Provides component editpolicy for tag delete functionality
 *  
 */
public class TagComponentEditPolicy extends GrammarBaseComponentEditPolicy {
    /**
     * Create command removing the tag from its parent expansion
     *  
     */
    protected Command createDeleteCommand(GroupRequest request) {
        Object parentModel = getHost().getParent().getModel();
        if (parentModel instanceof IRuleExpansionWithTag) {
            RemoveTagCommand removeTagCommand = new RemoveTagCommand();
            removeTagCommand.setOldObject((IRuleExpansionWithTag) parentModel);
            removeTagCommand.setPropagate(true);
            return removeTagCommand;
        }
        return null;
    }
}
