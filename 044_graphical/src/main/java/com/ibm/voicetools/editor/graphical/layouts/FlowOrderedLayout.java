/*
 * Places child figures in rows starting at the top-left of the container's client area, sizing
 * each child from its Rectangle constraint and wrapping to a new row when the next child would
 * pass the right edge. The style bits choose among eight layout methods, but every one of them
 * ends in layoutHorizontalDownRight; all except that one first call the empty hook
 * displayDefaultLayoutUsed. Constraints are kept in a map keyed by child, and layout writes each
 * resolved rectangle back into it and onto the child. When the rows need more height than the
 * container has, setParentSizeConstraint grows the container, either through its parent's
 * constraint or through its own bounds.
 */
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
 * Flow layout for constraint-sized children.
 * Only the horizontal, top-to-bottom, left-to-right flow is implemented;
 * every other style falls back to it.
 */
public class FlowOrderedLayout extends AbstractLayout implements IDynamicLayout {

	/**
	 * Style bits that getValidStyle combines, one bit from each pair: main orientation, vertical
	 * direction and horizontal direction.
	 */
	public static final int DIRECTION_HORIZONTAL = 2;
	public static final int DIRECTION_VERTICAL = 4;
	public static final int DIRECTION_VERTICAL_DOWN= 8; 
	public static final int DIRECTION_VERTICAL_UP  = 0x10;
	public static final int DIRECTION_HORZONTAL_RIGHT = 0x20; 
	public static final int DIRECTION_HORZONTAL_LEFT = 0x40;
	
	/**
	 * The default style flows horizontally, downward and to the right.
	 */
	protected int style = DIRECTION_HORIZONTAL | DIRECTION_VERTICAL_DOWN | DIRECTION_HORZONTAL_RIGHT;
	/**
	 * Gaps in pixels: childrenSpacing separates neighbours on a row and lineSpacing separates
	 * rows. The paddings inset the flow from the container edges, and rightPadding is also the
	 * margin a child must leave when the layout decides whether it fits on the current row.
	 */
	protected int childrenSpacing =10;
	protected int lineSpacing = 10;
	protected int topPadding = 10;
	protected int bottomPadding = 10;
	protected int leftPadding = 10;
	protected int rightPadding = 10;

	/**
	 * Read only by setParentSizeConstraint, as the fallback figure when none is passed in.
	 */
	protected IFigure containerFigure = null;
	protected Map constraints = new HashMap();
	protected Dimension minimumSize = null;

	public FlowOrderedLayout() {
		super();
	}

	public FlowOrderedLayout(int aStyle) {
		super();
		setStyle(aStyle);
	}


	
	/**
	 * @see org.eclipse.draw2d.LayoutManager#setConstraint(IFigure, Object)
	 */
	public void setConstraint(IFigure child, Object constraint) {
		constraints.put(child, constraint);
	}

	/**
	 * @see org.eclipse.draw2d.LayoutManager#getConstraint(IFigure)
	 */
	public Object getConstraint(IFigure figure) {
		return constraints.get(figure);
	}

	/**
	 * @see org.eclipse.draw2d.LayoutManager#getMinimumSize(IFigure, int, int)
	 */
	public Dimension getMinimumSize(IFigure container, int wHint, int hHint) {
		// The first result is cached and returned on every later call, whatever hints those calls
		// pass.
		if (minimumSize == null)
			minimumSize = calculateMinimumSize(container, wHint, hHint);
		return minimumSize;
	}

	/**
	 * Returns a copy of {@link #getPreferredSize(IFigure, int, int)}.
	 * @param container The figure whose layout is being managed
	 * @param wHint The suggested width to use during calculations
	 * @param hHint The suggested height to use during calculations
	 * @return The minimum size for the container's layout
	 */	
	protected Dimension calculateMinimumSize(IFigure container, int wHint, int hHint) {
		// This derives from calculatePreferredSize, so the minimum equals the container's bounds
		// size at the time of the first call.
		return getPreferredSize(container, wHint, hHint).getCopy();
	}

	/**
	 * @see org.eclipse.draw2d.AbstractLayout#calculatePreferredSize(IFigure, int, int)
	 */
	protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint)
	{
		// The preferred size is the container's current size, so the layout never asks its parent
		// for more room this way; the container grows only at the end of
		// layoutHorizontalDownRight.
		return container.getBounds().getSize();
	}

	public Point getOrigin(IFigure parent) {
		return parent.getClientArea().getLocation();
	}

	/**
	 * @see org.eclipse.draw2d.AbstractLayout#remove(IFigure)
	 */
	public void remove(IFigure child) {
		super.remove(child);
		// Drops the entry so the map does not keep a removed child.
		constraints.remove(child);
	}

	public void layout(IFigure container) {
		// Any style carrying the DIRECTION_VERTICAL bit takes the vertical route, but both routes
		// end in the same row flow.
		if (isVertical()) layoutVertical(container );
		else layoutHorizontal(container );
	}

	protected void layoutHorizontal(IFigure container ) {
		if (isBottomToTop()) {
			if (isLeftToRight()) {
				layoutHorizontalUpRight(container );
			}
			else {
				layoutHorizontalUpLeft(container );
			}
		}
		else {
			if (isLeftToRight()) {
				layoutHorizontalDownRight(container );
			}
			else {
				layoutHorizontalDownLeft(container );
			}
		}
		
	}
	protected void layoutHorizontalDownLeft( IFigure container) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(container);
	}

	/**
	 * Walks the children in order with a cursor (currentPoint) and the lowest bottom edge seen so
	 * far (yMax), placing each child on the current row or wrapping to a new one.
	 */
	protected void layoutHorizontalDownRight( IFigure container) {
		Iterator children = container.getChildren().iterator();
		Point offset = getOrigin(container);
		Rectangle containerBounds = container.getBounds().getCopy();
		Dimension containerSize = containerBounds.getSize();

		Point currentPoint = offset.getCopy();
		currentPoint.x += getLeftPadding() ;
		currentPoint.y += getTopPadding();
		// The right edge is the client-area x plus the full bounds width.
		int xMax = offset.x + containerSize.width ;
		int yMax = 0;
		IFigure figure = null;
		int childrenOnLine = 0;
		// This holds the right padding and never changes, so every fit test reserves that margin.
		int thisLineSpacing = getRightPadding();

		while (children.hasNext()) {
			figure = (IFigure) children.next();
			Rectangle newConstraint = (Rectangle) getConstraint(figure);
			// A child with no constraint is skipped and keeps its current bounds.
			if (newConstraint == null)
				continue;
			// A width or height of -1 means that dimension is taken from the child's preferred
			// size. The rectangle is copied before it is filled in so the one in the map is not
			// changed in place.
			if (newConstraint.width == -1 || newConstraint.height == -1) {
				Dimension preferredSize =
					figure.getPreferredSize(
						newConstraint.width,
						newConstraint.height);
				newConstraint = newConstraint.getCopy();
				if (newConstraint.width == -1)
					newConstraint.width = preferredSize.width;
				if (newConstraint.height == -1)
					newConstraint.height = preferredSize.height;
			}
			Rectangle newRect = newConstraint.getCopy();

			// Example: with an origin of 0, a width of 200, paddings and spacing of 10, and
			// children 80 wide, the first child goes at x=10 (10+80+10=100 fits) and the second at
			// x=100 (190 fits). The third needs 190+80+10=280, which is more than 200, so it
			// wraps.
			if ((currentPoint.x + newRect.width + thisLineSpacing) > xMax) {
				// current line already has children: wrap onto a new line
				if (childrenOnLine > 0) {
					currentPoint.x = offset.x + getLeftPadding() ;
					// A new row starts lineSpacing below the lowest bottom edge of the previous
					// row. childrenOnLine becomes 1 because this child opens the row.
					currentPoint.y = yMax + getLineSpacing();
					newRect.x = currentPoint.x;
					newRect.y = currentPoint.y;
					currentPoint.x += newRect.width +getChildrenSpacing();
					yMax = currentPoint.y + newRect.height;
					childrenOnLine = 1;
				}
				else { // current line is empty: place the child here and start a new line
					newRect.x = currentPoint.x;
					newRect.y = currentPoint.y;
					yMax = currentPoint.y + newRect.height;
					childrenOnLine = 0;					
					currentPoint.x = offset.x + getLeftPadding() ;
					// The following child starts a fresh row, so a child too wide for an empty row
					// sits alone on its row.
					currentPoint.y = yMax + getLineSpacing();
				}
			}
			else {
				newRect.x = currentPoint.x;
				newRect.y = currentPoint.y;
				// The row's depth follows its tallest child, so the next row clears every child
				// above it.
				if (yMax < ( newRect.y + newRect.height) )
					yMax =newRect.y + newRect.height;
				childrenOnLine++;
				currentPoint.x += newRect.width  + getChildrenSpacing();
			}
			// The resolved rectangle replaces the stored constraint, so the next layout reuses the
			// resolved width and height instead of -1.
			setConstraint(figure, newRect);
			figure.setBounds(newRect);
		}
		// yMax is an absolute coordinate, so containerBounds.y is subtracted to turn it into a
		// height. Example: with y=50, yMax=300 and a bottom padding of 10, the rows need 260; a
		// container 200 high grows to 260. The container only grows and never shrinks here.
		if (containerSize.height < yMax + getBottomPadding() - containerBounds.y) {
			containerSize.height = yMax + getBottomPadding() - containerBounds.y;
			setParentSizeConstraint(containerSize, container);
		}
	}

	
	protected void layoutHorizontalUpLeft( IFigure container) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(container);
	}

	protected void layoutHorizontalUpRight( IFigure container) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(container);
	}	
	protected void layoutVertical(IFigure container ) {
		if (isBottomToTop()) {
			if (isLeftToRight()) {
				layoutVerticalUpRight(container );
			}
			else {
				layoutVerticalUpLeft(container );
			}
		}
		else {
			if (isLeftToRight()) {
				layoutVerticalDownRight(container );
			}
			else {
				layoutVerticalDownLeft(container );
			}
		}
	}

	protected void layoutVerticalDownLeft( IFigure container  ) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(container);
	}
	protected void layoutVerticalDownRight( IFigure container ) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(container);
	}
	protected void layoutVerticalUpLeft( IFigure container ) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(container);
	}
	protected void layoutVerticalUpRight( IFigure container ) {
		displayDefaultLayoutUsed();
		layoutHorizontalDownRight(container);
	}
	
	/**
	 * Resizes thisFigure, or the stored figure when thisFigure is null, to containerSize. A
	 * negative width or height leaves that dimension as it is.
	 */
	protected void setParentSizeConstraint(Dimension containerSize, IFigure thisFigure ) {
		IFigure figure = thisFigure;
		if (figure == null) figure = getFigure();
		if (figure == null) return ;
		if (containerSize == null) return;
		// Returns early only when both components are negative; a single negative one still lets
		// the other be applied.
		if ((containerSize.height < 0) && (containerSize.width < 0)) return;
		IFigure container = figure.getParent();
		LayoutManager layoutManager = null;
		if (container != null) {
			layoutManager= container.getLayoutManager();
			Object constraintObject = (layoutManager == null) ? null : layoutManager.getConstraint(thisFigure);
			Rectangle constraint = null;
			// When the parent's layout manager holds a Rectangle constraint for the figure, only
			// that constraint's size is changed and its location is kept. The method then returns
			// whether or not anything changed.
			if (constraintObject instanceof Rectangle) {
				constraint = ((Rectangle)constraintObject).getCopy();
				int origWidth = constraint.getSize().width;
				int origHeight = constraint.getSize().height;
				if ( ((origWidth != containerSize.width) && (containerSize.width >= 0)) ||
					 ((origHeight != containerSize.height) && (containerSize.height >= 0))) {
					int height = origHeight;
					int width= origWidth;
					if (containerSize.height >= 0) height = containerSize.height;
					if (containerSize.width >= 0) width = containerSize.width;
					constraint.setSize(width , height );
					layoutManager.setConstraint(thisFigure, constraint);
					return;
				}
				return;
			}
		}

		// Reached when there is no parent, no layout manager or no Rectangle constraint; the
		// figure's own bounds are resized in place, keeping their location.
		Rectangle containerBounds = figure.getBounds().getCopy();
		Dimension thisSize = containerBounds.getSize();

		// Nothing is done unless some non-negative component differs from the current size.
		if ( !( ((thisSize.width != containerSize.width) && (containerSize.width >= 0)) ||
					((thisSize.height != containerSize.height) && (containerSize.height >= 0))))	return ;
			
		if (containerSize.height >= 0) containerBounds.height = containerSize.height;
		if (containerSize.width >= 0) containerBounds.width = containerSize.width;
		figure.setBounds(containerBounds);
		figure.setSize(containerBounds.getSize());
	}

	/**
	 * An empty hook called before every fallback to the horizontal, downward, rightward flow.
	 */
	protected void displayDefaultLayoutUsed() {
	}
	
	/**
	 * Returns the style.
	 * @return int
	 */
	public int getStyle() {
		return style;
	}

	/**
	 * Sets the style.
	 * @param aStyle The style to set
	 */
	public void setStyle(int aStyle) {
		style = getValidStyle(aStyle);
	}

	/**
	 * Keeps exactly one bit from each pair. Horizontal wins over vertical, down over up and right
	 * over left, and a missing pair gets its default. Example: 4|0x40 (vertical, left) becomes
	 * 4|8|0x40.
	 */
	protected int getValidStyle(int aStyle) {
		int workingStyle = 0;

		// set the main orientation
		if (isStyleSetIn(DIRECTION_HORIZONTAL, aStyle)) 
			workingStyle |= DIRECTION_HORIZONTAL;
		else if (isStyleSetIn(DIRECTION_VERTICAL, aStyle))
			workingStyle |= DIRECTION_VERTICAL;
		else
			workingStyle |= DIRECTION_HORIZONTAL;
			
		// set the vertical direction
		if (isStyleSetIn(DIRECTION_VERTICAL_DOWN, aStyle)) 
			workingStyle |= DIRECTION_VERTICAL_DOWN;
		else if (isStyleSetIn(DIRECTION_VERTICAL_UP, aStyle))
			workingStyle |= DIRECTION_VERTICAL_UP;
		else
			workingStyle |= DIRECTION_VERTICAL_DOWN;

		// set the horizontal direction
		if (isStyleSetIn(DIRECTION_HORZONTAL_RIGHT, aStyle)) 
			workingStyle |= DIRECTION_HORZONTAL_RIGHT;
		else if (isStyleSetIn(DIRECTION_HORZONTAL_LEFT, aStyle))
			workingStyle |= DIRECTION_HORZONTAL_LEFT;
		else
			workingStyle |= DIRECTION_HORZONTAL_RIGHT;		
		return workingStyle;
	
	}

	/**
	 * True when any bit of styleToCheck is present in aStyle.
	 */
	protected boolean isStyleSetIn(int styleToCheck, int aStyle) {
		if ((styleToCheck & aStyle) != 0)	return true;
		return false;
	}	
	public boolean isStyleSet(int styleToCheck) {
		if ((styleToCheck & style) != 0)	return true;
		return false;
	}	
	public boolean isVertical() {
		if ((style & DIRECTION_VERTICAL) != 0)	return true;
		return false;
	}		
	public boolean isHorizontal() {
		return !(isVertical());
	}
		
	/**
	 * After setStyle, exactly one of the right and left bits is set, so testing only the right bit
	 * is enough, and the same holds for the up and down test below.
	 */
	public boolean isLeftToRight() {
		if ((style & DIRECTION_HORZONTAL_RIGHT) != 0)	return true;
		return false;
	}		
	public boolean isRightToLeft() {
		return !(isLeftToRight());
	}
	
	public boolean isBottomToTop() {
		if ((style & DIRECTION_VERTICAL_UP) != 0)	return true;
		return false;
	}		
	public boolean isTopToBottom() {
		return !(isBottomToTop());
	}		

	public int getChildrenSpacing() {
		return childrenSpacing;
	}

	public void setChildrenSpacing(int i) {
		childrenSpacing = i;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int i) {
		lineSpacing = i;
	}

	public IFigure getFigure() {
		return containerFigure;
	}

	public void setFigure(IFigure container) {
		this.containerFigure = container;
	}

	public int getBottomPadding() {
		return bottomPadding;
	}


	public void setBottomPadding(int i) {
		bottomPadding = i;
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public void setLeftPadding(int i) {
		leftPadding = i;
	}

	public int getRightPadding() {
		return rightPadding;
	}

	public void setRightPadding(int i) {
		rightPadding = i;
	}

	public int getTopPadding() {
		return topPadding;
	}

	public void setTopPadding(int i) {
		topPadding = i;
	}

}
