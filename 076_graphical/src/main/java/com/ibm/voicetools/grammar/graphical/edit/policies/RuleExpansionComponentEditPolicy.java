/*
 * Builds the delete command for a rule expansion shape, picking the embedded-reference variant
 * when the model is one. Normally the model itself is removed from its parent. When the model is
 * the only child of a RuleAlternative, the whole alternative is removed from the alternative's
 * parent instead.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.grammar.graphical.model.IEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.RuleAlternative;
import com.ibm.voicetools.grammar.graphical.model.commands.EmbeddedReferenceDeleteCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.RuleExpansionDeleteCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Provides component editpolicy for rule expansion delete functionality
 *  
 */
public class RuleExpansionComponentEditPolicy extends
        GrammarBaseComponentEditPolicy {
    /**
     * Create delete command for sequence element type shape
     *  
     */
    protected Command createDeleteCommand(GroupRequest request) {
        // Both checks must pass, or no delete command is offered for the shape.
        if (!(getHost().getParent().getModel() instanceof IDynamicContainer))
            return null;

        if (!(getHost().getModel() instanceof IDynamicModel))
            return null;

        IDynamicModel ruleExpansionModel = (IDynamicModel) getHost()
                .getModel();

        RuleExpansionDeleteCommand ruleExpansionDeleteCommand = null;
        // Embedded references need their own delete command subclass; both kinds take the same
        // contents and child settings below.
        if (ruleExpansionModel instanceof IEmbeddedReference) {
            ruleExpansionDeleteCommand = new EmbeddedReferenceDeleteCommand();
        } else {
            ruleExpansionDeleteCommand = new RuleExpansionDeleteCommand();
        }
        if (ruleExpansionModel.getParent() instanceof RuleAlternative) {
            //if this is the only child of the alternative, the alternative
            //itself is deleted from its parent
            if (ruleExpansionModel.getParent().getChildren().size() <= 1) {
                ruleExpansionDeleteCommand.setContentsModel(ruleExpansionModel
                        .getParent().getParent());
                ruleExpansionDeleteCommand.setChildToDelete(ruleExpansionModel
                        .getParent());
            } else {
                ruleExpansionDeleteCommand.setContentsModel(ruleExpansionModel
                        .getParent());
                ruleExpansionDeleteCommand.setChildToDelete(ruleExpansionModel);
            }
        } else {
            // Outside an alternative the expansion is always removed directly from its own parent.
            ruleExpansionDeleteCommand.setContentsModel(ruleExpansionModel
                    .getParent());
            ruleExpansionDeleteCommand.setChildToDelete(ruleExpansionModel);
        }
        return ruleExpansionDeleteCommand;
    }
}
