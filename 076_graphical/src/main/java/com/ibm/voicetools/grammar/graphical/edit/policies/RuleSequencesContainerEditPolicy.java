package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.policies.SequenceLayoutEditPolicy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Provides attach sequence layout edit policy to the Rule
 *  
 */
public class RuleSequencesContainerEditPolicy extends SequenceLayoutEditPolicy {
    /**
     * Returns null for every request, so nothing can be created directly in this container.
     */
    protected Command getCreateCommand(CreateRequest request) {
        return null;
    }
}
