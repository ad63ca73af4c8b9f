/*
 * Draws a comment node as a stretchable picture built from four image strips, with the comment
 * text over it, unless an icon is set, in which case the superclass paints it. The no-argument
 * constructor sets up the border, colors, the single output anchor and a stack layout. validate
 * keeps that anchor centered on the current width. setImage nests a second CommentFigure that
 * carries only the icon.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.Comment;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class CommentFigure extends NodeLabelFigure {

  /**
   * Static colors and images are made once per class load from the icons resources next to this
   * class, with a null device, and every instance shares them.
   */
  private static Color innerColor = new Color(null, 0xFF, 0xFF, 0xCC);
  private Color   borderColor = ColorConstants.black ;
  private static Image icon1 =
    new Image(null, CommentFigure.class.getResourceAsStream("icons/comment1.jpg")) ;
  private static Image icon2 =
    new Image(null, CommentFigure.class.getResourceAsStream("icons/comment2.jpg")) ;
  private static Image icon3 =
    new Image(null, CommentFigure.class.getResourceAsStream("icons/comment3.jpg")) ;
  private static Image icon4 =
    new Image(null, CommentFigure.class.getResourceAsStream("icons/comment4.jpg")) ;


  public CommentFigure() {
    super();
    doInit() ;
  }

  /**
   * Skips doInit, so an icon-only figure has no border, no layout and no anchors;
   * getOutputConnectionAnchor then returns null, which layoutConnectionAnchors checks for.
   */
  public CommentFigure(Image picIcon) {
    super();
    setIcon(picIcon) ;
  }  


  protected void doInit() {
    setBorder(new CommentBorder());
    setOpaque(true) ;
    setBackgroundColor(innerColor) ;
    setForegroundColor(borderColor) ;

    createConnectionAnchors() ;

    StackLayout layout = new StackLayout();
    setLayoutManager(layout) ;
  }


  /**
   * A null image adds nothing; otherwise each call adds one more child figure showing the icon.
   */
  public void setImage(Image picIcon) {
	if (picIcon == null) {
	  return ;
	}
	add(new CommentFigure(picIcon)) ;
  }
  

  public Color getInnerColor() {
    return innerColor ;
  }

  //////////////////////////////////////////////////////////////
  // connection anchors
  //////////////////////////////////////////////////////////////

  public void validate() {
    if (isValid())
      return;
    // Anchors are moved before the superclass validates, so connections follow a resized figure.
    layoutConnectionAnchors() ;
    super.validate() ;
  }

  protected FixedConnectionAnchor
  getOutputConnectionAnchor() {
    return (FixedConnectionAnchor)
        connectionAnchors.get(Comment.TERMINAL_OUT);
  }

  protected void createConnectionAnchors() {
    FixedConnectionAnchor out ;

    // create output anchor
    out = new FixedConnectionAnchor(this) ;
    out.topDown = false ;
    connectionAnchors.put(Comment.TERMINAL_OUT, out) ;
    outputConnectionAnchors.addElement(out) ;
  }


  protected void layoutConnectionAnchors() {
    // keep the connection anchors at the center
    int w = getSize().width;

    // For example, a width of 200 puts the output anchor at offsetH 100.
    int outX = w/2 ;

    FixedConnectionAnchor out = getOutputConnectionAnchor() ;
    if (out != null) {
      out.offsetH = outX ;
    }
  }





  /**
   * The picture is five columns (icon1 10 px, icon2 21 px, icon3 60 px, icon2 again, icon4 20 px)
   * by three bands (top 33 rows, middle 3 rows, bottom 30 rows). Only the two icon2 columns and
   * the middle band stretch.
   */
  protected void paintFigure(Graphics g) {
    if (getIcon() != null) {
      super.paintFigure(g) ;
      return ;
    }
    Rectangle r = getBounds();
    // Drawing happens relative to the figure's top-left corner, and the offset is undone at the
    // end of the method.
    g.translate(r.x, r.y) ;

    int state = 0;
    int w, h ; 
    String m = getSubStringText();
    // 132 by 66 is the unstretched size: 10+21+60+21+20 wide and 33+3+30 high.
    int imageWidth = 44+44+44 ;
    int imageHeight = 33+33 ;

    // extra space beyond the images' natural size, split over both stretchable columns
    w = r.width - imageWidth ;
    w = w / 2 ;
    // Example: bounds of 200 by 100 give w = (200-132)/2 = 34 and h = 34. The columns then start
    // at x 0, 10, 65, 125 and 180, with the last one ending at 200.
    h = r.height - imageHeight ;
    
    // adjust the w and h
    if (w<0) {
      // A figure smaller than 132 by 66 draws every strip at its natural size instead of shrinking
      // it.
      w = 0 ;
    }
    if (h<0) {
      h = 0 ;
    }

    // state is the x position where the next column starts. Each column draws its top band, its
    // middle band stretched to 3+h rows, and its bottom band pushed down by h.
    g.drawImage(icon1, 0, 0, 10, 33, state, 0, 10, 33) ;
    g.drawImage(icon1, 0, 33, 10, 3, state, 33, 10, 3+h) ;
    g.drawImage(icon1, 0, 36, 10, 30, state, 36+h, 10, 30) ;
    state += 10 ;
    g.drawImage(icon2, 0, 0, 21, 33, state, 0, 21+w, 33) ;
    g.drawImage(icon2, 0, 33, 21, 3, state, 33, 21+w, 3+h) ;
    g.drawImage(icon2, 0, 36, 21, 30, state, 36+h, 21+w, 30) ;
    state += 21 ;
    state += w ;
    g.drawImage(icon3, 0, 0, 60, 33, state, 0, 60, 33) ;
    g.drawImage(icon3, 0, 33, 60, 3, state, 33, 60, 3+h) ;
    g.drawImage(icon3, 0, 36, 60, 30, state, 36+h, 60, 30) ;
    state += 60 ;
    g.drawImage(icon2, 0, 0, 21, 33, state, 0, 21+w, 33) ;
    g.drawImage(icon2, 0, 33, 21, 3, state, 33, 21+w, 3+h) ;
    g.drawImage(icon2, 0, 36, 21, 30, state, 36+h, 21+w, 30) ;
    state += 21 ;
    state += w ;
    g.drawImage(icon4, 0, 0, 20, 33, state, 0, 20, 33) ;
    g.drawImage(icon4, 0, 33, 20, 3, state, 33, 20, 3+h) ;
    g.drawImage(icon4, 0, 36, 20, 30, state, 36+h, 20, 30) ;

    
    // The text location is copied before being shifted 5 px down, so the figure's own point is not
    // moved.
    Point loc = getTextLocation().getCopy();
    loc.translate(0, 5) ;

    g.drawText(m, loc) ;

    g.translate(-r.x, -r.y) ;
  }

  protected boolean useLocalCoordinates() {
    return true;
  }



}
