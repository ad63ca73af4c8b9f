/*
 * Paints a call node with the same capped, stretched strip as CallFigure, with the left cap chosen
 * by the audio flag, and adds a fixed top text and a horizontally centred middle text. Below these
 * it can draw an indented transcript box, built from three label images, with the trimmed label
 * text inside. The static block loads both image sets once, and every instance shares them. The
 * box and its text are drawn only when the abbreviated text is non-empty and is not a bare "..."
 * standing for a longer full text. The constructor makes the figure transparent with a light
 * yellow inner colour.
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

public class CallFigure2 extends LogAnalyzerLabelFigure
{
  protected static Image leftImage = null;
  protected static Image leftImageNoIcon = null;  
  protected static Image middleImage = null;
  protected static Image rightImage = null;  
  protected static int leftWidth = 1;
  protected static int middleWidth = 1;
  protected static int rightWidth = 1;  
  
  protected static int imageHeight = 1;
  
  /**
   * Second image set, for the transcript box; its sizes and height are tracked separately from the
   * statement strip because they come from different images.
   */
  protected static Image transcriptLeftImage = null;
  protected static Image transcriptRightImage = null;  
  protected static Image transcriptMiddleImage = null;
  protected static int transcriptLeftWidth = 1;
  protected static int transcriptMiddleWidth = 1;
  protected static int transcriptRightWidth = 1;  
  
  protected static int transcriptImageHeight = 1;
  
  // Shared background images, loaded once from the plugin's icons folder
  static 
  {
		String filedir =   Wvs51Plugin.getDefault().getPluginInstallLocation()+ "icons/";
		String filename;
		
		filename = filedir + "statement_grey_left.jpg";
		ImageData idimage = new ImageData(filename);
		leftImage = new Image(Display.getCurrent(), idimage);
		
		filename = filedir + "statement_grey_left_noaudioicon.jpg";
		idimage = new ImageData(filename);
		leftImageNoIcon = new Image(Display.getCurrent(), idimage);		
		
		filename = filedir + "statement_grey_middle.jpg";
		idimage = new ImageData(filename);
		middleImage = new Image(Display.getCurrent(), idimage);
		
		
		filename = filedir + "statement_grey_right.jpg";
		idimage = new ImageData(filename);
		rightImage = new Image(Display.getCurrent(), idimage);

		


		  filename = filedir + "label_left.jpg";
		  idimage = new ImageData(filename);
			transcriptLeftImage    = new Image(Display.getCurrent(), idimage);
			
			filename = filedir + "label_middle.jpg";
			idimage = new ImageData(filename);
			transcriptMiddleImage  = new Image(Display.getCurrent(), idimage);
			
			filename = filedir + "label_right.jpg";
			idimage = new ImageData(filename);
			transcriptRightImage    = new Image(Display.getCurrent(), idimage);
			
			imageHeight = Math.max(Math.max(rightImage.getBounds().height,  leftImage.getBounds().height), middleImage.getBounds().height);
			// Each image set gets its own strip height, taken from the tallest of its three
			// images.
			transcriptImageHeight = Math.max(Math.max(transcriptRightImage.getBounds().height,  transcriptLeftImage.getBounds().height), transcriptMiddleImage.getBounds().height);
	      leftWidth = leftImage.getBounds().width;
	      middleWidth = middleImage.getBounds().width;
	      rightWidth = rightImage.getBounds().width;	    
	    
	      transcriptLeftWidth = transcriptLeftImage.getBounds().width;
	      transcriptMiddleWidth = transcriptMiddleImage.getBounds().width;
	      transcriptRightWidth = transcriptRightImage.getBounds().width;	    
		  
  }
  /**
   * Cached points that the location methods overwrite and return; paintFigure copies them before
   * shifting.
   */
  protected Point textPosition = null;
  protected Point topTextPosition = null;
  protected Point middleTextPosition = null;
  
  protected String topText = "";
  protected String middleText = "";
  
  
  /**
   * Shared by all instances and set as the inner colour in the constructor, replacing the white
   * default from LogAnalyzerLabelFigure.
   */
  protected static Color LIGHT_YELLOW = new Color(null, 255, 250, 147);
  
  public CallFigure2()
  {
		// Repeats the transparency already set by init, then overrides the inner colour.
		setOpaque(false);		
		
		setInnerColor(LIGHT_YELLOW);
  }
  protected void paintFigure(Graphics graphics)
  {  
	Rectangle r = getBounds();
	graphics.translate(r.x, r.y);
    
    int imageY = 0;
    int curX = 0;
    
    String subtext = getSubStringText();
    String text = getText();
    
    // Both strings are trimmed, and null becomes empty, so the box checks below compare trimmed
    // text; for example, " ... " counts as an abbreviation.
    if (subtext==null)
    	subtext = "";
    else 
    	subtext = subtext.trim();
    
    
    if (text==null)
    	text = "";
    else 
    	text = text.trim();
    
    int imageWidth = getFillWidth();
    
    if (hasAudio())
    	graphics.drawImage(leftImage,  new Point(curX, imageY));    
    else
    	graphics.drawImage(leftImageNoIcon,  new Point(curX, imageY));    
    
    
    // The middle piece starts after the left cap, and the right cap is placed where the middle's
    // destination width ends.
    curX += leftWidth;
    graphics.drawImage(middleImage, 0, 0, middleWidth, imageHeight, curX, imageY, middleWidth*imageWidth, imageHeight);
    curX += (middleWidth*imageWidth);
    graphics.drawImage(rightImage,  new Point(curX, imageY));
    
    // The top and middle texts are drawn on every paint, before and regardless of the transcript
    // box check.
    Point p = getTopTextLocation().getCopy();    
    p.translate(0, -3);
    graphics.drawText(getTopText(), p);
    
    Point p1 = getMiddleTextLocation().getCopy();    
    p1.translate(0, -3);
    graphics.drawText(getMiddleText(), p1);
    
    // The transcript box is skipped when there is no text, or when only an
    // abbreviation ("...") of a longer text would be shown
    if (subtext.equals("")) {
    } else if (subtext.equals("...") && !text.equals("...")) { 
    	
    } else {
        // The box starts at a fixed (45, 60). deltaX is how far that start lies past the left cap;
        // it and the two box caps are taken off the fill width, the result is clamped at 0, and
        // then 20 is added. Example: leftWidth 40, fill 100 and box caps of 10 each give deltaX 5
        // and 100 - 25 + 20 = 95.
        int xIndented = 45;
        int yIndented = 60;
        int deltaX = xIndented - leftWidth;
        if (deltaX<0) deltaX =0;
        int imageWidthIndented = imageWidth - (deltaX + 
        		                                  transcriptLeftWidth +
        		                                  transcriptRightWidth);
        if (imageWidthIndented < 0) imageWidthIndented = 0;
        imageWidthIndented += 20;
        
        // Box pieces are laid left to right, with xIndented advancing past each one so the right
        // cap lands where the middle's destination width ends.
        graphics.drawImage(transcriptLeftImage,  new Point(xIndented, yIndented));    
        xIndented += transcriptLeftWidth;
        graphics.drawImage(transcriptMiddleImage, 
        		           0, 0, transcriptMiddleWidth, transcriptImageHeight, 
        		           xIndented, yIndented, transcriptMiddleWidth*imageWidthIndented, transcriptImageHeight);
        
        xIndented += (transcriptMiddleWidth*imageWidthIndented);
        graphics.drawImage(transcriptRightImage,  new Point(xIndented, yIndented));
        
        
        // The label text goes at (55, 63) from getTextLocation and is drawn 3 pixels up, inside
        // the box that starts at y 60.
        Point textPos1 = getTextLocation().getCopy();
        textPos1.translate(0, -3);
        graphics.drawText(subtext, textPos1);
    } // end if text on graph

    graphics.translate(-r.x, -r.y);  
  }
  public int getNonStrechableWidth()
  {
    return leftWidth + rightWidth;
  }
  public Dimension getDefaultSize()
  {
	return IGraphicalLogAnalizerConstants.INITIAL_CALL_SIZE;
  }
  protected Point getTextLocation()
  {
    // A fixed position rather than a centred one, so the text lines up inside the indented box.
    int x = 55;
    
    if (textPosition == null)
    	textPosition = new Point(0,0);
    
    textPosition.y = 63;
    textPosition.x = x;
    return textPosition;
    
  }
  protected Point getTopTextLocation()
  {
	int x = 55;
    if (topTextPosition == null)
    	topTextPosition = new Point(0,0);
    
    topTextPosition.y = 8;    
    topTextPosition.x = x;
    return topTextPosition;
  }  
  
  	// Horizontally centred middle text
  	protected Point getMiddleTextLocation()
  	{
	    // Measures the middle text in this figure's font to centre it; for example, width 300 and
	    // text 100 wide give x = 100, and wider text gives 0. It is drawn at y 30 after paint's
	    // shift.
	    Dimension textSize = FigureUtilities.getTextExtents(getMiddleText(), this.getFont());
	    int x = getSize().width - textSize.width;
	    
	    if (x > 0)
	    	x = x / 2;
	    else x = 0;  
	    
	    if (middleTextPosition == null)
	    	middleTextPosition = new Point(0,0);
	    
	    middleTextPosition.y = 33;    
	    middleTextPosition.x = x;
	    return middleTextPosition;
	  }  
  
  public Rectangle getTextBounds()
  {		
   
	// A parent-coordinate rectangle matching the box text: the bounds origin plus (56, 63), 110
	// narrower than the figure and 15 high.
	Rectangle r = getBounds();
	
	Point offset = new Point(56, 63);
	Dimension textSize = new Dimension(r.width-110,  15);
	Rectangle b = new Rectangle(r.getLocation().translate(offset), textSize);

	return b;
  }	  
  public String getTopText() {
	// Null becomes empty so paintFigure always draws a string.
	if (topText == null) topText = "";
	return topText;
  }
  public void setTopText(String topText) {
	this.topText = topText;
  }


  
  public String getMiddleText() {
  	// Same null-to-empty rule as getTopText.
  	if (middleText == null) middleText = "";
  	return middleText;
  }
  public void setMiddleText(String middleText) {
  	this.middleText = middleText;
  }  
}
