/*
 * Models a grammar call row that stretches horizontally but keeps its default height. Changing its
 * text asks an enclosing CallElement to refresh its size.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;
import com.ibm.voicetools.analysis.graphical.editparts.GrammarCallElementEditPart;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class GrammarCallElement extends LogAnalyzerElement
{
	public Dimension getDefaultSize()
	{
		// Returns a copy, so callers can modify the result without touching the shared constant.
		return IGraphicalLogAnalizerConstants.INITIAL_GRAMMAR_CALL_SIZE.getCopy();
	}
	
	public EditPart createEditPart()
	{
		return new GrammarCallElementEditPart(this);
	}

	public boolean strechesHorizontally()
	{
		return true;
	}
	
	public boolean strechesVertically()
	{
		return false;
	}

	public void setText(String aNewText) {
		super.setText(aNewText);
		IDynamicContainer parent = getParent();
		// Only a CallElement parent is notified; other containers get no size event.
		if(parent instanceof CallElement)
		{
			// Let the enclosing call recompute its size for the new text
			CallElement callElement = (CallElement)parent;
			callElement.firePropertyChange("size", null, null);
		}
	}
}
