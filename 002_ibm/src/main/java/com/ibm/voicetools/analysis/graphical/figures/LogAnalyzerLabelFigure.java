/*
 * Base class for the log analyzer label figures. Both constructors run init, which gives black,
 * centred, transparent text. Subclasses supply the cap width that getFillWidth subtracts and a
 * default size. The class also stores an inner colour and the audio flag that subclasses read when
 * painting, and setText adds a tooltip with the full text.
 */
package com.ibm.voicetools.analysis.graphical.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public abstract class LogAnalyzerLabelFigure extends Label implements ILogAnalyzerLabelFigure 
{
	/////////////////////
	// Fields
	/////////////////////
	protected Color figureColor = ColorConstants.white;
	protected boolean hasAudio = false;
	/////////////////////
	// Methods
	/////////////////////
	public LogAnalyzerLabelFigure() {
		super();
		init();
	}
	public LogAnalyzerLabelFigure(String text) {
		super(text);
		init();
	}
	public abstract int getNonStrechableWidth();
	public abstract Dimension getDefaultSize();
	protected void init() {		
		
		setForegroundColor(ColorConstants.black);
		setTextAlignment(Label.CENTER);
		setOpaque(false);
	}
	// Width left for the stretchable middle part, never negative
	protected int getFillWidth() {
		// Example: a bounds width of 30 with caps totalling 40 gives -10, which is clamped to 0 so
		// a too-narrow figure adds no stretch.
		int fillWidth = getBounds().width - getNonStrechableWidth();
		if (fillWidth<0) fillWidth = 0;				
		return fillWidth;
	}
	public Rectangle getTextBounds() {
		return super.getTextBounds();
	}
	public Color getInnerColor() {
	  return figureColor;
	}
	public void setInnerColor(Color value) {
	  figureColor = value;
	}

	public void setText(String text) { 
		super.setText(text);	
				
		// Null or empty text sets no tooltip and leaves any earlier one in place.
		if (text!=null && text.length()>0)
			setToolTip(new Label(text));
	}
	
	public boolean hasAudio() {
		return hasAudio;
	}
	public void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}
	
}
