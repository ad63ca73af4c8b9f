/*
 * Border for comment figures that reserves fixed insets and reports itself opaque. It paints
 * nothing beyond setting a 1-pixel line width, and keeps a color that code in the same package can
 * set and read.
 */
package com.ibm.voicetools.callflow.designer.figures;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Color;

public class CommentBorder extends AbstractBorder {

  /**
   * Insets are top 50, left 10, bottom 20, right 20, and one static object is returned to every
   * instance.
   */
  private static Insets insets = new Insets(50, 10, 20, 20);

  private Color borderColor = ColorConstants.black;

  public Insets getInsets(IFigure figure) {
    return insets;
  }

  public boolean isOpaque() {
    return true;
  }



  public void paint(IFigure figure, Graphics g, Insets in) {
    figure.getBounds().getCropped(in);
    g.setLineWidth(1);
  }

  void setBorderColor(Color c) {
    borderColor = c ;
  }

  Color getBorderColor() {
    return borderColor ;
  }


}
