/*
 * Base edit part that stores its model and, while active, listens to it for property changes when
 * the model is a DynamicModel; subclasses decide what each change refreshes.
 */
package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public abstract class DynamicEditPart extends AbstractGraphicalEditPart implements IDynamicEditPart{

	public DynamicEditPart() {
		super();
	}

	public DynamicEditPart(IDynamicModel model) {
		super();
		setModel(model);
	}

	public void activate() {
		super.activate();
		// Removing the listener in deactivate stops an inactive part from still receiving model
		// events.
		if(getModel() instanceof DynamicModel) 
			((DynamicModel)getModel()).addPropertyChangeListener(this);
	}
	
	public void deactivate() {
		super.deactivate();
		if(getModel() instanceof DynamicModel) 
			((DynamicModel)getModel()).removePropertyChangeListener(this);
	}
	
}
