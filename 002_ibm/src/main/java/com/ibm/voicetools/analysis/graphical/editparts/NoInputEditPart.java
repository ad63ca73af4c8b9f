/*
 * Edit part for a NoInput element in the log analyzer diagram. createFigure builds a NoInputFigure
 * and sets its audio flag from the model once. refreshVisuals then copies the main, top and middle
 * texts into the figure and sets its bounds in the parent from calculateLocation and
 * calculateSize. The size starts from the model's default and grows to fit each text that is
 * present.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.figures.ILogAnalyzerFigure;
import com.ibm.voicetools.analysis.graphical.figures.LogAnalyzerLabelFigure;
import com.ibm.voicetools.analysis.graphical.figures.NoInputFigure;
import com.ibm.voicetools.analysis.graphical.models.GenericCallElement;
import com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement;
import com.ibm.voicetools.analysis.graphical.models.NoInput;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;

public class NoInputEditPart extends GenericCallElementEditPart {
	
	/**
	 * Static, so every NoInputEditPart shares this one ellipse, and getAudioCircle returns that
	 * same instance.
	 */
	protected static Ellipse audioCircle = new Ellipse();
	static {
		// draw2d Point keeps int coordinates, so the centre becomes (40, 13). Subtracting the
		// radius and truncating gives bounds (30, 3, 19, 19).
		Point audioCircleCenter = new Point(40.0, 13.5);
		double audioCircleRadius = 9.5;
		audioCircle.setBounds(new Rectangle(
				(int)(audioCircleCenter.x - audioCircleRadius),
				(int)(audioCircleCenter.y - audioCircleRadius),
				(int)(2 * audioCircleRadius),
				(int)(2 * audioCircleRadius)));
	}
	

	public NoInputEditPart() {
		super();
	}

	public NoInputEditPart(IDynamicModel model) {
		super(model);
	}

	protected IFigure createFigure() {
		NoInputFigure figure = new NoInputFigure();
		Object model = getModel();
		if (model instanceof GenericCallElement) {
			GenericCallElement gce = (GenericCallElement)model;
			// The audio flag is read only here, and refreshVisuals does not update it later.
			figure.setHasAudio(gce.hasAudio());
		}
		return figure;
	}

	protected void refreshVisuals() {
		IFigure figure = getFigure();
		Object model = getModel();
		// A model that is not IDynamicDrawable gets no text or bounds update at all.
		if (model instanceof IDynamicDrawable) {
			
			if (figure instanceof ILogAnalyzerFigure && model instanceof ILogAnalyzerElement) {
				ILogAnalyzerElement dpElement = (ILogAnalyzerElement)model;
				String text = dpElement.getText();
				ILogAnalyzerFigure lalf = (ILogAnalyzerFigure)figure;				
				if (lalf instanceof LogAnalyzerLabelFigure) {
					// A null text is shown as an empty label, so the previous text is cleared
					// instead of left in place.
					if (text != null) {
						((LogAnalyzerLabelFigure)lalf).setText(text);
					}
					else {
						((LogAnalyzerLabelFigure)lalf).setText("");
					}
				}
			}
			if (figure instanceof NoInputFigure && model instanceof NoInput) {
				NoInput gce = (NoInput)model;
				NoInputFigure gceFigure = (NoInputFigure) figure;
				gceFigure.setTopText(gce.getTopText());
				gceFigure.setMiddleText(gce.getMiddleText());
			}			
				
			Point location = calculateLocation();
			Dimension size = calculateSize();
			Rectangle r = new Rectangle(location, size); 
			setConstraintInParent(r);
		}
	}
	
	/**
	 * Grows the model's default size to fit the element's texts.
	 */
	protected Dimension calculateSize() {
		IFigure figure = getFigure();
		Object model = getModel();
		Dimension dimension = null;
		if (model instanceof IDynamicDrawable) {
			IDynamicDrawable dynamicDrawable = (IDynamicDrawable)model;
			// The copy keeps the changes below from altering the model's default size object.
			dimension = dynamicDrawable.getDefaultSize().getCopy();
			if (figure instanceof ILogAnalyzerFigure && model instanceof NoInput) {
				ILogAnalyzerFigure lalf = (ILogAnalyzerFigure)figure;
				NoInput dpElement = (NoInput)model;
				String text = dpElement.getText();
				String topText = dpElement.getTopText();
				String middleText = dpElement.getMiddleText();
				Font font = lalf.getFont();
				int stretchableWidth = 0;
				if (lalf instanceof LogAnalyzerLabelFigure) {
					stretchableWidth = ((LogAnalyzerLabelFigure)lalf).getNonStrechableWidth();
				}
	
				// Null or blank text takes 7 off the height. Because union keeps the larger
				// height, a later text's line height can restore it.
				if (text != null) {	
					if (text.trim().equals("")) {
						dimension.height = dimension.height - 7;
					}
					Dimension textSize = FigureUtilities.getTextExtents(text, font);
					textSize.width = textSize.width + stretchableWidth;
					// union keeps the larger width and the larger height, so the size only grows
					// from here. For example, a default of 80 x 40 with null text gives 80 x 33. A
					// top text 60 wide plus a non-stretchable width of 30 measures 90, which
					// widens the box to 90. Its height becomes the larger of 33 and the text's
					// line height.
					dimension = dimension.union(textSize);				
				}
				else {
					dimension.height = dimension.height - 7;
				}
				if(topText != null) {
					Dimension topTextSize = FigureUtilities.getTextExtents(topText, font);
					topTextSize.width = topTextSize.width + stretchableWidth;
					dimension = dimension.union(topTextSize);
				}
				if(middleText != null) {
					Dimension middleTextSize = FigureUtilities.getTextExtents(middleText, font);
					middleTextSize.width = middleTextSize.width + stretchableWidth;
					dimension = dimension.union(middleTextSize);
				}		
			}
		}
		else {
			// This fixed size is the fallback for a model that is not IDynamicDrawable.
			dimension = new Dimension(20, 10);
		}
		return dimension;
	}	
	
	protected Ellipse getAudioCircle() {
		return audioCircle;
	}

}
