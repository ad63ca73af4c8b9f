/*
 * Lays out children one after another along the ToolbarLayout axis. Each child's size comes from a
 * Rectangle constraint kept in this class's own map, where -1 means the child's preferred size in
 * that dimension. layout makes two passes: one totals the sizes and finds the largest child, the
 * other places each child with spacing and the inherited minor alignment. When matchWidth is set,
 * the container's bounds grow to fit the run plus the end paddings. The size calculations union
 * the constraint rectangles and add the container insets.
 */
package com.ibm.voicetools.editor.graphical.layouts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 *  Extends ToolbarLayout.
 *  Accepts any size of child figures passed to it.
 *  The size of children is taken from the constraints
 *  set for each child figure.  
 */
public class SequenceLayout extends ToolbarLayout implements IDynamicLayout {
	/**
	 * Kept alongside the superclass's store; getConstraint and the size methods read only this
	 * map.
	 */
	protected Map constraints = new HashMap();
	/**
	 * Extra room added beyond the children when matchWidth grows the container.
	 */
	protected int endPaddingX = 10;
	protected int endPaddingY = 10;

	public SequenceLayout() {
		// With no argument the layout is vertical.
		super(true);
	}

	public SequenceLayout(boolean isVertical) {
		super(isVertical);
	}
	public void setConstraint(IFigure figure, Object constraint) {
		super.setConstraint(figure, constraint);
		// A null constraint is not stored, so an earlier entry for the figure stays in the map.
		if (constraint != null)
			constraints.put(figure, constraint);
	}

	public Object getConstraint(IFigure figure) {
		return (Rectangle) constraints.get(figure);
	}

	public void setEndPaddingX(int aPadding) {
		endPaddingX = aPadding;
	}
	public int getEndPaddingX() {
		return endPaddingX;
	}
	public void setEndPaddingY(int aPadding) {
		endPaddingY = aPadding;
	}
	public int getEndPaddingY() {
		return endPaddingY;
	}

	public Point getOrigin(IFigure parent) {
		return parent.getClientArea().getLocation();
	}

	/**
	 * Unions one rectangle per child, using the constraint's location with the child's minimum
	 * size, so the result covers the children's positions as well as their sizes.
	 */
	public Dimension calculateMinimumSize(IFigure container, int wHint, int hHint) {
		Rectangle newRect = null;
		Rectangle totalRect = new Rectangle();
		for (ListIterator containerIterator =
			container.getChildren().listIterator();
			containerIterator.hasNext();
			) {
			IFigure figure = (IFigure) containerIterator.next();
			Rectangle newConstraint = (Rectangle) constraints.get(figure);
			newRect = null;
			if (newConstraint == null) {
				// A child without a constraint counts as a rectangle at 0,0 with its minimum size,
				// and negative minimum sizes are clamped to 0.
				Dimension minSize = figure.getMinimumSize();
				if (minSize.height < 0)
					minSize.height = 0;
				if (minSize.width < 0)
					minSize.width = 0;
				newRect =
					new Rectangle(0,
						0,
						minSize.width,
						minSize.height);
			} else {
				Dimension minSize = figure.getMinimumSize(newConstraint.width, newConstraint.height);
				if (minSize.height < 0)
					minSize.height = 0;
				if (minSize.width < 0)
					minSize.width = 0;
				newConstraint = newConstraint.getCopy();
				newConstraint.height = minSize.height;
				newConstraint.width = minSize.width;
				newRect = newConstraint;
			}
			totalRect.union(newRect);
		}
		Dimension dim = totalRect.getSize();
		Insets insets = container.getInsets();
		// The insets are added, and the result is unioned with the border's preferred size so it
		// is never smaller than that.
		return new Dimension(
			dim.width + insets.getWidth(),
			dim.height + insets.getHeight())
			.union(getBorderPreferredSize(container));
	}

	public void layout(IFigure container) {
		Iterator children = container.getChildren().iterator();
		Point offset = getOrigin(container);
		Rectangle r = container.getClientArea();
		// Placement starts at the client-area corner; offset is the same point.
		int x = r.x;
		int y = r.y;
		int spacing = getSpacing();
		Dimension maxChildSize = new Dimension(0, 0);
		Dimension sum = new Dimension(0, 0);
		IFigure figure = null;
		// Only children with a constraint are counted, so the spacing total ignores the rest.
		int count = 0;
		while (children.hasNext()) {
			figure = (IFigure) children.next();
			Rectangle newConstraint = (Rectangle) getConstraint(figure);
			if (newConstraint == null)
				continue;
			count++;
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
			if (newConstraint.height > maxChildSize.height)
				maxChildSize.height = newConstraint.height;
			if (newConstraint.width > maxChildSize.width)
				maxChildSize.width = newConstraint.width;

			sum.width += newConstraint.width;
			sum.height += newConstraint.height;
		}
		// The second pass restarts from the first child and resolves -1 dimensions again, just as
		// the first pass did.
		children = container.getChildren().iterator();

		if (isHorizontal()) {
			// Gaps fall only between children. Example: three children 50 wide with spacing 5 give
			// a sum of 150+10=160.
			if (count > 0)
				sum.width += (spacing * (count - 1));

			int nextX = x;
			int nextY = y;
			int rectYOffset = 0;
			if (maxChildSize != null) {
				// The minor alignment sets the cross-axis position. Bottom alignment puts each
				// child's bottom edge at y plus the tallest height; centre alignment centres it on
				// half the tallest. Example: with a tallest height of 40, a child 20 high is
				// placed at y+20-10=y+10.
				if (minorAlignment == ALIGN_BOTTOMRIGHT) {
					nextY += maxChildSize.height;
				} else if (minorAlignment == ALIGN_CENTER) {
					rectYOffset = maxChildSize.height / 2;
				}
			}
			while (children.hasNext()) {
				figure = (IFigure) children.next();
				Rectangle newConstraint = (Rectangle) getConstraint(figure);
				if (newConstraint == null)
					continue;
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
				// Both coordinates are overwritten next, so only the width and height survive from
				// the constraint. Unlike FlowOrderedLayout, the stored constraint is not updated.
				Rectangle newRect = newConstraint.getTranslated(offset);
				newRect.x = nextX;
				if (minorAlignment == ALIGN_TOPLEFT) {
					newRect.y = y;
				} else if (minorAlignment == ALIGN_BOTTOMRIGHT) {
					newRect.y = nextY - newRect.height;
				} else {
					newRect.y =
						y + rectYOffset - newRect.height / 2;
				}

				figure.setBounds(newRect);
				nextX += spacing + newRect.width;
			}
			// The container only grows. Example: a sum of 160 in a container 100 wide gives a
			// width of 160+endPaddingX=170. The height grows in the same way when the tallest
			// child exceeds it.
			if (matchWidth) {
				Rectangle containerBounds = container.getBounds().getCopy();
				Dimension rcSize = containerBounds.getSize();
				
				if (rcSize.width < sum.width ){
					containerBounds.width = sum.width + getEndPaddingX(); 
				}
				if (rcSize.height < maxChildSize.height ){
					containerBounds.height = maxChildSize.height + getEndPaddingY(); 
				}
				container.setBounds(containerBounds);
			}			

		} else {
			// This mirrors the horizontal branch with the axes swapped: spacing adds to the
			// height, and the minor alignment works on x using the widest child.
			if (count > 0)
				sum.height += (spacing * (count - 1));

			int nextX = x;
			int nextY = y;
			int rectXOffset = 0;
			if (maxChildSize != null) {
				if (minorAlignment == ALIGN_BOTTOMRIGHT) {
					nextX += maxChildSize.width;
				} else if (minorAlignment == ALIGN_CENTER) {
					rectXOffset = maxChildSize.width / 2;
				}
			}
			while (children.hasNext()) {
				figure = (IFigure) children.next();
				Rectangle newConstraint = (Rectangle) getConstraint(figure);
				if (newConstraint == null)
					continue;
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
				Rectangle newRect = newConstraint.getTranslated(offset);
				newRect.y = nextY;
				if (minorAlignment == ALIGN_TOPLEFT) {
					newRect.x = x;
				} else if (minorAlignment == ALIGN_BOTTOMRIGHT) {
					newRect.x = nextX - newRect.width;
				} else {
					newRect.x =
						x + rectXOffset - newRect.width / 2;
				}

				figure.setBounds(newRect);
				nextY += spacing + newRect.height;
			}
			// The vertical run checks the height against the summed heights and the width against
			// the widest child.
			if (matchWidth) {
				Rectangle containerBounds = container.getBounds().getCopy();
				Dimension rcSize = containerBounds.getSize();
				if (rcSize.height < sum.height ){
					containerBounds.height = sum.height + getEndPaddingY(); 
				}
				if (rcSize.width < maxChildSize.width ){
					containerBounds.width = maxChildSize.width + getEndPaddingX(); 
				}
				container.setBounds(containerBounds);
			}
				
		}

	}

	/**
		 * @see org.eclipse.draw2d.LayoutManager#remove(IFigure)
		 */
	public void remove(IFigure child) {
		super.remove(child);
		constraints.remove(child);
	}

	/**
	 * Unions the constraint rectangles of the children that have one, with -1 dimensions resolved
	 * from the preferred size, then adds the insets and unions the result with the border's
	 * preferred size. Children without a constraint do not count.
	 */
	protected Dimension calculatePreferredSize(
		IFigure container,
		int wHint,
		int hHint) {
		Rectangle totalRect = new Rectangle();
		for (ListIterator containerIterator =
			container.getChildren().listIterator();
			containerIterator.hasNext();
			) {
			IFigure figure = (IFigure) containerIterator.next();
			Rectangle newConstraint = (Rectangle) constraints.get(figure);
			if (newConstraint == null)
				continue;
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
			totalRect.union(newConstraint);
		}
		Dimension dim = totalRect.getSize();
		Insets insets = container.getInsets();
		return new Dimension(
			dim.width + insets.getWidth(),
			dim.height + insets.getHeight())
			.union(getBorderPreferredSize(container));
	}
}
