/*
 * StackContainer variant whose only added behaviour is creating a TopStackContainerEditPart to
 * display it.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.TopStackContainerEditPart;

import org.eclipse.gef.EditPart;

public class TopStackContainer extends StackContainer {

	public TopStackContainer() {
		super();
	}

	/**
	 * @return org.eclipse.gef.EditPart
	 */
	public EditPart createEditPart() {
		return new TopStackContainerEditPart(this);
	}

}
