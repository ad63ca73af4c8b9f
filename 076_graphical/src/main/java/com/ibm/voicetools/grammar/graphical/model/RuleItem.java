package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleItemEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * This is the data model for the rule item without tag element. 
 */
public class RuleItem extends RuleExpansion implements IRuleItem { 
	public RuleItem() {
		super();
		// Items start editable, in both the plain and the tagged variant.
		this.setEditable(true);
	}

	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_ITEM_SIZE;
	}

	public EditPart createEditPart() {
			return new RuleItemEditPart(this);
	}
}
