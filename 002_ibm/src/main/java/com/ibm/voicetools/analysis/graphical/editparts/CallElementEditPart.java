/*
 * Edit part that draws a CallElement model with a CallFigure. It can hold children, since it
 * extends the editable container edit part. refreshVisuals copies the model's main text and top
 * text into the figure and then sets the figure's bounds in its parent. calculateSize never makes
 * the figure smaller than its minimum size. A change to the "_children" property rebuilds the
 * child edit parts and redraws this one.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.figures.CallFigure;
import com.ibm.voicetools.analysis.graphical.figures.ILogAnalyzerFigure;
import com.ibm.voicetools.analysis.graphical.figures.LogAnalyzerLabelFigure;
import com.ibm.voicetools.analysis.graphical.models.CallElement;
import com.ibm.voicetools.analysis.graphical.models.GenericCallElement;
import com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The edit part for the call element drawing.
 * 
 */
public class CallElementEditPart extends LogAnalyzerEditableContainerEditPart {
public CallElementEditPart() {
	super();
}
public CallElementEditPart(IDynamicModel newModel) {
	super(newModel);
}
protected IFigure createFigure() {
	CallFigure figure = new CallFigure();
	Object model = getModel();
	if (model instanceof GenericCallElement) {
		// The audio flag is read only here, when the figure is built.
		figure.setHasAudio(((GenericCallElement)model).hasAudio());
	}
	return figure;
}
protected void refreshVisuals() {
	IFigure figure = getFigure();
	Object model = getModel();
	if (model instanceof IDynamicDrawable) {

		if (figure instanceof ILogAnalyzerFigure && model instanceof ILogAnalyzerElement) {
			ILogAnalyzerElement logModel = (ILogAnalyzerElement)model;
			String str = logModel.getText();
			ILogAnalyzerFigure logFigure = (ILogAnalyzerFigure)figure;
			if (logFigure instanceof LogAnalyzerLabelFigure) {
				// A null model text is shown as an empty label.
				if (str != null) {
					((LogAnalyzerLabelFigure) logFigure).setText(str);
				} else {
					((LogAnalyzerLabelFigure) logFigure).setText("");	//$NON-NLS-1$
				}
			}
		}

		// Only the top text is copied here. This element has no middle text.
		if (figure instanceof CallFigure && model instanceof CallElement) {
			CallElement call2Model = (CallElement)model;
			CallFigure call2Figure = (CallFigure)figure;
			call2Figure.setTopText(call2Model.getTopText());
		}

	
		// The bounds are computed after the texts are set, and they become the layout constraint
		// the parent uses to place this figure.
		Point loc = calculateLocation();
		Dimension size = calculateSize();
		setConstraintInParent(new Rectangle(loc, size));
	}
}
protected Dimension calculateSize() {
	// Each dimension is raised on its own, so a size of 100x10 with a minimum of 50x20 becomes
	// 100x20.
	Dimension dim = super.calculateSize();
	IFigure labelFigure = getFigure();
	Dimension min = labelFigure.getMinimumSize();
	if (min.height > dim.height) {
		dim.height = min.height;
	}
	if (min.width > dim.width) {
		dim.width = min.width;
	}
	return dim;
}
public void propertyChange(java.beans.PropertyChangeEvent event) {
	// Children are refreshed before the visuals so that the redraw sees the current set of child
	// parts. Every other property is left to the superclass.
	if (event.getPropertyName().equals(("_children"))) { //$NON-NLS-1$
		refreshChildren();
		refreshVisuals();
	} else {
		super.propertyChange(event);
	}
}
}
