/*
 * Model for an assignment tag, which differs from Tag only in creating an AssignmentTagEditPart to
 * display it.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.AssignmentTagEditPart;

import org.eclipse.gef.EditPart;

/**
 * The model of an assignment tag
 * 
 */

public class AssignmentTag extends Tag {

	/**
	 * Constructor
	 */
	public AssignmentTag() {
		super();
	}

	public EditPart createEditPart() {
		AssignmentTagEditPart editPart = new AssignmentTagEditPart(this);
		return editPart;
	}

}
