package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class DynamicEditPartFactory implements EditPartFactory {

	/**
	 * The EditPart factory is passed the model object; IDynamicModel instances create their own EditPart. 
	 */
	public EditPart createEditPart(EditPart context, Object model) {
		// The model chooses its own EditPart; a null model or one that is not an IDynamicModel
		// yields null.
		EditPart part = null;
		if (model == null) 	return part;
		if (model instanceof IDynamicModel){
			part = ((IDynamicModel) model).createEditPart();
		} 
		return part;
	}

}
