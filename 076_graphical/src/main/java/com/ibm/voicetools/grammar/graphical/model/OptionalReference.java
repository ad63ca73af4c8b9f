/*
 * Model node for an optional rule reference: RuleReference behaviour, started editable, with a
 * dedicated OptionalReferenceEditPart and the inherited default size.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalReferenceEditPart;

import org.eclipse.gef.EditPart;

public class OptionalReference extends RuleReference implements IRuleReference {

	/**
	 * Constructor for OptionalReference.
	 */
	public OptionalReference() {
		super();
		// Set after super(), so true replaces whatever the parent constructor chose.
		setEditable(true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#createEditPart()
	 */
	public EditPart createEditPart() {
		return new OptionalReferenceEditPart(this);
	}

}
