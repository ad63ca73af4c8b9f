package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.RootRuleEditPart;

import org.eclipse.gef.EditPart;

/**
 * The grammar's root rule (public), where recognition starts.
 */
public class RootRule extends Rule {
	public RootRule() {
		super();
		setEditable(true);
	}

	public EditPart createEditPart() {
		return new RootRuleEditPart(this);
	}
}
