package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import java.util.StringTokenizer;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;

/**
 * This is the figure for Tag label.
 * 
 */
//GEF

public class TagLabelFigure extends GrammarExpansionFigure
{
  static public final String ELLIPSIS = "...";
  protected String subStringText= null;
  protected int xLocation = 0;
  /**
   * Computes the text to display from the label: simple variable or string
   * assignments are shortened, only the first line is kept and the text is
   * truncated with an ellipsis if it does not fit.
   * Also, calculates where the xLocation should be so that text is centered
   * along the x axis.
   */
  public String getSubStringText()
  {
    String theLabel = getText().trim ();
    subStringText = theLabel;
    // Shortens "$ = ..." assignments. For example "$ = \"yes\";" shows as yes and "$=$foo;" shows
    // as $foo. Anything else keeps the whole trimmed label.
    if (subStringText.startsWith("$")) 
    {
      String afterDollarString = subStringText.substring(1).trim();
      if (afterDollarString.startsWith("="))
      {
        String afterEqualString = afterDollarString.substring(1).trim();
        if (afterEqualString.endsWith(";"))
        {
          afterEqualString = afterEqualString.substring(0, afterEqualString.length() -1);
        }
        if (afterEqualString.startsWith("$"))
        {
          // this tag simply refers to another variable; a valid
          // but unhelpful tag; display this and take the text out
          // of the tag, as it is now superfluous information
          StringTokenizer st = 
            new StringTokenizer(afterEqualString);
          if (st.countTokens() == 1) // just make sure there is only one token
          {
            subStringText = afterEqualString;
          }
          
        }
        else if (afterEqualString.startsWith("\""))
        {
          // this tag contains what it looks like is a valid string tag
          // with just one token; take out the ='s and the ;'s
          // for this display
          int x = afterEqualString.indexOf("\"", 1);
          // An unterminated quote, or more than one token from the closing quote onward, keeps the
          // full label.
          if (x != -1)
          {
            StringTokenizer st = 
              new StringTokenizer(afterEqualString.substring(x));
            if (st.countTokens() == 1) // just make sure there is only one token
            {
              // display this, when they hover over the tag they can get the
              // details
              subStringText = afterEqualString.substring(1, x);
            }
          }
          
        }
      }      
    }
    // The first-line cut works on the original label, so a multi-line label replaces any shortened
    // text above. When both \r and \n occur, the earlier one ends the line.
    int i1 = theLabel.indexOf("\r");
    int i2 = theLabel.indexOf("\n");
      
    if (i1 >= 0 && (i2 < 0 || i1 < i2))
      i2 = i1;
      
    if (i2 > 0)
      subStringText = theLabel.substring(0, i2);
      
    Dimension prefSize = getPreferredSize();
    Dimension size = getSize();
    // Positive when the figure is wider than its preferred size; the text area grows or shrinks by
    // this amount.
    int diffInWidth = size.width - prefSize.width;
    Dimension textSize = getTextSize();
    Dimension calcTextSize = textSize.getExpanded(diffInWidth, 0);
    Font f = getFont();
    int ellipsisWidth = FigureUtilities.getTextWidth(ELLIPSIS, f);
    int subStringWidth = FigureUtilities.getTextExtents(subStringText, f).width;
    
    // The width never drops below the ellipsis plus 2 pixels, so truncation always has room for
    // "...".
    if (calcTextSize.width < ellipsisWidth + 2) // too narrow; just do what we can
    {
      calcTextSize.width = ellipsisWidth + 2;
    }
    // Centers the text in the area. For an area of 100 and text of 60 this gives 20.
    xLocation = (calcTextSize.width - subStringWidth)/2;
    // When there is room the text is never truncated. It is shifted by half of what is left of the
    // parent width after 22 pixels and the area, and clamped at 0.
    if (diffInWidth >= 0)
    {
      int offsetFactor = 
      22; // 10 and a few for the ellipsis.
      int parentWidth = getParent().getSize().width;
      
      // we have room; center it as if we can and then minimize the offset as much as possible
      xLocation = xLocation + ((parentWidth - offsetFactor - calcTextSize.width)/2);
      if (xLocation < 0)
      {
        xLocation = 0;        
      }
      // Both paths set the width to the parent width minus 25; a parent is required.
      setSize(getParent().getBounds().getSize().width - 25, size.height);
      return subStringText;
    }

    // don't have room, truncate it to fit in desired space
    if (subStringWidth > calcTextSize.width - 2)
    {
      // so we should try to keep it in the middle -- the location of the 
      // ellipsis differs, but the general idea is good. 
      int endOfWord = getLargestSubstringConfinedTo(subStringText, 
          f, calcTextSize.width - ellipsisWidth - 2);
      // Keeps the longest prefix that fits together with the ellipsis and 2 pixels, then
      // re-centers the shortened text.
      subStringText = subStringText.substring(0, endOfWord);
      subStringText += ELLIPSIS;            
      subStringWidth = FigureUtilities.getTextExtents(subStringText, f).width;
      xLocation = (calcTextSize.width - subStringWidth)/2;
    }
    setSize(getParent().getBounds().getSize().width - 25, size.height);
    return subStringText;
  }
  
  
  /**
   * For a given string txt, a font and a maximum width limit, this method
   * finds the largest index of the string that fits within the given
   * width.
   *
   * @param txt the string to check
   * @param f the font in which to draw the string
   * @param limit the maximum with the string
   * @return an index of the given string such that
   * txt.substring(0, index) fits inside width
   */
  
  public static int getLargestSubstringConfinedTo(String txt, Font f, int limit)
  {
    // Go for an initial guess of the position of the ellipsis
    float charWidth = FigureUtilities.getFontMetrics(f).getAverageCharWidth();
    // Invariant: a prefix of length min is narrower than limit, and a prefix of length max is not.
    // max starts one past the end as a bound that is never measured.
    int min = 0, max = txt.length() + 1, index = 0, subWidth = 0;
    while (max - min > 1)
    {
      // The next guess moves by the remaining width divided by the average character width; when
      // the last guess overshot, the step is negative.
      index += (int)((limit - subWidth) / charWidth);
      if (index >= max)
        index = max - 1;
      // The clamps keep index strictly between min and max, so each pass narrows the range and the
      // loop ends. The result is 0 when no character fits and the full length when all of it fits.
      if (index <= min)
        index = min + 1;
      subWidth = FigureUtilities.getTextExtents(txt.substring(0, index), f).width;
      if (subWidth < limit)
        min = index;
      else
        max = index;
    }
    return min;
  }  

  public Dimension getDefaultSize()
  {
    return GrammarConstants.INITIAL_TAG_SIZE;
  }

  public int getNonStrechableWidth()
  {
    // No fixed part; the whole width is stretchable.
    return 0;
  }  
  /** 
   * Returns the bounds of the textFigure.
   * 
   * @return org.eclipse.draw2d.geometry.Rectangle
   */
  public Rectangle getTextBounds()
  {
    Rectangle childBounds = getBounds();
    // The text box sits 10 right and 5 down from the figure and is 15 high.
    Point childOffset = new Point(10, 5);
    Dimension childSize = new Dimension(childBounds.width, 15);
    Rectangle textArea =
      new Rectangle(childBounds.getLocation().translate(childOffset), childSize);
    return textArea;
  } 
  /**
   * This calculate location where the text should be drawn.  This is offset from the
   * computed xLocation just a bit to even things out.
   */
  protected Point getTextLocation()
  {    
    return new Point(xLocation + 2, 0);
  }
  public void setBounds(Rectangle rect)
  {
    // The width of the caller's rectangle is overwritten with the parent width minus 22 before it
    // is used.
    rect.width = (getParent().getBounds().width - 22);
    super.setBounds(rect);
  }
}
