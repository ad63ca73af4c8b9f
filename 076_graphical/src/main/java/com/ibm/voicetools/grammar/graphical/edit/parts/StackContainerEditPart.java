/*
 * Edit part for a stack container. It uses the same light grey container as
 * SequenceContainerEditPart, but its OrderedLayout stacks children top to bottom with no padding
 * or spacing. Its layout role uses RuleSequencesContainerEditPolicy. Child figures are added at
 * the bounds their models store, shifted by the content pane layout's spacing when that layout is
 * a SequenceLayout. getGramModel and getPropertiesView return null, so this container supplies no
 * grammar model or property source through them.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.figures.DynamicContainerFigureImpl;
import com.ibm.voicetools.editor.graphical.layouts.SequenceLayout;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawableContainer;
import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarArrangeEditPartComponentPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleSequencesContainerEditPolicy;
import com.ibm.voicetools.grammar.graphical.layouts.OrderedLayout;
import com.ibm.voicetools.grammar.graphical.model.IGrammarDrawableContainer;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Creates Figures
 *
 */
public class StackContainerEditPart extends SequenceContainerEditPart {

	public StackContainerEditPart() {
		super();
	}

	public StackContainerEditPart(IGrammarDrawableContainer model) {
		super(model);
	}
	
	public void propertyChange(
		PropertyChangeEvent event) {

		// Same dispatch as the superclass: a child list change rebuilds child edit parts from
		// getModelChildren, and anything else is passed up.
		if (event.getPropertyName().equals("_children")) {

			refreshChildren();

		} else {

			super.propertyChange(event);
		}
	}
	
	protected void createEditPolicies() {
		installEditPolicy(
			EditPolicy.LAYOUT_ROLE,
			new RuleSequencesContainerEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GrammarArrangeEditPartComponentPolicy());		

	}
	
	protected IFigure createFigure() {

		IDynamicDrawableContainer model =
			(IDynamicDrawableContainer) getModel();

		OrderedLayout layout = new OrderedLayout();
		// Vertical and unpadded, with zero spacing, so stacked children touch and the container
		// adds no margin of its own.
		layout.setHorizontal(false);
		layout.setRightPadding(0);
		layout.setBottomPadding(0);
		layout.setLeftPadding(0);
		layout.setTopPadding(0);
		layout.setSpacing(0);
		layout.setXBehavior(1);
		layout.setYBehavior(1);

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

			// The model's location and size become this figure's Rectangle constraint in the
			// parent's layout.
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

			Rectangle bounds = new Rectangle(location, size);
			IFigure fig = getContentPane();
			
			LayoutManager layout = fig.getLayoutManager();
			// Example: a horizontal SequenceLayout with spacing 10 moves a child stored at (5, 0)
			// to bounds starting at (15, 0), and a vertical one shifts y instead; any other layout
			// keeps the stored bounds.
			if(layout instanceof SequenceLayout){
				// offset the child by the layout spacing along the layout direction
				if(((SequenceLayout)layout).isHorizontal()){
					bounds.x += ((SequenceLayout)layout).getSpacing();
				}else{
					bounds.y += ((SequenceLayout)layout).getSpacing();
				}
			}
			fig.add(child, bounds, index);
		} else {
			// Children without a drawable model have no stored bounds, so they are placed by index
			// alone.
			getContentPane().add(child, index);
		}
	}

	public IGrammarModel getGramModel() {
		return null;
	}

	public IPropertySource getPropertiesView() {
		return null;
	}
	
}
