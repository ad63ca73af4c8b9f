package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

/**
 * superclass for non-editable EditParts that have a tag in the weird supplemental panel 
 * 
 */
public abstract class NonEditableExpansionWithTagEditPart extends GrammarElementEditPart {
	
	/**
	 * Constructor for NonEditableExpansionWithTagEditPart.
	 */
	public NonEditableExpansionWithTagEditPart(IGrammarElement model) {
		// Adds no behaviour of its own and hands the model to GrammarElementEditPart.
		super(model);
	}
}
