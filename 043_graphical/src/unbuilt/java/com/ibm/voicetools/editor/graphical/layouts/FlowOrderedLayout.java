package com.ibm.voicetools.editor.graphical.layouts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * This is a ordered list layout manager. The style of layout is specified by combining
 * one direction flag of each pair (horizontal/vertical, down/up, right/left).
 * Every style is currently laid out as a horizontal top-to-bottom flow.
 */
public class FlowOrderedLayout extends AbstractLayout implements IDynamicLayout {

	// these 6 used to specify the style of the layout.
	// DIRECTION_HORIZONTAL and DIRECTION_VERTICAL are mutually exclusive
	// as are DIRECTION_VERTICAL_DOWN and DIRECTION_VERTICAL_UP
	// as well as DIRECTION_HORZONTAL_RIGHT and DIRECTION_HORZONTAL_LEFT	
	public static final int  DIRECTION_HORIZONTAL  =  1<<1;
	/**
	 * Each flag is a distinct bit, so styles are combined with |. getValidStyle keeps exactly one
	 * flag of each pair.
	 */
	public static final int  DIRECTION_VERTICAL  =  1<<2;
	
	public static final int  DIRECTION_VERTICAL_DOWN  =  1<<3;
	public static final int  DIRECTION_VERTICAL_UP  =  1<<4;
	
	public static final int  DIRECTION_HORZONTAL_RIGHT  =  1<<5;
	public static final int  DIRECTION_HORZONTAL_LEFT  =  1<<6;

	

	/**
	 * The default is horizontal, top to bottom and right, which is also what getValidStyle returns
	 * for a style of 0.
	 */
	protected int style = DIRECTION_HORZONTAL_RIGHT | 
						  DIRECTION_HORIZONTAL | 
						  DIRECTION_VERTICAL_DOWN;
	
	/**
	 * childrenSpacing is the gap between children on a row, lineSpacing is the gap between rows,
	 * and the paddings are kept inside the parent's bounds.
	 */
	protected int childrenSpacing = 10;					  
	protected int lineSpacing = 10;					  
	protected int topPadding = 10;
	protected int bottomPadding = 10;
	protected int leftPadding = 10;
	protected int rightPadding = 10;

	protected IFigure containerFigure = null;
		
	/**
	 * Keyed by child figure. Children without an entry here are skipped by the layout: they are
	 * neither moved nor resized.
	 */
	protected Map constraints = new HashMap();
		
	protected Dimension minimumSize = null;


		
	public FlowOrderedLayout() {
		// noop uses default style
	}
	public FlowOrderedLayout(int style) {
		this.setStyle(style);
	}

	/**
	 *	Set the layout constraint for a child
	 */
	public void setConstraint(IFigure figure, Object rect) {
		constraints.put(figure, rect);
	}
	

	/**
	 * Gets the Rectangle constraint for the given figure
	 */
	public Object getConstraint(IFigure figure) {
		return constraints.get(figure);		
	}

	public Dimension getMinimumSize(IFigure container, int wHint, int hHint) {
	
		// The minimum size is computed on the first call and cached. This class never resets it,
		// so later calls return the same Dimension even if the children change.
		if (minimumSize == null)
			minimumSize = calculateMinimumSize(container, wHint, hHint);
		
		return minimumSize;	
	}

	protected Dimension calculateMinimumSize (IFigure container, int wHint, int hHint) {
		// The copy keeps the cached minimum separate from the object that getPreferredSize
		// returns.
		return getPreferredSize(container, wHint, hHint).getCopy();
	}

	/**
	 * Returns the preferred size of the given container, which is the size of its
	 * current bounds. The hints are ignored.
	 * @param container The container whose preferred size is being computed
	 * @param widthHint Suggested width
	 * @param heightHint Suggested height
	 * @return The preferred size of the given container
	 */
	protected Dimension calculatePreferredSize(IFigure container, int widthHint, int heightHint) {
		// The preferred size follows the current bounds, so the parent only grows through
		// setParentSizeConstraint after a layout pass.
		return container.getBounds().getSize();
	}

	/**
	 * Gets the origin for laying out the children, which is the location of the
	 * container's client area.
	 * @param container The figure to find the origin for
	 */
	public Point getOrigin (IFigure container) {
		return container.getClientArea().getLocation();
	}
	
	/**
	 * Removes the given figure from the layout's control.
	 * @param child The child whose layout constraints will be removed
	 */
	public void remove(IFigure child) {
		super.remove(child);
		// Dropping the constraint keeps a removed child from leaving a stale entry in the map.
		constraints.remove(child);
	}


	/**
	 * Every branch below ends in layoutHorizontalDownRight.
	 */
	public void layout(IFigure parent) {
		if (isVertical())
		{
			layoutVertical(parent);
		}
		else
		{
			layoutHorizontal(parent);
		}
	}


	protected void layoutHorizontal(IFigure parent) {
	
		if (isBottomToTop())
		{
			if (isLeftToRight())
			{
				layoutHorizontalUpRight(parent);
			}
			else
			{	
				layoutHorizontalUpLeft(parent);
			}
		}
		else
		{
			if (isLeftToRight())
			{
				layoutHorizontalDownRight(parent);
			}
			else
			{
				layoutHorizontalDownLeft(parent);
			}
				
		}
	}
	
	/*
		If this layout style is selected, then we will default to a  
		horizontal down right flow layout style.
	*/
	protected void layoutHorizontalDownLeft(IFigure parent) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(parent);
	}
	

	/**
	 * Places children left to right and wraps to a new row when the next child plus the right
	 * padding would pass the parent's right edge. Afterwards the parent's height may grow, but its
	 * width is never changed.
	 */
	protected void layoutHorizontalDownRight (IFigure parentFig ) {
		Iterator iter = parentFig.getChildren().iterator();

		Point origin = getOrigin (parentFig);

		Rectangle parentContraint = parentFig.getBounds().getCopy();
		Dimension rowLineSize = parentContraint.getSize();

			//initialize
		Point nxtPos = origin.getCopy();
		nxtPos.x += getLeftPadding();
		nxtPos.y += getTopPadding();	
		// Example: with origin x 0, width 200 and paddings and spacing of 10, 80-wide children go
		// at x 10 (10+80+10=100) and x 100 (100+80+10=190). The third would end at 280 > 200, so
		// it wraps.
		int maxLineVal = origin.x + rowLineSize.width;
		// Holds the absolute y of the lowest bottom edge placed so far, not a height.
		int rowHeight = 0;
		// True once the current row holds at least one child.
		boolean inSameLine = false;
		int rightPadding = getRightPadding();
		
		IFigure child = null;
		while (iter.hasNext())
		{
			child = (IFigure)iter.next();
			// obtain the constraint from the child
			Object temp =  getConstraint(child);
			if ( temp == null) continue;

			Rectangle childConstr = (Rectangle)temp;

			// A width or height of -1 is resolved from the child's preferred size.
			if ( childConstr.width == -1 ||
				 childConstr.height == -1)
			{
				 // a width or height of -1 means unset,
				 // so we replace it with the preferred size
				Dimension d = child.getPreferredSize(childConstr.width, childConstr.height);
				{
					// The copy avoids editing the stored Rectangle in place. The map entry is
					// still replaced at the end of the loop with the resolved size, so -1 is only
					// resolved on the first layout.
					Rectangle temp2 = childConstr.getCopy();
					childConstr = temp2;				
				}
				if (childConstr.width == -1) childConstr.width = d.width;
				if (childConstr.height == -1) childConstr.height = d.height;		
			}
		
			// we're changing the positioning, so we need to 
			// create a new rectangle from the constraint and
			// then set the new constraint
			Rectangle cRect = childConstr.getCopy();

			// check to see if this object exceeds the parent's bounds
			if ((nxtPos.x + cRect.width + rightPadding)  > maxLineVal)	{
				// this obj exceeds the bounds, so its new line
				if (inSameLine)	{
					// other objects are already on this line
					// so move down
					nxtPos.x = origin.x + getLeftPadding();
					// rowHeight is the bottom of the lowest child so far, so the new row starts
					// lineSpacing below it.
					nxtPos.y = rowHeight + getLineSpacing();
					// create a rectangle at the ending
					// position									
					cRect.x = nxtPos.x;
					cRect.y = nxtPos.y;
					// readjust the ending position
					nxtPos.x = nxtPos.x + cRect.width + getChildrenSpacing();
					// keep track of the largest size
					rowHeight = nxtPos.y + cRect.height;
					// the new line now holds this object
					inSameLine = true;
				}
				else
				{// the line is still empty
				 // so we'll just put the object on this line
					cRect.x = nxtPos.x;
					// A child too wide for an empty row is still placed there and overflows. The
					// row is then closed at once, so the next child starts on a new row.
					cRect.y = nxtPos.y;
					// keep track of the largest size
					rowHeight = nxtPos.y + cRect.height;
					inSameLine = false;
					// reset the xstart and ystart
					// so we're on the next line
					nxtPos.x = origin.x + getLeftPadding();
					nxtPos.y = rowHeight + getLineSpacing();
				}											
			}
			else
			{
				// since this object is within the bounds 
				// we'll place it here
				// and set the flag
				cRect.x = nxtPos.x;
				cRect.y = nxtPos.y;	
				// A row's bottom is set by its tallest child.
				if (rowHeight < (cRect.y + cRect.height))
				{
					rowHeight = cRect.y + cRect.height;
				}
				inSameLine = true;
				nxtPos.x = nxtPos.x + cRect.width + getChildrenSpacing();
			}

			// set the constraint, and bounds
			setConstraint(child, cRect);
			// The stored constraint now holds the final position and size, and x and y are
			// recomputed on every layout.
			child.setBounds(cRect);
		} // end while all the children

		// here is where we're re-evaluating the size of the object
		// we autosize in one direction only.
		if (rowLineSize.height < (rowHeight + getBottomPadding() - parentContraint.y))
		{
			// Converts the absolute bottom into a height and only ever grows it. Example: parent y
			// 50, lowest bottom 240 and bottom padding 10 give a height of 200.
			rowLineSize.height = rowHeight + getBottomPadding() - parentContraint.y;					
			// reset the constraint for this parent
			setParentSizeConstraint(rowLineSize, parentFig);
		}
	} // end of layoutHorizontalDownRight 
	
	/*
		If this layout style is selected, then we will default to a 
		horizontal down right flow layout style.
	*/
	protected void layoutHorizontalUpLeft(IFigure parent) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(parent);
	}

	/*
		If this layout style is selected, then we will default to a 
		horizontal down right flow layout style.
	*/
	protected void layoutHorizontalUpRight(IFigure parent) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(parent);
	}
	
	protected void layoutVertical(IFigure parent) {
		if (isBottomToTop())
		{
			if (isLeftToRight())
			{
				layoutVerticalUpRight(parent);
			}
			else
			{
				layoutVerticalUpLeft(parent);
			}
		}
		else
		{
			if (isLeftToRight())
			{
				layoutVerticalDownRight(parent);
			}
			else
			{
				layoutVerticalDownLeft(parent);
			}

		}
	}	

	/*
		If this layout style is selected, then we will default to a 
		horizontal down right flow layout style.
	*/
	protected void layoutVerticalDownLeft(IFigure parent) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(parent);
	}

	/*
		If this layout style is selected, then we will default to a 
		horizontal down right flow layout style.
	*/
	protected void layoutVerticalDownRight(IFigure parent) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(parent);
	}

	/*
		If this layout style is selected, then we will default to a 
		horizontal down right flow layout style.
	*/
	protected void layoutVerticalUpLeft(IFigure parent) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(parent);
	}

	/*
		If this layout style is selected, then we will default to a 
		horizontal down right flow layout style.
	*/
	protected void layoutVerticalUpRight(IFigure parent) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(parent);
	}
	

	/**
	 * Pushes a new size to the parent's layout constraint if that constraint is a Rectangle, and
	 * otherwise sets the figure's bounds directly. A negative width or height leaves that
	 * dimension unchanged, and nothing happens if both are negative.
	 */
	protected void setParentSizeConstraint (Dimension newDimW, IFigure parentFig) {
		// fall back to the container figure if no figure was given
		IFigure targetFig = parentFig;
		if (null == targetFig)
		{
			targetFig = getFigure();
		}
		
		if (
		    (null == targetFig) ||
		    (null == newDimW) ||
		    ((newDimW.height < 0) && (newDimW.width < 0)) 
			)
		{
			return;
		}
		
		IFigure layoutManagerTarget = targetFig.getParent();
		LayoutManager layoutManager = null;
		Object constraint = null; 
		Rectangle constraintRect = null;
		if (null != layoutManagerTarget)
		{
			layoutManager = layoutManagerTarget.getLayoutManager();
			constraint = (null == layoutManager) ? null : layoutManager.getConstraint(parentFig);		
			if (constraint instanceof Rectangle)
			{
				constraintRect = ((Rectangle)constraint).getCopy(); 
			}		
		}
		
		if (constraintRect != null)
		{		
			int width	= constraintRect.getSize().width;
			int height  = constraintRect.getSize().height;
			
			// Updates only when a non-negative field differs, so an unchanged constraint is not
			// set again.
			if (((width != newDimW.width &&  newDimW.width >= 0) || 
				(height != newDimW.height  && newDimW.height >= 0 )))
			{
				if (newDimW.height >= 0)
				{
					height = newDimW.height;
				}
				if (newDimW.width >= 0)
				{
					width = newDimW.width;
				}		
				constraintRect.setSize(width, height);
				layoutManager.setConstraint(parentFig, constraintRect);
			}		
		}
		else
		{
			// No Rectangle constraint is available, so the figure is resized in place and keeps
			// its location.
			Rectangle parentBounds = targetFig.getBounds().getCopy();
			int width	=  parentBounds.getSize().width;
			int height  = parentBounds.getSize().height;
			
			if (((width != newDimW.width &&  newDimW.width >= 0) || 
				(height != newDimW.height  && newDimW.height >= 0 )))
			{
				if (newDimW.height >= 0)
				{
					parentBounds.height = newDimW.height; 
				}
				if (newDimW.width >= 0)
				{
					parentBounds.width = newDimW.width;
				}		
				targetFig.setBounds(parentBounds);
				targetFig.setSize(parentBounds.getSize());
			}					
		}
	}
	
	
	
	protected void displayDefaultLayoutUsed() {
	
	}

	/**
	 * @return the style
	 */
	public int getStyle() {
		return style;
	}

	/**
	 * @param newStyle the style to set
	 */
	public void setStyle(int newStyle) {
		// The stored style is therefore always normalized.
		style = getValidStyle(newStyle);
	}

	/**
	 * Normalizes a style so that one flag of each pair is set,
	 * defaulting to horizontal, down and right.
	 */
	protected int getValidStyle(int newStyle) {
		// When both flags of a pair are set, the one checked first wins. For example, VERTICAL |
		// VERTICAL_UP | VERTICAL_DOWN becomes VERTICAL | VERTICAL_DOWN | HORZONTAL_RIGHT.
		int newStyle2 = 0;

		if (isStyleSetIn(DIRECTION_HORIZONTAL, newStyle))
		{
			newStyle2 = newStyle2 | DIRECTION_HORIZONTAL;
		}
		else
			if (isStyleSetIn(DIRECTION_VERTICAL, newStyle))
			{
				newStyle2 = newStyle2 | DIRECTION_VERTICAL;
			}
			else
			{
				newStyle2 = newStyle2 | DIRECTION_HORIZONTAL;
			}

		if (isStyleSetIn(DIRECTION_VERTICAL_DOWN, newStyle))
		{
			newStyle2 = newStyle2 | DIRECTION_VERTICAL_DOWN;
		}
		else
			if (isStyleSetIn(DIRECTION_VERTICAL_UP, newStyle))
			{
				newStyle2 = newStyle2 | DIRECTION_VERTICAL_UP;
			}
			else
			{
				newStyle2 = newStyle2 | DIRECTION_VERTICAL_DOWN;
			}
		
		if (isStyleSetIn(DIRECTION_HORZONTAL_RIGHT, newStyle))
		{
			newStyle2 = newStyle2 | DIRECTION_HORZONTAL_RIGHT;
		}
		else
			if (isStyleSetIn(DIRECTION_HORZONTAL_LEFT, newStyle))
			{
				newStyle2 = newStyle2 | DIRECTION_HORZONTAL_LEFT;
			}
			else
			{
				newStyle2 = newStyle2 | DIRECTION_HORZONTAL_RIGHT;
			}
		
		return newStyle2;
	}

	protected boolean isStyleSetIn (int styleWanted, int styleIn) {
		boolean isSet = false;

		// True if any bit of styleWanted is present, so passing several flags tests for any of
		// them.
		if ( (styleWanted & styleIn) != 0)
		{
			isSet = true;
		}
		return isSet;
	}

	public boolean isStyleSet (int styleWanted) {
		boolean isSet = false;

		if ((styleWanted & style) != 0)
		{
			isSet = true;
		}
		return isSet;
	}

	public boolean isVertical () {
		return isStyleSet (DIRECTION_VERTICAL);
	}

	public boolean isHorizontal () {
		return !isVertical();
	}

	public boolean isLeftToRight () {
		return isStyleSet (DIRECTION_HORZONTAL_RIGHT);
	}

	public boolean isRightToLeft () {
		return !isLeftToRight();
	}

	public boolean isBottomToTop () {
		return isStyleSet (DIRECTION_VERTICAL_UP);
	}

	public boolean isTopToBottom () {
		return !isBottomToTop();
	}

	/**
	 * @return the childrenSpacing
	 */
	public int getChildrenSpacing() {
		return childrenSpacing;
	}

	/**
	 * @param childrenSpacing the childrenSpacing to set
	 */
	public void setChildrenSpacing(int childrenSpacing) {
		this.childrenSpacing = childrenSpacing;
	}

	/**
	 * @return the lineSpacing
	 */
	public int getLineSpacing() {
		return lineSpacing;
	}

	/**
	 * @param lineSpacing the lineSpacing to set
	 */
	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	/**
	 * @return the containerFigure
	 */
	public IFigure getFigure() {
		return containerFigure;
	}

	/**
	 * @param containerFigure the containerFigure to set
	 */
	public void setFigure(IFigure containerFigure) {
		this.containerFigure = containerFigure;
	}

	/**
	 * @return the bottomPadding
	 */
	public int getBottomPadding() {
		return bottomPadding;
	}

	/**
	 * @param bottomPadding the bottomPadding to set
	 */
	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	/**
	 * @return the leftPadding
	 */
	public int getLeftPadding() {
		return leftPadding;
	}

	/**
	 * @param leftPadding the leftPadding to set
	 */
	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	/**
	 * @return the rightPadding
	 */
	public int getRightPadding() {
		return rightPadding;
	}

	/**
	 * @param rightPadding the rightPadding to set
	 */
	public void setRightPadding(int rightPadding) {
		this.rightPadding = rightPadding;
	}

	/**
	 * @return the topPadding
	 */
	public int getTopPadding() {
		return topPadding;
	}

	/**
	 * @param topPadding the topPadding to set
	 */
	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}
}
