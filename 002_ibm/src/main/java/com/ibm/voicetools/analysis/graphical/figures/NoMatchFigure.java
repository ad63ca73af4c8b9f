/*
 * Paints a stretchable shape from the no-match image set: a left cap chosen by hasAudio(), a
 * middle strip widened by getFillWidth() and a right cap. Over it go a top text line and a
 * horizontally centered middle line. Below, a second stretched box carries the trimmed caller text
 * when that text qualifies. Images and their sizes live in static fields filled once at class load
 * and shared by every instance.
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

public class NoMatchFigure extends LogAnalyzerLabelFigure 
{
	protected static Image leftImage = null;
	protected static Image leftImageNoIcon  = null;
	protected static Image middleImage = null;
	protected static Image rightImage = null;
	protected static Image transcriptLeftImage = null;
	protected static Image transcriptMiddleImage = null;
	protected static Image transcriptRightImage = null;
	/**
	 * Placeholders of 1 until the static initializer stores the real image sizes.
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
	 * Cached points handed out by the location methods and overwritten on each call.
	 */
	protected Point textPosition = null;
	protected Point topTextPosition = null;
	protected Point middleTextPosition = null;
	protected String topText = "";
	protected String middleText = "";
	protected static Color LIGHT_YELLOW = new Color(null, 255, 250, 147);
	
	/**
	 * Executes once at class load, building every image from a JPEG under the plugin's icons
	 * folder for the display of the loading thread. An unreadable file makes ImageData throw, so
	 * the class fails to initialize.
	 */
	static
	{
		String location = Wvs51Plugin.getDefault().getPluginInstallLocation();
		location += "icons/";
		
		String path = location + "no-match_grey_left.jpg"; 
		ImageData id = new ImageData(path);
		leftImage = new Image(Display.getCurrent(), id);		
		
		path = location + "no-match_grey_left_noaudioicon.jpg"; 
		id = new ImageData(path);
		leftImageNoIcon = new Image(Display.getCurrent(), id);		

		path = location + "no-match_grey_middle.jpg"; 
		id = new ImageData(path);
		middleImage = new Image(Display.getCurrent(), id);		

		path = location + "no-match_grey_right.jpg"; 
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
							
		// imageHeight is the tallest of the three pieces and serves as both source and target
		// height for the stretched middle.
		imageHeight = Math.max(Math.max(rightImage.getBounds().height, leftImage.getBounds().height), middleImage.getBounds().height);				
		transcriptImageHeight = Math.max(Math.max(transcriptRightImage.getBounds().height, transcriptLeftImage.getBounds().height), transcriptMiddleImage.getBounds().height);				
		
		leftWidth = leftImage.getBounds().width;
		middleWidth = middleImage.getBounds().width;
		rightWidth = rightImage.getBounds().width;				
		
		transcriptLeftWidth = transcriptLeftImage.getBounds().width;
		transcriptMiddleWidth = transcriptMiddleImage.getBounds().width;
		transcriptRightWidth = transcriptRightImage.getBounds().width;						
	}	
		
	public NoMatchFigure()
	{
		super();
		setOpaque(false);
		setInnerColor(LIGHT_YELLOW);
	}		

	protected void paintFigure(Graphics graphics)
	{
		Rectangle r = getBounds();
		// Shifts drawing to the figure's own origin; the reverse translate at the end keeps later
		// painting unaffected.
		graphics.translate(r.x, r.y);
		
		int x = 0;
		int y = 0;
		
		// Null becomes empty and other values are trimmed before the transcript test.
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

		// The middle strip spans middleWidth * w pixels: with middleWidth 3 and w 20 it covers 60
		// pixels, and the right cap lands at leftWidth + 60.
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
		graphics.drawImage(middleImage, 0, 0, middleWidth, imageHeight, x, y, middleWidth * w, imageHeight); 
		x += middleWidth * w; // shift
		graphics.drawImage(rightImage, new Point(x, y));
		
		// Text on the white box 
		
		Point point = getTopTextLocation().getCopy();
		// The copy is moved up 3 pixels so the cached location point is left as it was.
		point.translate(0, -3);
		graphics.drawText(getTopText(), point);
		
		point = getMiddleTextLocation().getCopy();
		point.translate(0, -3);
		graphics.drawText(getMiddleText(), point);

		// Shows the box for any non-empty caller text except a lone "..." paired with called text
		// other than "...": caller "..." with called "no" draws nothing here.
		if (!callerText.equals("") && !(callerText.equals("...") && (!calledText.equals("...")))) 
		{
			int transcriptX = 45;
			int transcriptY = 60;
						
			// Only the part of the start x 45 lying past the left cap is subtracted. With
			// leftWidth 30, transcript caps of 4 each and w 80, the offset is 15 and transcriptW
			// is 80 - 23 = 57, then 77 after adding 20. Both clamps keep the values at 0 or more.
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
			// The whole middle label image is stretched to transcriptMiddleWidth * transcriptW.
			graphics.drawImage(transcriptMiddleImage, 0, 0, transcriptMiddleWidth, transcriptImageHeight, transcriptX, transcriptY, transcriptMiddleWidth * transcriptW, transcriptImageHeight); 
			transcriptX += transcriptMiddleWidth * transcriptW; // shift
			graphics.drawImage(transcriptRightImage, new Point(transcriptX, transcriptY));		

			// Caller text goes at the fixed point from getTextLocation, raised 3 pixels like the
			// other lines.
			Point textPoint = getTextLocation().getCopy();
			textPoint.translate(0, -3);
			graphics.drawText(callerText, textPoint);
		}
		
		graphics.translate(-r.x, -r.y);
	}	
	
	/**
	 * Combined width of the two caps, which paintFigure draws unscaled.
	 */
	public int getNonStrechableWidth()	
	{
		return leftWidth + rightWidth;
	}
	
	public Dimension getDefaultSize()
	{
		return IGraphicalLogAnalizerConstants.INITIAL_CALL_SIZE;
	}
	
	/**
	 * Creates textPosition on first use and resets it to (55, 63) on every call before returning
	 * the same object.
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
	 * Resets topTextPosition to (55, 8) and returns the shared object.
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
	 * x is half the spare width when the text fits: a 150-pixel figure with 50-pixel text gives x
	 * = 50; wider text starts at x 0. y is fixed at 33.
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
	 * Caller text area in parent coordinates, 15 pixels tall, starting (56, 63) past the figure's
	 * location and 110 narrower than it.
	 */
	public Rectangle getTextBounds()
	{
		Rectangle bounds = getBounds();
		Point location = new Point(56, 63);
		Dimension size = new Dimension(bounds.width - 110, 15);
		
		return new Rectangle(bounds.getLocation().translate(location), size);				
	}

	/**
	 * A null set through setTopText is replaced here by an empty string.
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
	 * Null becomes empty before painting and measuring.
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
