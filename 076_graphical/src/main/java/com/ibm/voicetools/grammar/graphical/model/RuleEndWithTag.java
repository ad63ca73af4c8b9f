/*
 * Model element for a rule end that carries a tag. The superclass creates the tag child and this
 * constructor repositions and resizes it. Like RuleEnd, it returns null when asked for its comment
 * carrier.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleEndWithTagEditPart;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * This is the data model for the rule end connector with tag
 */
public class RuleEndWithTag extends RuleExpansionWithTag implements IRuleEnd {
	public RuleEndWithTag() {
		super();
		// getTag is non-null here because the superclass constructor has just added a Tag as entry
		// 0. The tag is placed at (8,16) and resized to 55 by 17, replacing the 10 by 20 default.
		getTag().setLocation(8,16); 
		getTag().setSize(55,17); 
	}
	
	public EditPart createEditPart() {
		return new RuleEndWithTagEditPart(this);
	}
	
	public Dimension getDefaultSize() {
		return GrammarConstants.RULE_END_WITHTAG_SIZE;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.grammar.graphical.model.GrammarElement#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == ICommentCarrier.class) {
			return null;
		}
		else {
			return super.getAdapter(adapter);
		}
	}
}
