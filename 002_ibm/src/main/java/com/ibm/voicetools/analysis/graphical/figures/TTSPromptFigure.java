/*
 * Paints a prompt shape from three images: a left cap picked by hasAudio(), a middle strip
 * stretched by getFillWidth() and a right cap. A top line and a horizontally centered middle line
 * of text go over it. The images and their sizes are loaded once into static fields shared by all
 * instances. setMiddleText also passes its value to setText, so the superclass text follows the
 * middle line.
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

public class TTSPromptFigure extends LogAnalyzerLabelFigure 
{
	protected static Image leftImage = null;
	protected static Image leftImageNoIcon  = null;
	protected static Image middleImage = null;
	protected static Image rightImage = null;
	/**
	 * Set from the loaded images by the static initializer; 1 is only the value before it runs.
	 */
	protected static int imageHeight = 1;
	protected static int leftWidth = 1;
	protected static int middleWidth = 1;
	protected static int rightWidth = 1;

	/**
	 * Shared point objects that the location methods reset and return on each call.
	 */
	protected Point textPosition = null;
	protected Point topTextPosition = null;
	protected Point middleTextPosition = null;
	protected String topText = "";
	protected String middleText = "";
	protected static Color LIGHT_YELLOW = new Color(null, 255, 250, 147);
	
	/**
	 * Runs once on class load, reading the prompt JPEGs from the plugin's icons folder into images
	 * for the display of the loading thread. If a file cannot be read, ImageData throws and the
	 * class fails to initialize.
	 */
	static
	{
		String location = Wvs51Plugin.getDefault().getPluginInstallLocation();
		location += "icons/";
		
		String path = location + "prompt_grey_left.jpg"; 
		ImageData id = new ImageData(path);
		leftImage = new Image(Display.getCurrent(), id);		
		
		path = location + "prompt_grey_left_noaudioicon.jpg"; 
		id = new ImageData(path);
		leftImageNoIcon = new Image(Display.getCurrent(), id);		

		path = location + "prompt_grey_middle.jpg"; 
		id = new ImageData(path);
		middleImage = new Image(Display.getCurrent(), id);		

		path = location + "prompt_grey_right.jpg"; 
		id = new ImageData(path);
		rightImage = new Image(Display.getCurrent(), id);		
		
		// The tallest piece is both source and target height for the stretched middle strip.
		imageHeight = Math.max(Math.max(rightImage.getBounds().height, leftImage.getBounds().height), middleImage.getBounds().height);				
		
		leftWidth = leftImage.getBounds().width;
		middleWidth = middleImage.getBounds().width;
		rightWidth = rightImage.getBounds().width;				
	}	
		
	public TTSPromptFigure()
	{
		super();
		setOpaque(false);
		setInnerColor(LIGHT_YELLOW);
	}		

	protected void paintFigure(Graphics graphics)
	{
		Rectangle r = getBounds();
		// Drawing uses figure-relative coordinates until the reverse translate at the end.
		graphics.translate(r.x, r.y);
		
		int x = 0;
		int y = 0;		
	
		// The middle strip covers middleWidth * w pixels: middleWidth 4 and w 25 give 100 pixels
		// before the right cap.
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
		// Moves a copy up 3 pixels so the cached point itself stays unchanged.
		point.translate(0, -3);
		graphics.drawText(getTopText(), point);
		
		point = getMiddleTextLocation().getCopy();
		point.translate(0, -3);
		graphics.drawText(getMiddleText(), point);
		
		graphics.translate(-r.x, -r.y);
	}	
		
	/**
	 * Width of the two caps, the part drawn at fixed size.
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
	 * Resets textPosition to (55, 63), creating it on first use; paintFigure here draws no text at
	 * this point.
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
	 * Centers by half the spare width: a 120-pixel figure with 40-pixel text gives x = 40; wider
	 * text starts at 0.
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
	 * Area 15 pixels tall at (56, 63) past the figure's location, 110 narrower than the figure.
	 */
	public Rectangle getTextBounds()
	{
		Rectangle bounds = getBounds();
		Point location = new Point(56, 63);
		Dimension size = new Dimension(bounds.width - 110, 15);
		
		return new Rectangle(bounds.getLocation().translate(location), size);				
	}

	/**
	 * Returns an empty string instead of a null stored by the setter.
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

	public String getMiddleText()
	{
		if (middleText == null)
		{
			middleText = "";
		}
		return middleText;
	}

	/**
	 * Also hands the value to setText, so the superclass text and middleText stay equal after each
	 * call.
	 */
	public void setMiddleText(String newMiddleText)
	{
		middleText = newMiddleText;
		setText(middleText);
	}	
}
