/*
 * Editable rule reference with a tag, whose display comes from a RuleReferenceWithTagEditPart.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleReferenceWithTagEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * This is the data model for the rule reference with tag element. 
 */
public class RuleReferenceWithTag extends RuleExpansionWithTag implements IRuleReference { 
	public RuleReferenceWithTag() {
		super();
		this.setEditable(true);
		// The tag created by RuleExpansionWithTag keeps its 10 by 20 size and is moved to (10,30),
		// the same offset RuleItemWithTag uses.
		this.getTag().setLocation(10,30);
	}

	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_RULE_REFERENCE_WITHTAG_SIZE;
	}

	public EditPart createEditPart() {
			return new RuleReferenceWithTagEditPart(this);
	}
}
