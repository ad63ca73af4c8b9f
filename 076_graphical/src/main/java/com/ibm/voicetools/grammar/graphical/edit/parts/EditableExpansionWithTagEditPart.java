/*
 * Abstract editable part that adds nothing to EditableEditPart. Subclasses inherit its direct
 * editing and text property handling unchanged.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

public abstract class EditableExpansionWithTagEditPart extends EditableEditPart {
	
	public EditableExpansionWithTagEditPart (IGrammarElement model) {
		super(model);
	}

}
