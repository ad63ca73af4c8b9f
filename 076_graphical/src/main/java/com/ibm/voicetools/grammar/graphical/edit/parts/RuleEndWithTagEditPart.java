/*
 * Supplies a RuleEndWithTagFigure for this non-editable expansion-with-tag part, with absolute XY
 * placement of children and its own pair of edit policies.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarArrangeEditPartComponentPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionWithTagLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.figures.RuleEndWithTagFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.EditPolicy;

public class RuleEndWithTagEditPart extends NonEditableExpansionWithTagEditPart {

	public RuleEndWithTagEditPart(IGrammarElement element) {
		super(element);
	}

	protected IFigure createFigure() {
		RuleEndWithTagFigure container = new RuleEndWithTagFigure();
		container.setLayoutManager(new XYLayout());
		return container;
	}

	protected void createEditPolicies() {
		// The superclass method is not called, so the arrange component policy and the tag layout
		// policy are the only policies this method installs.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GrammarArrangeEditPartComponentPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new RuleExpansionWithTagLayoutEditPolicy());
	}

}
