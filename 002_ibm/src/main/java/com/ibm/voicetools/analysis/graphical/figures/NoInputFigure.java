/*
 * Draws a horizontally stretchable shape from three images: a fixed left cap, a middle strip
 * scaled by getFillWidth() and a fixed right cap. A top line and a centered middle line of text go
 * over the shape, and a second stretched box below shows the trimmed caller text when it
 * qualifies. All images and their measured sizes are loaded once into static fields and shared by
 * every instance. The location methods hand back cached Point objects that paintFigure copies
 * before moving.
 */
package com.ibm.voicetools.analysis.graphical.figures;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class NoInputFigure extends LogAnalyzerLabelFigure 
{	
	protected static Image leftImage = null;
	protected static Image leftImageNoIcon  = null;
	protected static Image middleImage = null;
	protected static Image rightImage = null;
	protected static Image transcriptLeftImage = null;
	protected static Image transcriptMiddleImage = null;
	protected static Image transcriptRightImage = null;
	/**
	 * Each starts at 1 and is overwritten by the static initializer with the measured size of the
	 * loaded images.
	 */
	protected static int imageHeight = 1;
	protected static int transcriptImageHeight = 1;
	protected static int leftWidth = 1;
	protected static int middleWidth = 1;
	protected static int rightWidth = 1;
	protected static int transcriptLeftWidth = 1;
	protected static int transcriptMiddleWidth = 1;	
	protected static int transcriptRightWidth = 1;	

	/**
	 * Reused Point objects returned by the location methods; each call resets their coordinates.
	 */
	protected Point textPosition = null;
	protected Point topTextPosition = null;
	protected Point middleTextPosition = null;
	protected String topText = "";
	protected String middleText = "";
	protected static Color LIGHT_YELLOW = new Color(null, 255, 250, 147);
	
	/**
	 * Runs once when the class loads, reading each JPEG from the icons folder under the plugin
	 * install location. The images are created for the display of the thread that first loads the
	 * class. A file that cannot be read makes ImageData throw here, which fails class
	 * initialization.
	 */
	static
	{
		String location = Wvs51Plugin.getDefault().getPluginInstallLocation();
		location += "icons/";
		
		String path = location + "no-input_grey_left.jpg"; 
		ImageData id = new ImageData(path);
		leftImage = new Image(Display.getCurrent(), id);		
		
		path = location + "no-input_grey_left_noaudioicon.jpg"; 
		id = new ImageData(path);
		leftImageNoIcon = new Image(Display.getCurrent(), id);		

		path = location + "no-input_grey_middle.jpg"; 
		id = new ImageData(path);
		middleImage = new Image(Display.getCurrent(), id);		

		path = location + "no-input_grey_right.jpg"; 
		id = new ImageData(path);
		rightImage = new Image(Display.getCurrent(), id);		
		
		path = location + "label_left.jpg"; 
		id = new ImageData(path);
		transcriptLeftImage = new Image(Display.getCurrent(), id);		
		
		path = location + "label_middle.jpg"; 
		id = new ImageData(path);
		transcriptMiddleImage = new Image(Display.getCurrent(), id);		

		path = location + "label_right.jpg"; 
		id = new ImageData(path);
		transcriptRightImage = new Image(Display.getCurrent(), id);		

		// The tallest piece sets imageHeight, which is used as both source and target height when
		// the middle strip is stretched.
		imageHeight = Math.max(Math.max(rightImage.getBounds().height, leftImage.getBounds().height), middleImage.getBounds().height);				
		transcriptImageHeight = Math.max(Math.max(transcriptRightImage.getBounds().height, transcriptLeftImage.getBounds().height), transcriptMiddleImage.getBounds().height);				
		
		leftWidth = leftImage.getBounds().width;
		middleWidth = middleImage.getBounds().width;
		rightWidth = rightImage.getBounds().width;				
		
		transcriptLeftWidth = transcriptLeftImage.getBounds().width;
		transcriptMiddleWidth = transcriptMiddleImage.getBounds().width;
		transcriptRightWidth = transcriptRightImage.getBounds().width;						
	}	
		
	public NoInputFigure()
	{
		super();
		setOpaque(false);
		setInnerColor(LIGHT_YELLOW);
	}		

	protected void paintFigure(Graphics graphics)
	{
		Rectangle r = getBounds();
		// Coordinates below are relative to the figure's top-left corner; the opposite translate
		// at the end restores the origin for whatever paints next.
		graphics.translate(r.x, r.y);
		
		int x = 0;
		int y = 0;
		
		// Both texts are trimmed, with null treated as empty, so the transcript test compares
		// plain values.
		String callerText = getSubStringText();
		String calledText = getText();
		
		if (callerText == null)
		{
			callerText = "";
		}
		else
		{
			callerText = callerText.trim();
		}
		
		if (calledText == null)
		{
			calledText = "";
		}
		else
		{
			calledText = calledText.trim();
		}

		// w multiplies the middle image width: with middleWidth 2 and w 50 the strip covers 100
		// pixels and the right cap starts at leftWidth + 100.
		int w = getFillWidth();
		
		// Left paint
		if (hasAudio())
		{
			graphics.drawImage(leftImage, new Point(x, y));
		}
		else
		{
			graphics.drawImage(leftImageNoIcon, new Point(x, y));
		}
		x += leftWidth; // shift
		// The source rectangle is the whole middle image; the destination width middleWidth * w
		// stretches it.
		graphics.drawImage(middleImage, 0, 0, middleWidth, imageHeight, x, y, middleWidth * w, imageHeight); 
		x += middleWidth * w; // shift
		graphics.drawImage(rightImage, new Point(x, y));
		
		// Text on the white box 
		
		Point point = getTopTextLocation().getCopy();
		// The location methods return a shared cached Point, so a copy is moved up 3 pixels
		// instead of the field itself.
		point.translate(0, -3);
		graphics.drawText(getTopText(), point);
		
		point = getMiddleTextLocation().getCopy();
		point.translate(0, -3);
		graphics.drawText(getMiddleText(), point);

		
		// If the caller said something, show the transcript box
		if (!callerText.equals("") && !(callerText.equals("...") && (!calledText.equals("...")))) 
		{
			// The box is drawn when the caller text is non-empty, unless it is exactly "..." while
			// the called text is not. Caller "..." with called "..." shows it, caller "..." with
			// called "yes" hides it, and any other caller text shows it.
			int transcriptX = 45;
			int transcriptY = 60;
						
			// The box starts at x 45, so only the part past the left cap is subtracted: with
			// leftWidth 40, transcript caps of 5 each and w 100, the offset is 5 and transcriptW
			// is 100 - 15 = 85, then 105 after adding 20.
			int transcriptOffset = transcriptX - leftWidth;
			if (transcriptOffset < 0)
			{
				transcriptOffset = 0;
			}
			int transcriptW = w - (transcriptOffset + (transcriptLeftWidth + transcriptRightWidth));
			if (transcriptW < 0)
			{
				transcriptW = 0;
			}
			transcriptW += 20;
			
			graphics.drawImage(transcriptLeftImage, new Point(transcriptX, transcriptY));		
			transcriptX += transcriptLeftWidth; // shift
			// Stretched to transcriptMiddleWidth * transcriptW, the same scaling rule as the main
			// shape's middle strip.
			graphics.drawImage(transcriptMiddleImage, 0, 0, transcriptMiddleWidth, transcriptImageHeight, transcriptX, transcriptY, transcriptMiddleWidth * transcriptW, transcriptImageHeight); 
			transcriptX += transcriptMiddleWidth * transcriptW; // shift
			graphics.drawImage(transcriptRightImage, new Point(transcriptX, transcriptY));		

			Point textPoint = getTextLocation().getCopy();
			textPoint.translate(0, -3);
			graphics.drawText(callerText, textPoint);
		}
		
		graphics.translate(-r.x, -r.y);
	}	
	
	/**
	 * Sum of both cap widths, the parts of the main shape drawn at fixed size whatever
	 * getFillWidth() returns.
	 */
	public int getNonStrechableWidth()	
	{
		return leftWidth + rightWidth;
	}
	
	/**
	 * Every instance returns the same shared constant.
	 */
	public Dimension getDefaultSize()
	{
		return IGraphicalLogAnalizerConstants.INITIAL_CALL_SIZE;
	}
	
	/**
	 * Fills the cached textPosition with the fixed point (55, 63), creating it on first use, and
	 * returns that same object on every call.
	 */
	protected Point getTextLocation() 
	{
		int y = 63;
		int x = 55;
		
		if (textPosition == null)
		{
			textPosition = new Point(0, 0);
		}
		
		textPosition.y = y;
		textPosition.x = x;
		
		return textPosition;
	}

	/**
	 * Same pattern as getTextLocation, at the fixed point (55, 8).
	 */
	protected Point getTopTextLocation() 
	{
		int y = 8;
		int x = 55;
		
		if (topTextPosition == null)
		{
			topTextPosition = new Point(0, 0);
		}
		
		topTextPosition.y = y;
		topTextPosition.x = x;
		
		return topTextPosition;
	}
	
	/**
	 * Centers the middle text horizontally at y 33. A 200-pixel-wide figure with 80-pixel text
	 * gives x = 60; when the text is at least as wide as the figure, x stays 0.
	 */
	protected Point getMiddleTextLocation() 
	{
		int y = 33;
		int x = 0;
		
		Dimension textSize = FigureUtilities.getTextExtents(getMiddleText(), getFont());
		int w = getSize().width - textSize.width;
		if (w > 0)   // Center the text when it fits
		{
			x = (w / 2);
		}
		
		if (middleTextPosition == null)
		{
			middleTextPosition = new Point(0, 0);
		}
		
		middleTextPosition.y = y;
		middleTextPosition.x = x;
		
		return middleTextPosition;
	}
	
	/**
	 * Area of the caller text line in parent coordinates, offset (56, 63) from the figure's
	 * location, 15 pixels tall and 110 narrower than the figure; a figure narrower than 110 gives
	 * a negative width.
	 */
	public Rectangle getTextBounds()
	{
		Rectangle bounds = getBounds();
		Point location = new Point(56, 63);
		Dimension size = new Dimension(bounds.width - 110, 15);
		
		return new Rectangle(bounds.getLocation().translate(location), size);				
	}

	/**
	 * Turns a null stored by setTopText into an empty string, so drawText always receives a value.
	 */
	public String getTopText()
	{
		if (topText == null)
		{
			topText = "";
		}
		return topText;
	}

	public void setTopText(String newTopText)
	{
		topText = newTopText;
	}

	/**
	 * Same null-to-empty rule as getTopText; getMiddleTextLocation measures this value to center
	 * it.
	 */
	public String getMiddleText()
	{
		if (middleText == null)
		{
			middleText = "";
		}
		return middleText;
	}

	public void setMiddleText(String newMiddleText)
	{
		middleText = newMiddleText;
	}
}
