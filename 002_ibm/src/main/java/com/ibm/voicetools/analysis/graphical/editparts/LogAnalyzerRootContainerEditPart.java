/*
 * Edit part for the root container of the log analyzer diagram. It draws a Layer whose
 * FlowOrderedLayout places the child figures in order, takes those children from the container
 * model, and rebuilds them when a "_children" property change arrives.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.policies.LogAnalyzerContainerSequencePolicy;
import com.ibm.voicetools.editor.graphical.editparts.DynamicContainerEditPart;
import com.ibm.voicetools.editor.graphical.layouts.FlowOrderedLayout;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.gef.EditPolicy;

public class LogAnalyzerRootContainerEditPart extends DynamicContainerEditPart {

	public LogAnalyzerRootContainerEditPart() {
		super();
	}

	public LogAnalyzerRootContainerEditPart(IDynamicModel model) {
		super(model);
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Only the "_children" change is handled; any other property change is ignored here and
		// triggers no refresh.
		if (event.getPropertyName().equals("_children")) {
            refreshChildren();
        }	
	}

	protected List getModelChildren() {
		if (getModel() instanceof IDynamicContainer) {
			return ((IDynamicContainer)getModel()).getChildren();
		}
		else
			return null; 
	}

	protected void createEditPolicies() {
		// The layout role policy is the one that handles child placement requests in this
		// container.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new LogAnalyzerContainerSequencePolicy());
	}

	protected IFigure createFigure() {
		Layer figure = new Layer();

		FlowOrderedLayout fol = new FlowOrderedLayout();
		// Children in a line are 25 apart and lines are 45 apart.
		fol.setChildrenSpacing(25);
		fol.setLineSpacing(45);
		figure.setLayoutManager(fol);
						
		return figure;
	}	
}
