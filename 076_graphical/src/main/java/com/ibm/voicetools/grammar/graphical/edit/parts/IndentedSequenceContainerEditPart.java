package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.figures.DynamicContainerFigureImpl;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawableContainer;
import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarArrangeEditPartComponentPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.IndentedSequenceLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;
import com.ibm.voicetools.grammar.graphical.model.IGrammarDrawableContainer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;

/**
 * EditPart for an IndentedSequenceContainer. This type of container handles ordered Drawables in the
 * container. As items are added, they are laid out in the
 * order they were added to the container.
 * 
 */
public class IndentedSequenceContainerEditPart extends SequenceContainerEditPart
{
	/**
	 * Constructor for IndentedSequenceContainerEditPart.
	 */
	public IndentedSequenceContainerEditPart() {
		super();
	}

	/**
	 * Constructor for IndentedSequenceContainerEditPart.
	 * @param model
	 */
	public IndentedSequenceContainerEditPart(IGrammarDrawableContainer model) 
	{
		super(model);
	}

	/**
	 * Create a DynamicContainerFigureImpl with an indented OrderedLayout.
	 */
	protected IFigure createFigure() 
	{
		// The model must be an IDynamicDrawableContainer, or this cast fails.
		IDynamicDrawableContainer model = 
			(IDynamicDrawableContainer)getModel();
		// Children are laid out left to right with 10 between them. The left padding of 100 is
		// what produces the indent.
		OrderedLayout layout = new OrderedLayout();
		layout.setHorizontal(true);
		layout.setRightPadding(0);
		layout.setLeftPadding(100); //a good indent for sequences
		layout.setBottomPadding(0);
		layout.setTopPadding(0);
		layout.setSpacing(10);	
		layout.setYBehavior(1);	
		DynamicContainerFigureImpl figure = 
			new DynamicContainerFigureImpl(layout);
		// The figure starts at the model's stored size and location.
		figure.setSize(model.getSize());
		figure.setLocation(model.getLocation());
		figure.setBackgroundColor(COLOR_VERY_LIGHT_GREY);
		// The layout needs its figure, which in turn is built from the layout, so this link is
		// made after construction.
		layout.setFigure(figure);
		
		return figure;

	}


	/**
	 * Indicates the roles that EditPolicies to play during interactions
	 * with the figure handled by this EditPart.
	 */
	protected void createEditPolicies() 
	{
		/*
		 * 1) Items can be added to, moved in this container
		 * 2) Items handled by this EditPart can be deleted	   
		 */		
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new IndentedSequenceLayoutEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GrammarArrangeEditPartComponentPolicy());
	}

}
