package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.PrivateRuleEditPart;

import org.eclipse.gef.EditPart;

/**
 * A private rule: only this grammar refers to it.
 */
public class PrivateRule extends Rule {
	public PrivateRule() {
		super();
		setEditable(true);
	}

	public EditPart createEditPart() {
		return new PrivateRuleEditPart(this);
	}
}
