/*
 * Edit part for one rule alternative. It draws the alternative as a very light grey
 * RuleAlternativeFigure, sized and placed from the model. It installs an ordered layout policy and
 * an arrange component policy. On refresh, a RuleAlternative model gives its size to the parent as
 * an ordered layout constraint; any other model falls back to the superclass refresh.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.layouts.OrderedLayoutConstraint;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawableContainer;
import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarArrangeEditPartComponentPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleAlternativeOrderedLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.figures.RuleAlternativeFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarDrawableContainer;
import com.ibm.voicetools.grammar.graphical.model.RuleAlternative;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;

public class AlternativeEditPart extends SequenceContainerEditPart {

	public AlternativeEditPart(IGrammarDrawableContainer element) {
		super(element);
		// The part activates itself as soon as it is built, rather than waiting for the parent to
		// activate it.
		this.activate();
	}

	/**
	 * The figure's first size and location are copied from the model, so the model must already
	 * have both set.
	 */
	protected IFigure createFigure() {
		IDynamicDrawableContainer model = (IDynamicDrawableContainer)getModel();
		RuleAlternativeFigure alternativeFigure = new RuleAlternativeFigure();
		alternativeFigure.setSize(model.getSize());
		alternativeFigure.setLocation(model.getLocation());
		Color color = COLOR_VERY_LIGHT_GREY;
		alternativeFigure.setBackgroundColor(color);
		return alternativeFigure;
	}

	protected void createEditPolicies() {
		installEditPolicy(
			EditPolicy.LAYOUT_ROLE,
			new RuleAlternativeOrderedLayoutEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GrammarArrangeEditPartComponentPolicy());
	}

	protected void refreshVisuals() {
		Object model = getModel();
		if (model instanceof RuleAlternative) {
			((RuleAlternative) model).getLocation();
			Dimension size = ((RuleAlternative) model).getSize();
			OrderedLayoutConstraint constraint =
				new OrderedLayoutConstraint(size);
			// The constraint holds only the model's size and a fixed offset of 0 and 5. The
			// parent's ordered layout works out the actual position from the order of its
			// children.
			constraint.setOffset(0, 5);
			((GraphicalEditPart) getParent()).setLayoutConstraint(
				this,
				getFigure(),
				constraint);
		} else
			super.refreshVisuals();

	}

}
