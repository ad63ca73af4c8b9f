/*
 * Editable rule reference without a tag. It inherits comment handling and sibling navigation from
 * RuleExpansion and adds only its default size and a RuleReferenceEditPart.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleReferenceEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * This is the data model for the rule reference without tag element. 
 */
public class RuleReference extends RuleExpansion implements IRuleReference { 
	public RuleReference() {
		super();
		this.setEditable(true);
	}

	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_RULE_REFERENCE_SIZE;
	}

	public EditPart createEditPart() {
			return new RuleReferenceEditPart(this);
	}
}
