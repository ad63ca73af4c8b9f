package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.SequenceContainerEditPart;

import org.eclipse.gef.EditPart;

/**
 * This class serves as a base sequence or group of grammar elements
 */
public class SequenceContainer extends GrammarDrawableContainer {
	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.DrawableContainer#createEditPart()
	 */
	public EditPart createEditPart() {
		// RuleSequenceContainer overrides this to supply its own edit part.
		return new SequenceContainerEditPart(this);
	}
}
