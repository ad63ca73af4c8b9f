/*
 * Tag edit part for assignment tags that overrides nothing, so all of its behaviour comes from
 * TagEditPart.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

public class AssignmentTagEditPart extends TagEditPart {

	public AssignmentTagEditPart(IGrammarElement model) {
		super(model);
	}


}
