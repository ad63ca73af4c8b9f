/*
 * Model element for the connector that ends a rule. It supplies a fixed default size from
 * GrammarConstants and builds a RuleEndEditPart as its view. Unlike RuleExpansion, it hides the
 * comment carrier from adapter lookups.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleEndEditPart;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

/**
 * This is the data model for the rule end connector
 */
public class RuleEnd extends RuleExpansion implements IRuleEnd {
	public RuleEnd() {
		super();
	}

	public Dimension getDefaultSize() {
		return GrammarConstants.RULE_END_SIZE;
	}

	public EditPart createEditPart() {
		return new RuleEndEditPart(this);
	}
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.grammar.graphical.model.GrammarElement#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// A request for ICommentCarrier yields null, even though the RuleExpansion constructor
		// still creates a carrier. Every other adapter type falls through to RuleExpansion.
		if (adapter == ICommentCarrier.class) {
			return null;
		}
		else {
			return super.getAdapter(adapter);
		}
	}
}
