/*
 * Shows a container model as a layer with an XY layout, so each child figure sits at the rectangle
 * its edit part sets as its constraint. A "_children" event rebuilds the child edit parts from the
 * model's list.
 */
package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.policies.DynamicContainerXYPolicyImpl;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.EditPolicy;

public class DynamicContainerEditPartImpl extends DynamicContainerEditPart {
	
	public DynamicContainerEditPartImpl(){super();}
	
	public DynamicContainerEditPartImpl(IDynamicContainer model){
		super(model);
	}
	
	public void propertyChange(PropertyChangeEvent event){
		// Other property names are ignored and are not passed to the superclass.
		if (event.getPropertyName().equals("_children")) {
			refreshChildren();
		}
	}
	
	protected List getModelChildren() {
		if(getModel() instanceof IDynamicContainer)
			return ((IDynamicContainer)getModel()).getChildren();
		
		// A model that is not a container yields null rather than a list.
		return null;
	}
	
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new DynamicContainerXYPolicyImpl());
	}
	
	protected IFigure createFigure() {
		Layer layer = new Layer();
		layer.setLayoutManager(new XYLayout());
		return layer;
	}
	
}
