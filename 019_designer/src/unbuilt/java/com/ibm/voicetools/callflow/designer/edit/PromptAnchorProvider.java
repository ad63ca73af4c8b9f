/*
 * Reports accessible anchor locations for a prompt node as midpoints of index-paired source and
 * target anchor reference points, giving one point per source anchor.
 */
package com.ibm.voicetools.callflow.designer.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

class PromptAnchorProvider extends AbstractGraphicalEditPart.DefaultAccessibleAnchorProvider {

private final PromptEditPart editPart;

PromptAnchorProvider(PromptEditPart editPart) {
	super(editPart);
	this.editPart = editPart;
}

public List getSourceAnchorLocations(){
	List anchorPoints = new ArrayList();
	
	Vector sourceAnchors =  editPart.getNodeFigure().getSourceConnectionAnchors();
	Vector targetAnchors =  editPart.getNodeFigure().getTargetConnectionAnchors();

	// With no source anchors the list comes back empty; a shorter target vector makes get(i)
	// throw.
	for(int i=0;i<sourceAnchors.size();i++){
		ConnectionAnchor sa = (ConnectionAnchor)sourceAnchors.get(i);
		ConnectionAnchor ta = (ConnectionAnchor)targetAnchors.get(i);
		Rectangle p = new Rectangle(sa.getReferencePoint(),ta.getReferencePoint());
		anchorPoints.add(p.getCenter());
	}	
	return anchorPoints;
}

/**
 * Source and target locations are the same list of midpoints.
 */
public List getTargetAnchorLocations(){
	return getSourceAnchorLocations();
				
	}
}
