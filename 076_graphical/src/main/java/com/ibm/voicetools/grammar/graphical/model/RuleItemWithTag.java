/*
 * Editable item element with a tag. It reuses the tag created by RuleExpansionWithTag, keeps that
 * tag's 10 by 20 size and moves it to (10,30). It also supplies the item-with-tag default size and
 * a RuleItemWithTagEditPart.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleItemWithTagEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * This is the data model for the rule item with tag element. 
 */
public class RuleItemWithTag extends RuleExpansionWithTag implements IRuleItem { 
	public RuleItemWithTag() {
		super();
		this.setEditable(true);
		getTag().setLocation(10,30);
	}

	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_ITEM_WITHTAG_SIZE;
	}

	public EditPart createEditPart() {
			return new RuleItemWithTagEditPart(this);
	}
}
