/*
 * Paints a call node as a three-part background strip (a left cap, a middle piece stretched by the
 * width the caps leave over, and a right cap), then draws the possibly abbreviated label text
 * centred horizontally and a separate top text at a fixed offset. The cap images are loaded once
 * into static fields shared by every instance. The left cap comes in two versions, chosen on each
 * paint by the inherited audio flag. Children are arranged by an ordered layout that the
 * constructor configures and installs.
 */
package com.ibm.voicetools.analysis.graphical.figures;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;
import com.ibm.voicetools.editor.graphical.layouts.BaseOrderedLayout;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class CallFigure extends LogAnalyzerLabelFigure
{
  /**
   * Left cap used when the figure has audio, with leftImageNoIcon used otherwise; the size
   * defaults of 1 below hold only until the static block replaces them with the real image sizes.
   */
  protected static Image leftImage = null;
  protected static Image leftImageNoIcon = null;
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
		
		// The tallest of the three images gives the strip height, used as both source and
		// destination height when the middle piece is stretched.
		imageHeight = Math.max(Math.max(rightImage.getBounds().height,  leftImage.getBounds().height), middleImage.getBounds().height);
      leftWidth = leftImage.getBounds().width;
      middleWidth = middleImage.getBounds().width;
      rightWidth = rightImage.getBounds().width;
    
  }
  /**
   * Cached points that the location methods overwrite and return on every call, so callers copy
   * them before shifting.
   */
  protected Point textPosition = null;
  protected Point topTextPosition = null;
  
  protected String topText = "";

  /**
   * The layout is fully configured before it is installed, and is then handed a reference back to
   * this figure.
   */
  public CallFigure()
  {
		BaseOrderedLayout layout = new BaseOrderedLayout();
		layout.setHorizontal(false);
		
		layout.setRightPadding(54);
		layout.setBottomPadding(0);
		layout.setLeftPadding(50);
		layout.setTopPadding(60);
		layout.setSpacing(0);
		
		layout.setXBehavior(0);
		layout.setYBehavior(0);
		
		layout.setMakeChildrenFill(true);
		
		
		setLayoutManager(layout);
		layout.setFigure(this);
  }
  protected void paintFigure(Graphics graphics)
  {  
	Rectangle r = getBounds();
	// Drawing below uses coordinates relative to the figure's top-left corner; the closing
	// translate restores the graphics so later painting is not offset.
	graphics.translate(r.x, r.y);
    
    int imageY = 0;
    int curX = 0;
    
    String subtext = getSubStringText();
    int imageWidth = getFillWidth();
    
    // The cap variant is picked at paint time, so a call to setHasAudio shows on the next repaint.
    if (hasAudio())
    	graphics.drawImage(leftImage,  new Point(curX, imageY));    
    else
    	graphics.drawImage(leftImageNoIcon,  new Point(curX, imageY));    
    curX += leftWidth;
    // Stretches the whole middle image into a span that starts right after the left cap and is
    // middleWidth plus the fill width wide; the right cap is placed where that span ends.
    graphics.drawImage(middleImage, 0, 0, middleWidth, imageHeight, curX, imageY, middleWidth+imageWidth, imageHeight);
    curX += (middleWidth+imageWidth);
    graphics.drawImage(rightImage,  new Point(curX, imageY));
    // Copying before the 3-pixel upward shift keeps the cached textPosition from drifting further
    // on each paint.
    Point textPos = getTextLocation().getCopy();
    textPos.translate(0, -3);
    graphics.drawText(subtext, textPos);
    
    Point p = getTopTextLocation().getCopy();    
    p.translate(0, -3);
    graphics.drawText(getTopText(), p);
    
    
    graphics.translate(-r.x, -r.y);  
  }
  public int getNonStrechableWidth()
  {
    // getFillWidth subtracts this cap total from the bounds width to size the stretched middle.
    return leftWidth + rightWidth;
  }
  public Dimension getDefaultSize()
  {
	return IGraphicalLogAnalizerConstants.INITIAL_CALL_SIZE;
  }
  // Horizontally centred text inside the figure
  protected Point getTextLocation()
  {
    // Example: a figure 200 wide with text 120 wide gives x = 40, while text as wide as or wider
    // than the figure starts at 0. The y of 35 is fixed, and paint draws it 3 pixels higher.
    Dimension textSize = getSubStringTextSize();
    int x = getSize().width - textSize.width;
    
    if (x > 0)
    	x = x / 2;
    else x = 0;    
    
    if (textPosition == null)
    	textPosition = new Point(0,0);
    
    textPosition.y = 35; 
    textPosition.x = x;
    return textPosition;
  }
  protected Point getTopTextLocation()
  {
	// The top text sits at a fixed (55, 8), drawn at (55, 5) after paint's shift, whatever the
	// figure width.
	int x = 55;
    if (topTextPosition == null)
    	topTextPosition = new Point(0,0);
    
    topTextPosition.y = 8;    
    topTextPosition.x = x;
    return topTextPosition;
  }  
  public Rectangle getTextBounds()
  {		
	// Unlike the paint positions, this rectangle is in parent coordinates: the bounds origin plus
	// (10, 35), 20 narrower than the figure and 15 high.
	Rectangle r = getBounds();
	
	Point offset = new Point(10, 35);
	Dimension textSize = new Dimension(r.width-20,  15);
	Rectangle b = new Rectangle(r.getLocation().translate(offset), textSize);

	return b;
  }	  
  public String getTopText() {
	// Null becomes the empty string, so drawText in paintFigure always receives a string.
	if (topText == null) topText = "";
	return topText;
  }
  public void setTopText(String topText) {
	this.topText = topText;
  }
}
