/*
 * Abstract base for container edit parts that redraws its figure when the model reports a size or
 * location change. Subclasses supply the figure, the children and the edit policies.
 */
package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import java.beans.PropertyChangeEvent;

public abstract class DynamicContainerEditPart extends DynamicEditPart implements
		IDynamicEditPart {

	public DynamicContainerEditPart() {
		super();
	}

	public DynamicContainerEditPart(IDynamicModel model) {
		super(model);
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Any other property name is ignored at this level.
		if (evt.getPropertyName().equals("size") || evt.getPropertyName().equals("location")){
			refreshVisuals();
		}
	}

}
