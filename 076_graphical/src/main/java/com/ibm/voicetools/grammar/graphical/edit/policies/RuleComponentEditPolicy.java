/*
 * Builds the delete command for a rule node from the host's model. The host's parent part must
 * hold a dynamic container and the host model must be dynamic. The model's ancestors are then
 * walked: its grandparent is removed from its great-grandparent, which has to be the Grammar.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.grammar.graphical.model.Grammar;
import com.ibm.voicetools.grammar.graphical.model.commands.RuleDeleteCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Provides component editpolicy for rule node delete functionality
 *  
 */
public class RuleComponentEditPolicy extends GrammarBaseComponentEditPolicy {
    /**
     * Create delete command to delete rule
     *  
     */
    protected Command createDeleteCommand(GroupRequest request) {
        //delete is only allowed for rule
        if (!(getHost().getParent().getModel() instanceof IDynamicContainer))
            return null;

        if (!(getHost().getModel() instanceof IDynamicModel))
            return null;

        IDynamicModel ruleModel = (IDynamicModel) getHost().getModel();
        // Each link of the chain is checked before it is used, so a model fewer than three levels
        // below a Grammar yields no command instead of a null dereference.
        if ((ruleModel.getParent() == null)
                || (ruleModel.getParent().getParent() == null)
                || (ruleModel.getParent().getParent().getParent() == null)
                || (!(ruleModel.getParent().getParent().getParent() instanceof Grammar)))
            return null;

        RuleDeleteCommand deleteCommand = new RuleDeleteCommand();
        deleteCommand.setContentsModel(ruleModel.getParent().getParent()
                .getParent());
        deleteCommand.setChildToDelete(ruleModel.getParent().getParent());
        return deleteCommand;
    }
}
