/*
 * Returns no create command for any request, so a drop onto an expansion that carries a tag gets
 * no command from this policy.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.policies.SequenceLayoutEditPolicy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

public class RuleExpansionWithTagLayoutEditPolicy extends
        SequenceLayoutEditPolicy {
    protected Command getCreateCommand(CreateRequest request) {
        //don't organize for IRuleExpansionWithTag
        return null;
    }
}
