package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.PublicRuleEditPart;

import org.eclipse.gef.EditPart;

/**
 * A public rule: other grammars may refer to it.
 */
public class PublicRule extends Rule {
	public PublicRule() {
		super();
		setEditable(true);
	}

	public EditPart createEditPart() {
		return new PublicRuleEditPart(this);
	}
}
