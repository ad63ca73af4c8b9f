package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Superclass of all dynamic editparts.
 * 
 * Listens for property changes of its model while it is active.
 */
public abstract class DynamicEditPart extends AbstractGraphicalEditPart implements
		IDynamicEditPart {

	public DynamicEditPart() {
		super();
	}

	public DynamicEditPart(IDynamicModel model) {
		super();
		setModel(model);
	}

	/**
	 * Upon activation, attach to the model element as a property change listener.
	 */
	public void activate() {
		// Only a DynamicModel gets this part as listener; other models never send it property
		// changes.
		super.activate();
		if (this.getModel() instanceof DynamicModel)
			((DynamicModel) this.getModel()).addPropertyChangeListener(this);
	}

	/**
	 * Upon deactivation, detach from the model element as a property change listener.
	 */
	public void deactivate() {
		// Removal mirrors activate, so a deactivated part stops reacting to model changes.
		super.deactivate();
		if (this.getModel() instanceof DynamicModel)
			((DynamicModel) this.getModel()).removePropertyChangeListener(this);
	}
}
