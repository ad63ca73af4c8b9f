/*
 * Edit part for a sequence container model: it draws the model as a light grey box whose
 * OrderedLayout arranges children horizontally, and keeps child figures in step with the model. A
 * '_children' property change runs GEF's refreshChildren, which reads getModelChildren and calls
 * addChildVisual for each new child edit part. refreshVisuals passes this container's own model
 * location and size to the parent edit part as a Rectangle constraint.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.figures.DynamicContainerFigureImpl;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawableContainer;
import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarArrangeEditPartComponentPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleSequenceEditPolicy;
import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;
import com.ibm.voicetools.grammar.graphical.model.IGrammarDrawableContainer;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;

/**
 * Creates Figures
 *
 */
public class SequenceContainerEditPart extends GrammarContainerEditPart {

	public static final boolean FUNKY_COLORS_ON = false;

	/**
	 * Shared background color for this class and its subclasses, created once when the class
	 * loads.
	 */
	public static final Color COLOR_VERY_LIGHT_GREY = new Color(null,240,240,240);

	public SequenceContainerEditPart() {
		super();
	}

	public SequenceContainerEditPart(IGrammarDrawableContainer model) {
		super(model);
	}
	
	public void propertyChange(
		PropertyChangeEvent event) {

		// Adding or removing children only needs the child edit parts rebuilt; every other
		// property goes up the class chain.
		if (event.getPropertyName().equals("_children")) {

			refreshChildren();

		} else {

			super.propertyChange(event);
		}
	}

	/**
	 * The child list comes straight from the model's getChildren; a model that is not an
	 * IDynamicContainer yields null.
	 */
	protected List getModelChildren() {
		List children = null;
		Object model = getModel();		

		if (model instanceof IDynamicContainer) {
			children = ((IDynamicContainer)model).getChildren();
		}
		return children;
	}
	
	protected void createEditPolicies() {
		installEditPolicy(
			EditPolicy.LAYOUT_ROLE,
			new RuleSequenceEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GrammarArrangeEditPartComponentPolicy());		

	}
	
	protected IFigure createFigure() {

		IDynamicDrawableContainer model =
			(IDynamicDrawableContainer) getModel();

		// Children flow left to right, 10 apart, with 10 of padding on the top and left and extra
		// room of 150 on the right and 50 below.
		OrderedLayout layout = new OrderedLayout();
		layout.setHorizontal(true);
		layout.setRightPadding(150);
		layout.setBottomPadding(50);
		layout.setTopPadding(10);
		layout.setLeftPadding(10);		
		layout.setSpacing(10);

		DynamicContainerFigureImpl f = new DynamicContainerFigureImpl(layout);

		f.setSize(model.getSize());
		f.setLocation(model.getLocation());
		f.setBackgroundColor(COLOR_VERY_LIGHT_GREY);

		layout.setFigure(f);

		return f;
	}
	protected void refreshVisuals() {
		Object model = getModel();

		if (model instanceof IDynamicDrawable) {
			Point location = ((IDynamicDrawable) model).getLocation();
			Dimension size = ((IDynamicDrawable) model).getSize();

			// The constraint is set through the parent edit part because the parent's layout
			// positions this figure.
			Rectangle bounds = new Rectangle(location, size);
			((GraphicalEditPart) getParent()).setLayoutConstraint(
				this,
				getFigure(),
				bounds);
		}
	}
	protected void addChildVisual(EditPart childEditPart, int index) {
		IFigure child = ((GraphicalEditPart) childEditPart).getFigure();
		Object childModel = childEditPart.getModel();

		if (childModel instanceof IDynamicDrawable) {
			IDynamicDrawable drawableModel = (IDynamicDrawable) childModel;

			Point location = drawableModel.getLocation();
			Dimension size = drawableModel.getSize();

			// A child with a drawable model is added at its stored bounds and at the same index it
			// has in the model list; any other child is added by index only.
			Rectangle bounds = new Rectangle(location, size);
			getContentPane().add(child, bounds, index);
		} else {
			getContentPane().add(child, index);
		}
	}
}
