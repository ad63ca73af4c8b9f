/*
 * Edit part for a connection that carries a tag. It draws a light yellow ConnectionWithTagFigure
 * whose children are placed by XY coordinates, and installs an arrange component policy and a
 * layout policy for expansions with tags. It keeps the non-editable behaviour of its superclass
 * and refreshes exactly as that superclass does.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.edit.policies.GrammarArrangeEditPartComponentPolicy;
import com.ibm.voicetools.grammar.graphical.edit.policies.RuleExpansionWithTagLayoutEditPolicy;
import com.ibm.voicetools.grammar.graphical.figures.ConnectionWithTagFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.EditPolicy;
import org.eclipse.swt.graphics.Color;

public class ConnectionWithTagEditPart extends NonEditableExpansionWithTagEditPart {

	public ConnectionWithTagEditPart( IGrammarElement model) {
		super(model);
	}
	
	protected IFigure createFigure() {	

		Color color = COLOR_LIGHT_YELLOW;		
		ConnectionWithTagFigure connectionWithTagFigure = new ConnectionWithTagFigure(); 	
		connectionWithTagFigure.setInnerColor(color);
		// Under XYLayout each child figure is placed by an explicit rectangle, so a child with no
		// bounds constraint has no position of its own.
		connectionWithTagFigure.setLayoutManager(new XYLayout());	
		
		return connectionWithTagFigure;

		 
	}	

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new GrammarArrangeEditPartComponentPolicy());		
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new RuleExpansionWithTagLayoutEditPolicy());	
	}	
	
	protected void refreshVisuals() {
		super.refreshVisuals();					
	}

}
