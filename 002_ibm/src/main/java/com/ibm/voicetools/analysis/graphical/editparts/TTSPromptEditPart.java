/*
 * Edit part for a TTSPrompt element in the log analyzer diagram. createFigure builds a
 * TTSPromptFigure whose audio flag is taken from the model once. refreshVisuals copies the main,
 * top and middle texts into the figure and sets its bounds in the parent from calculateLocation
 * and calculateSize. Unlike the text-measuring sizing in the other element edit parts,
 * calculateSize only enforces a minimum width and trims the height, so long texts never widen the
 * box.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.graphical.figures.ILogAnalyzerFigure;
import com.ibm.voicetools.analysis.graphical.figures.LogAnalyzerLabelFigure;
import com.ibm.voicetools.analysis.graphical.figures.TTSPromptFigure;
import com.ibm.voicetools.analysis.graphical.models.GenericCallElement;
import com.ibm.voicetools.analysis.graphical.models.ILogAnalyzerElement;
import com.ibm.voicetools.analysis.graphical.models.TTSPrompt;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class TTSPromptEditPart extends GenericCallElementEditPart {
	
	/**
	 * Static, so every TTSPromptEditPart uses one shared ellipse, which is returned by
	 * getAudioCircle.
	 */
	protected static Ellipse audioCircle = new Ellipse();
	static {
		// Point truncates to ints, giving a centre of (40, 13) and ellipse bounds of (30, 3, 19,
		// 19).
		Point audioCircleCenter = new Point(40.0, 13.5);
		double audioCircleRadius = 9.5;
		audioCircle.setBounds(new Rectangle(
				(int)(audioCircleCenter.x - audioCircleRadius),
				(int)(audioCircleCenter.y - audioCircleRadius),
				(int)(2 * audioCircleRadius),
				(int)(2 * audioCircleRadius)));
	}
	
	public TTSPromptEditPart() {
		super();
	}

	public TTSPromptEditPart(IDynamicModel model) {
		super(model);
	}

	protected IFigure createFigure() {
		TTSPromptFigure figure = new TTSPromptFigure();
		Object model = getModel();
		if (model instanceof GenericCallElement) {
			GenericCallElement gce = (GenericCallElement)model;
			// This is the only place the audio flag is set, and later refreshes leave it
			// unchanged.
			figure.setHasAudio(gce.hasAudio());
		}
		return figure;
	}

	protected void refreshVisuals() {
		IFigure figure = getFigure();
		Object model = getModel();
		// The text and bounds updates apply only to IDynamicDrawable models.
		if (model instanceof IDynamicDrawable) {
			if (figure instanceof ILogAnalyzerFigure && model instanceof ILogAnalyzerElement) {
				ILogAnalyzerElement dpElement = (ILogAnalyzerElement)model;
				String text = dpElement.getText();
				ILogAnalyzerFigure lalf = (ILogAnalyzerFigure) figure;
				if (lalf instanceof LogAnalyzerLabelFigure) {
					// When the text is null, the label is set to an empty string so any earlier
					// text is cleared.
					if (text != null) {
						((LogAnalyzerLabelFigure) lalf).setText(text);
					}
					else {
						((LogAnalyzerLabelFigure) lalf).setText("");
					}
				}
			}
			if (figure instanceof TTSPromptFigure && model instanceof TTSPrompt) {
				TTSPrompt gce = (TTSPrompt)model;
				TTSPromptFigure gceFigure = (TTSPromptFigure) figure;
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
	 * Widens the model's default size to at least the figure's non-stretchable width.
	 */
	protected Dimension calculateSize() {
		IFigure figure = getFigure();
		Object model = getModel();
		Dimension dimension = null;
		if (model instanceof IDynamicDrawable) {
			IDynamicDrawable dynamicDrawable = (IDynamicDrawable)model;
			// A copy is taken so the model's default size is not modified by the adjustments
			// below.
			dimension = dynamicDrawable.getDefaultSize().getCopy();
			if (figure instanceof ILogAnalyzerFigure &&  model instanceof TTSPrompt) {
				ILogAnalyzerFigure lalf = (ILogAnalyzerFigure)figure;
				String text = ((TTSPrompt)model).getText();
				lalf.getFont();
				int minWidth = 0;
				if (lalf instanceof LogAnalyzerLabelFigure) {
					minWidth = ((LogAnalyzerLabelFigure)lalf).getNonStrechableWidth();
					// This is a floor, not padding. A default 60 wide with a non-stretchable width
					// of 75 becomes 75, while a default 90 wide stays 90.
					if (dimension.width < minWidth) {
						dimension.width = minWidth;
					}
				}
	
				// A null or blank text removes 7 from the height, for example turning 75 x 40 into
				// 75 x 33. No union follows, so the reduction stands.
				if (text != null) {
					if (text.trim().equals("")) {
						dimension.height = dimension.height - 7;
					}
				}
				else {
					dimension.height = dimension.height - 7;
				}
			}		
		}
		else {
			// Fallback size for a model that is not IDynamicDrawable.
			dimension = new Dimension(20, 10);
		}
		return dimension;
	}	

	protected Ellipse getAudioCircle() {
		return audioCircle;
	}

}
