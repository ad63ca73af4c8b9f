/*
 * Non-editable tag container part whose only behaviour of its own is drawing the model with a new
 * ConnectionFigure. Policies and refresh come from the superclass.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.figures.ConnectionFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarDrawable;

import org.eclipse.draw2d.IFigure;

public class ConnectionEditPart extends NonEditableTagContainerEditPart  {

	public ConnectionEditPart(IGrammarDrawable element) {
		super(element);
	}

	protected IFigure createFigure() {	
		ConnectionFigure r = new ConnectionFigure();  
		return r;
	}	
}
