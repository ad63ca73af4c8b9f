/*
 * Editable element edit part for grammar calls: it draws them with a GrammarCallFigure and
 * inherits label editing, property-sheet handling and layout from its base class.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.figures.GrammarCallFigure;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.draw2d.IFigure;

public class GrammarCallElementEditPart extends LogAnalyzerEditableElementEditPart {

	public GrammarCallElementEditPart() {
		super();
	}

	public GrammarCallElementEditPart(IDynamicModel model) {
		super(model);
	}

	protected IFigure createFigure() {
		IFigure fig = new GrammarCallFigure();
		
		return fig;
	}
	
	protected void refreshVisuals() {
		super.refreshVisuals();
		getParent();
	}
}
