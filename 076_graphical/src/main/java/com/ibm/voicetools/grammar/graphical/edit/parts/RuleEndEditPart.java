/*
 * Supplies a RuleEndFigure for this non-editable tag-container part and adds no other behaviour.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.figures.RuleEndFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

import org.eclipse.draw2d.IFigure;

public class RuleEndEditPart extends NonEditableTagContainerEditPart {

	public RuleEndEditPart(IGrammarElement element) {
		super(element);
	}

	protected IFigure createFigure() {

		return new RuleEndFigure();
	}

}
