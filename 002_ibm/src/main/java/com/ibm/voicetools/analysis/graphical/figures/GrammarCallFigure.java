/*
 * Paints a grammar call node as a three-part strip built from the label images (a left cap, a
 * middle stretched by the fill width, and a right cap) and draws the abbreviated label text over
 * it. Unlike the call figures, it has one left cap regardless of the audio flag, no extra texts,
 * and takes its text position from Label's own layout. The images are loaded once in the static
 * block and shared by every instance.
 */
package com.ibm.voicetools.analysis.graphical.figures;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class GrammarCallFigure extends LogAnalyzerLabelFigure
{
  protected static Image leftImage = null;
  protected static Image middleImage = null;
  protected static Image rightImage = null;  
  protected static int leftWidth = 1;
  protected static int middleWidth = 1;
  protected static int rightWidth = 1;  
  
  protected static int imageHeight = 1;
  
  // Shared background images, loaded once from the plugin's icons folder
  static 
  {
		String filedir =   Wvs51Plugin.getDefault().getPluginInstallLocation()+ "icons/";
		String filename;
		
		filename = filedir + "label_left.jpg";
		ImageData idimage = new ImageData(filename);
		leftImage = new Image(Display.getCurrent(), idimage);
		
		filename = filedir + "label_middle.jpg";
		idimage = new ImageData(filename);
		middleImage = new Image(Display.getCurrent(), idimage);
		
		
		filename = filedir + "label_right.jpg";
		idimage = new ImageData(filename);
		rightImage = new Image(Display.getCurrent(), idimage);
		
		// The tallest image sets the strip height used when stretching the middle.
		imageHeight = Math.max(Math.max(rightImage.getBounds().height,  leftImage.getBounds().height), middleImage.getBounds().height);
      leftWidth = leftImage.getBounds().width;
      middleWidth = middleImage.getBounds().width;
      rightWidth = rightImage.getBounds().width;
    
  }
  
  protected void paintFigure(Graphics graphics)
  {  
	Rectangle r = getBounds();
	// Drawing uses coordinates relative to the figure, and the final translate undoes this for
	// later painting.
	graphics.translate(r.x, r.y);
    
    int imageY = 0;
    int curX = 0;
    
    String subtext = getSubStringText();
    int imageWidth = getFillWidth();
    
    graphics.drawImage(leftImage,  new Point(curX, imageY));    
    curX += leftWidth;
    // The middle image is stretched to middleWidth plus the fill width, starting after the left
    // cap; the right cap follows at the end of that span.
    graphics.drawImage(middleImage, 0, 0, middleWidth, imageHeight, curX, imageY, middleWidth+imageWidth, imageHeight);
    curX += (middleWidth+imageWidth);
    graphics.drawImage(rightImage,  new Point(curX, imageY));
    // getTextLocation is not overridden here, so Label places the text using the centre alignment
    // set in init; the copy leaves the returned point unchanged when it is shifted up 3.
    Point textPos = getTextLocation().getCopy();
    textPos.translate(0, -3);
    graphics.drawText(subtext, textPos);
    graphics.translate(-r.x, -r.y);  
  }
  
  public int getNonStrechableWidth()
  {
    // getFillWidth subtracts this cap total from the bounds width.
    return leftWidth + rightWidth;
  }
  public Dimension getDefaultSize()
  {
	// Starting size for a new grammar call node, a different constant from the call figures'
	// INITIAL_CALL_SIZE.
	return IGraphicalLogAnalizerConstants.INITIAL_GRAMMAR_CALL_SIZE;
  }
}
