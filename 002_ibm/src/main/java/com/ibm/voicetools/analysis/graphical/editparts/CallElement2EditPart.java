/*
 * Edit part that draws a CallElement2 model with a CallFigure2 and works out its size and
 * location. refreshVisuals copies the model's main, top and middle texts into the figure, then
 * asks calculateSize and calculateLocation for the figure's constraint in its parent.
 * calculateSize starts from the model's default size and widens it to fit the longest of the three
 * texts. The audio circle is a single static figure that every instance shares.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.figures.CallFigure2;
import com.ibm.voicetools.analysis.graphical.figures.ILogAnalyzerFigure;
import com.ibm.voicetools.analysis.graphical.figures.LogAnalyzerLabelFigure;
import com.ibm.voicetools.analysis.graphical.models.CallElement2;
import com.ibm.voicetools.analysis.graphical.models.GenericCallElement;
import com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;

/**
 * Edit part for the call 2 element. This is the same as the generic call
 * element, but it has two different label setting.
 * 
 */
public class CallElement2EditPart extends GenericCallElementEditPart {
/**
 * Static, so every instance returns the same Ellipse. Its bounds are set once in the block below.
 */
static protected Ellipse audioCircle = new Ellipse();
static {
	Point center = new Point(40.0,13.5);
	double r = 9.5;
	// The radius of 9.5 gives a width and height of 19, and the left edge is (int)(40 - 9.5) = 30.
	Rectangle circleR = new Rectangle((int)(center.x-r),(int)(center.y-r),
		(int)(2*r),(int)(2*r));
	audioCircle.setBounds(circleR);
}
public CallElement2EditPart() {
	super();
}
public CallElement2EditPart(IDynamicModel newModel) {
	super(newModel);
}
protected IFigure createFigure() {
	CallFigure2 figure = new CallFigure2();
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
				// A null model text is shown as an empty label instead of being passed to the
				// figure.
				if (str != null) {
					((LogAnalyzerLabelFigure) logFigure).setText(str);
				} else {
					((LogAnalyzerLabelFigure) logFigure).setText("");	//$NON-NLS-1$
				}
			}
		}

		if (figure instanceof CallFigure2 && model instanceof CallElement2) {
			CallElement2 call2Model = (CallElement2)model;
			CallFigure2 call2Figure = (CallFigure2)figure;
			call2Figure.setTopText(call2Model.getTopText());
			call2Figure.setMiddleText(call2Model.getMiddleText());
		}

	
		// The texts are pushed to the figure before the size is computed, and the computed bounds
		// become the layout constraint the parent uses to place this figure.
		Point loc = calculateLocation();
		Dimension size = calculateSize();
		setConstraintInParent(new Rectangle(loc, size));
	}
}
protected Dimension calculateSize() {
	IFigure figure = getFigure();
	Object model = getModel();
	Dimension size = null;
	if (model instanceof IDynamicDrawable) {
		// The default size is copied, because the height changes below would otherwise alter the
		// model's default.
		size = ((IDynamicDrawable)model).getDefaultSize().getCopy();
		if (figure instanceof ILogAnalyzerFigure && model instanceof CallElement2) {
			ILogAnalyzerFigure logFigure = (ILogAnalyzerFigure) figure;
			CallElement2 call2Model = (CallElement2)model;
 			String str = call2Model.getText();
			Font font = logFigure.getFont();
			int xPad = 0;
			if (logFigure instanceof LogAnalyzerLabelFigure) {
				// The part of the label that does not stretch is added to each text width, so the
				// text fits beside it.
				xPad =
					((LogAnalyzerLabelFigure) logFigure).getNonStrechableWidth();
			}
			if (str != null) {
				if (str.trim().equals("")) { //$NON-NLS-1$
					// A blank or missing main text takes 7 pixels off the default height. With a
					// default of 178x80, for example, this gives 178x73.
					size.height = size.height - 7;
				}
				Dimension textSize = FigureUtilities.getTextExtents(str, font);
				// 1. determine size of text with autowrap off
				textSize.width += xPad;
				// union keeps the larger width and the larger height. The three texts therefore
				// widen the box to the longest line but do not add their heights together.
				size = size.union(textSize);
			} else {
				size.height = size.height - 7;
			}
			String firstLine = call2Model.getTopText();
			if ( firstLine != null) {
				Dimension textSize = FigureUtilities.getTextExtents(firstLine, font);
				// 1. determine size of text with autowrap off
				textSize.width += xPad;	
				size = size.union(textSize);
			}
			String secondLine = call2Model.getMiddleText();
			if ( secondLine != null) {
				Dimension textSize = FigureUtilities.getTextExtents(secondLine, font);
				// 1. determine size of text with autowrap off
				textSize.width += xPad;	
				size = size.union(textSize);
			}
		}
	} else {
		// Size used when the model cannot report a default size.
		size = new Dimension(20,10);
	}
	return size;
}
protected Ellipse getAudioCircle() {
	return audioCircle;
}
}
