/*
 * Tagged optional reference: it extends RuleExpansionWithTag, not RuleReference, to gain a tag,
 * and implements IRuleReference so code checking that interface treats it as a reference.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalRefWithTagEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class OptionalReferenceWithTag extends RuleExpansionWithTag implements IRuleReference {

	public OptionalReferenceWithTag() {
		super();
		setEditable(true);
		// Same tag position, (10, 30), as OptionalItemWithTag.
		getTag().setLocation(10, 30);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#createEditPart()
	 */
	public EditPart createEditPart() {
		return new OptionalRefWithTagEditPart(this);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#getDefaultSize()
	 */
	public Dimension getDefaultSize() {
		// Uses the rule-reference size, not the INITIAL_ITEM_SIZE used by OptionalItemWithTag,
		// although both extend the same base class.
		return GrammarConstants.INITIAL_RULE_REFERENCE_SIZE;
	}

}
