package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.grammar.graphical.figures.TagLabelFigure;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;

public class AssignmentTagEditPart extends TagEditPart {

	private static final Color INNER_COLOR = new Color(null, 250, 190, 150);

	public AssignmentTagEditPart(IGrammarElement model) {
		super(model);
	}
	
	/**
	 * Each call builds a new tag label figure with an RGB 250, 190, 150 fill.
	 */
	protected IFigure createFigure() {
		Color color = INNER_COLOR;
		TagLabelFigure commentFigure = new TagLabelFigure();
		commentFigure.setInnerColor(color);	
		return commentFigure;		
	}


}
