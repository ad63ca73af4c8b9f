/*
 * Model node for an optional embedded reference; it keeps EmbeddedReference behaviour but starts
 * non-editable and builds its own GEF edit part.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalEmbeddedReferenceEditPart;

import org.eclipse.gef.EditPart;

public class OptionalEmbeddedReference extends EmbeddedReference {

	public OptionalEmbeddedReference() {
		super();
		// Runs after super(), so false replaces whatever editability the parent constructor left.
		setEditable(false);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#createEditPart()
	 */
	public EditPart createEditPart() {
		return new OptionalEmbeddedReferenceEditPart(this);
	}
}
