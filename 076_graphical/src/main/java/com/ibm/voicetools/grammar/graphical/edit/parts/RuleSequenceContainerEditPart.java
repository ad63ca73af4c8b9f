/*
 * Builds the figure and edit policies for a rule sequence container. The figure is a light grey
 * box whose OrderedLayout lines children up left to right. Compared with SequenceContainerEditPart
 * it uses less bottom padding and no spacing. Child handling, property change handling and the
 * visuals refresh are all inherited.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.figures.DynamicContainerFigureImpl;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawableContainer;
import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarArrangeEditPartComponentPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleSequenceEditPolicy;
import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;
import com.ibm.voicetools.grammar.graphical.model.IGrammarDrawableContainer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;

/**
 * Creates Figures
 *
 */
public class RuleSequenceContainerEditPart extends SequenceContainerEditPart {

	public RuleSequenceContainerEditPart() {
		super();
	}

	public RuleSequenceContainerEditPart(IGrammarDrawableContainer model) {
		super(model);
	}
	
	protected IFigure createFigure() {
		
		IDynamicDrawableContainer model =
			(IDynamicDrawableContainer) getModel();

		// Horizontal, with 150 padding on the right and 25 below; with spacing 0, children sit
		// edge to edge, unlike the 10 used by the superclass.
		OrderedLayout layout = new OrderedLayout();
		layout.setHorizontal(true);
		layout.setRightPadding(150);
		layout.setBottomPadding(25);
		
		layout.setLeftPadding(10);		
		layout.setTopPadding(10);
		layout.setSpacing(0);

		DynamicContainerFigureImpl f = new DynamicContainerFigureImpl(layout);

		f.setSize(model.getSize());
		f.setLocation(model.getLocation());
		f.setBackgroundColor(COLOR_VERY_LIGHT_GREY);

		// The layout gets its host figure after the figure is built around it, so layout and
		// figure reference each other before the figure is returned.
		layout.setFigure(f);

		return f;
	}

	protected void createEditPolicies() {
		installEditPolicy(
			EditPolicy.LAYOUT_ROLE,
			new RuleSequenceEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GrammarArrangeEditPartComponentPolicy());		

	}
}
