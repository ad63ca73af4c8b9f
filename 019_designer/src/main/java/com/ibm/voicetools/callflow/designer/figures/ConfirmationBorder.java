/*
 * Paints the decoration of a confirmation node. A header image is chosen by how many children the
 * parent edit part has, followed by a column of link images when there are several. The alias, or
 * the id when the alias is empty, is drawn at a fixed spot, and the prompt text is centered below
 * it or cut to fit with an ellipsis. Each paint also records the rectangle of the audio spot,
 * which the figure passes on through getAudioRect. The strings arrive through setParams and the
 * parent through setParent.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.edit.ConfirmationEditPart;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ConfirmationBorder extends AbstractBorder {
  private Color   borderColor     = ColorConstants.button;
  private static Color   innerColor      = new Color(null, 0xa5, 0xd3, 0xe7);
  private static Color   backgroundColor = new Color(null, 0xff, 0xff, 0xa5);
  private static Image   SPKR_ICON ;
  private static Image   aliasIcon0 = null ;
  private static Image   aliasIcon1 = null ;
  private static Image   aliasIcon2 = null ;
  private static Image   aliasIcon3 = null ;
  private static Image   aliasIcon4 = null ;
  private static Image   aliasIcon5 = null ;
  private static Insets  insets = null ;

  private ConfirmationEditPart parent = null ;
  private Rectangle audioRectangle = null ;

  private String alias = new String("");
  private String grammar = new String("");
  private String id = new String("");
  private String text = new String("");

  static {
    // The images are loaded once per class load. The prompt images are found relative to
    // PromptBorder, not this class.
    ConfirmationBorder.SPKR_ICON = new Image(null, ConfirmationBorder.class.getResourceAsStream("icons/spkr.gif")) ;
    ConfirmationBorder.aliasIcon0 = new Image(null, PromptBorder.class.getResourceAsStream("icons/prompt0.jpg")) ;
    ConfirmationBorder.aliasIcon1 = new Image(null, PromptBorder.class.getResourceAsStream("icons/prompt1.png")) ;
    ConfirmationBorder.aliasIcon2 = new Image(null, PromptBorder.class.getResourceAsStream("icons/prompt2.png")) ;
    ConfirmationBorder.aliasIcon3 = new Image(null, PromptBorder.class.getResourceAsStream("icons/prompt3.png")) ;
    ConfirmationBorder.aliasIcon4 = new Image(null, PromptBorder.class.getResourceAsStream("icons/prompt4.png")) ;
    ConfirmationBorder.aliasIcon5 = new Image(null, PromptBorder.class.getResourceAsStream("icons/prompt5.png")) ;
  }

  /**
   * Returns null until the first paint has run.
   */
  public Rectangle getAudioRect() {
    return this.audioRectangle ;
  }

  public Insets getInsets(IFigure figure) {
    // Reserves 60 px at the top for the header. A new Insets is built and stored in the shared
    // static field on every call.
    insets = new Insets(60, 0, 0, 0);
    return insets ;
  }

  public boolean isOpaque() {
    return false;
  }

  public void paint(IFigure figure, Graphics g, Insets in) {
    // r is the figure bounds cropped by the insets passed in, and all positions below are offsets
    // from r.
    Rectangle r = figure.getBounds().getCropped(in);

    int alias_leftMargin = 33 + 36 ;
    int alias_topMargin = 8 ;
    int alias_x = r.x + alias_leftMargin ;
    int alias_y = r.y + alias_topMargin ;

    Point p = r.getTopLeft() ;
    // With no parent set, no header image is drawn, but the texts still are.
    if (parent != null) {
      int n = parent.getChildren().size() ;
      if (n == 0) {
        g.drawImage(aliasIcon0, p) ;
      } else if (n == 1) {
        g.drawImage(aliasIcon1, p) ;
      } else if (n > 1) {
        g.drawImage(aliasIcon2, p) ;
        // With several children, the link column starts 85 px right and 89 px down. One aliasIcon3
        // is drawn per child beyond the second, each 20 px lower, then aliasIcon4 closes the
        // column. For example, 4 children give aliasIcon3 at y+89 and y+109 and aliasIcon4 at
        // y+129.
        p = p.translate(21+20+20+12+12, 89) ;
        int counter = 2 ;
        while (counter < n) {
          g.drawImage(aliasIcon3, p) ;
          p = p.translate(0, 20) ;
          counter++ ;
        }
        g.drawImage(aliasIcon4, p) ;
      }
    }

    // draw alias
    if (alias.length() > 0) {
      g.drawText(alias, alias_x, alias_y);
    } else {
      g.drawText(id, alias_x, alias_y);
    }

    int y_offset = 10 ;
    // The text is centered in a box 46 px narrower than r and shifted 10 px right. Example: width
    // 200 gives a box of 154; text 100 px wide starts at r.x + 77 - 50 + 10 = r.x + 37.
    int text_width = r.width - (36) - y_offset ;
    String text = this.text ;

    Dimension d = org.eclipse.draw2d.FigureUtilities.getTextExtents(text, figure.getFont()) ;
    int text_x ;
    // determine the text x-position
    if (d.width < text_width) {
      text_x = r.x + (text_width/2) - (d.width/2) + y_offset ;
    } else {
      d = org.eclipse.draw2d.FigureUtilities.getTextExtents(text, figure.getFont()) ;
      // Drops one character at a time until the text fits or one character is left. The cut string
      // is a local copy, so later paints start from the full text.
      while ((d.width > text_width) && (text.length() > 1)) {
        text = text.substring(0, text.length()-1) ;
        d = org.eclipse.draw2d.FigureUtilities.getTextExtents(text, figure.getFont()) ;
      }
      // The final three characters give way to the ellipsis; text of three characters or fewer is
      // kept as cut.
      if (text.length() > 3) {
        text = text.substring(0, text.length()-3) ;
        text += "..." ;
      }
      text_x = r.x + y_offset ;
    }
    // dump the text
    g.drawText(text, text_x, r.y+28+4) ;

    // A 21 by 21 square at (29, 3) from r's corner, recomputed on each paint so it follows moves
    // and resizes.
    audioRectangle = new Rectangle(r.x+29, r.y+3, 21, 21) ;
  }

  public void setParent(ConfirmationEditPart parent) {
    this.parent = parent ;
  }

  void setBorderColor(Color c) {
    borderColor = c ;
  }

  Color getBorderColor() {
    return borderColor ;
  }

  Color getInnerColor() {
    return innerColor ;
  }

  /**
   * grammar is stored here but not drawn by paint.
   */
  void setParams(String text, String id, String alias, String grammar) {
    this.text = text ;
    this.id = id ;
    this.alias = alias ;
    this.grammar = grammar ;
  }


}
