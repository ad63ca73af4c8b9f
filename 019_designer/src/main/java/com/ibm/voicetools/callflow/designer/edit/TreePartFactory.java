/*
 * Chooses the tree-view edit part for each model object: a container part for the diagram and a
 * plain tree part for everything else.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.LogicDiagram;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class TreePartFactory
		implements EditPartFactory {

	/**
	 * constructor
	 */
	public TreePartFactory() {
		super();
	}

	public EditPart createEditPart(EditPart context, Object modelElement) {
		EditPart part = null;

		// A null model fails the instanceof test and so gets a LogicTreeEditPart.
		if (modelElement instanceof LogicDiagram)
			part = new LogicContainerTreeEditPart(modelElement);
		else
			part = new LogicTreeEditPart(modelElement);

		return part;
	}

}
