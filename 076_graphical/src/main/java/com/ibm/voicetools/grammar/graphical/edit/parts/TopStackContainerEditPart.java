/*
 * Same stacked container as StackContainerEditPart, but outlined: createFigure takes the
 * superclass figure and adds a LineBorder, leaving layout, policies and child handling unchanged.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.model.IGrammarDrawableContainer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;

public class TopStackContainerEditPart 
extends StackContainerEditPart{

	public TopStackContainerEditPart() {
		super();
	}

	public TopStackContainerEditPart(IGrammarDrawableContainer model) {
		super(model);
	}
	
	protected IFigure createFigure() {
		IFigure f = super.createFigure();

		f.setBorder(new LineBorder());
		
		return f;
	}
}
