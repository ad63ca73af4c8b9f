/*
 * Provides a draw2d label styled as a tooltip, with yellow fill and black foreground, but only
 * after init is called; the constructors alone keep the default label colors.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ToolTipFigure extends Label
{
  static public Color TOOLTIP_INNER_COLOR =
    new Color(null, 255, 255, 204); // yellow tooltip display
  static public Color TOOLTIP_BORDER_COLOR =
    ColorConstants.black; // tooltip with black border
 
  public ToolTipFigure()
  {
    super();
  }
  public ToolTipFigure(String s)
  {
    super(s);
  }
  public ToolTipFigure(Image i)
  {
    super(i);     
  }
  public ToolTipFigure(String s, Image i)
  {
    super(s, i);    
  }
  public void init()
  {
    setOpaque(true);
    setBackgroundColor( TOOLTIP_INNER_COLOR );
    setForegroundColor( TOOLTIP_BORDER_COLOR );
  }
  /**
   * Does not replace the label's own icon; a non-null image is added as a child tooltip figure,
   * and null is ignored.
   */
  public void setImage(Image i)
  {
    if (i == null) 
    {
      return;
    }
    add( new ToolTipFigure(i) );
  }
}
