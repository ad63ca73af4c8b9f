package com.ibm.voicetools.editor.graphical.layouts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * @general This layout manager automatically places children of its parent
 *          figure in a certain specified ordering - either in a column or in a
 *          row. Additionally, a spacing distance and four directional padding
 *          can be specified to adjust the position of the children.
 */
public class BaseOrderedLayout extends AbstractLayout implements
		IDynamicLayout, OrderedLayoutListener {

	public static final int ALIGNMENT_VERTICAL_TOP = 0;

	public static final int ALIGNMENT_VERTICAL_BOTTOM = 1;

	public static final int ALIGNMENT_VERTICAL_CENTER = 2;

	public static final int ALIGNMENT_HORIZONTAL_LEFT = 3;

	public static final int ALIGNMENT_HORIZONTAL_RIGHT = 4;

	public static final int ALIGNMENT_HORIZONTAL_MIDDLE = 5;

	/**
	 * @general The vertical alignment of the children.
	 */
	protected int verticalAlignment = ALIGNMENT_VERTICAL_TOP;

	/**
	 * @general The horizontal alignment of the children.
	 */
	protected int horizontalAlignment = ALIGNMENT_HORIZONTAL_LEFT;

	/**
	 * Constants to indicate normal behavior - user can move it up/down or
	 * left/right as they see fit...
	 */
	final public static int BEHAVIOR_NORMAL = 0;

	/**
	 * Constants indicating sticky behavior - as in, the size expands when you
	 * drop something new in the parent...
	 */
	final public static int BEHAVIOR_STICKY = 1;

	/**
	 * Constants to indicate fill-mode behavior - refers to whether or not
	 * children figures should fill all available space along either the
	 * x-axis or the y-axis...
	 */
	final public static int BEHAVIOR_FILL = 2;

	/**
	 * @general switch to determine whether or not children should be set to
	 *          equal widths/heights
	 * @default false
	 */
	public boolean makeChildrenFill = false;

	/**
	 * these should be one of the constants listed above indicating sticky or
	 * fill or normals behavior
	 */
	protected int xBehavior = BEHAVIOR_NORMAL;

	protected int yBehavior = BEHAVIOR_NORMAL;

	/**
	 * @general The top and bottom padding of the children area.
	 */
	protected int topPadding = 10;

	protected int bottomPadding = 10;

	/**
	 * @general The left and right padding of theChildren area.
	 */
	protected int leftPadding = 10;

	protected int rightPadding = 10;

	/**
	 * @general The spacing between children.
	 */
	protected int spacing = 10;

	/**
	 * @general If <i>horizontal </i> is true, then the layout is
	 *          horizontal. Otherwise its Vertical.
	 */
	protected boolean horizontal = true;

	/**
	 * @general a map containing figure - OrderedLayoutConstraint pairs...
	 */
	protected Map constraints = new HashMap();

	/**
	 * @general set to null to indicate that the minimum size has changed due to
	 *          an invalidate() event
	 */
	protected Dimension minimumSize = null;

	/**
	 * @general the set of listeners for this layout manager
	 */
	protected List listeners = new ArrayList();

	/**
	 * @general The value should yield the figure with this layout
	 * @default null
	 */
	protected IFigure containerFigure = null;

	/**
	 * @general adds a listener to this layout manager
	 */
	public void addOrderedLayoutListener(OrderedLayoutListener listener) {
		// Ignoring duplicates means a listener is notified once per change.
		if (listeners.contains(listener))
			return;

		listeners.add(listener);
		return;
	}

	/**
	 * @general removes a listener from this layout manager
	 */
	public void removeOrderedLayoutListener(OrderedLayoutListener listener) {
		listeners.remove(listener);
		return;
	}

	/**
	 * @return int Returns the horizontal alignment.
	 */
	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * @param - value
	 *            The horizontal alignment to set.
	 */
	public void setHorizontalAlignment(int value) {
		horizontalAlignment = value;
	}

	/**
	 * @return int Returns the vertical alignment.
	 */
	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * @param - value
	 *            The vertical alignment to set.
	 */
	public void setVerticalAlignment(int value) {
		verticalAlignment = value;
	}

	/**
	 * @return int Returns the bottomPadding.
	 */
	public int getBottomPadding() {
		return bottomPadding;
	}

	/**
	 * @param - padding
	 *            The bottomPadding to set.
	 */
	public void setBottomPadding(int padding) {
		bottomPadding = padding;
	}

	/**
	 * @return int Returns the leftPadding.
	 */
	public int getLeftPadding() {
		return leftPadding;
	}

	/**
	 * @param - padding
	 *            The leftPadding to set.
	 */
	public void setLeftPadding(int padding) {
		leftPadding = padding;
	}

	/**
	 * @return int Returns the rightPadding.
	 */
	public int getRightPadding() {
		return rightPadding;
	}

	/**
	 * @param - padding
	 *            The rightPadding to set.
	 */
	public void setRightPadding(int padding) {
		rightPadding = padding;
	}

	/**
	 * @return int Returns the topPadding.
	 */
	public int getTopPadding() {
		return topPadding;
	}

	/**
	 * @param - padding
	 *            The topPadding to set.
	 */
	public void setTopPadding(int padding) {
		topPadding = padding;
	}

	/**
	 * @return int Returns the spacing.
	 */
	public int getSpacing() {
		return spacing;
	}

	/**
	 * @param - space
	 *            The spacing to set.
	 */
	public void setSpacing(int space) {
		spacing = space;
	}

	/**
	 * @return boolean Returns the horizontal.
	 */
	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * @param - isHorizontal
	 *            The horizontal to set.
	 */
	public void setHorizontal(boolean isHorizontal) {
		horizontal = isHorizontal;
	}

	/**
	 * @return Object Returns the layout constraints of the given component.
	 */
	public Object getConstraint(IFigure figure) {
		return constraints.get(figure);
	}

	public void remove(IFigure child) {
		super.remove(child);
		if (child.getLayoutManager() instanceof BaseOrderedLayout)
			((BaseOrderedLayout) child.getLayoutManager()).removeOrderedLayoutListener(this);
		constraints.remove(child);
	}

	/**
	 * @general Stores a copy of the given constraint (a Rectangle, Dimension
	 *          or OrderedLayoutConstraint) for the figure and notifies the
	 *          listeners.
	 */
	public void setConstraint(IFigure figure, Object o) {
		OrderedLayoutConstraint newConstraint = null;

		// This is to detect the first constraint set for this figure so that
		// the an OrderedLayoutListener can be added as a listener to the
		// figure's layout manager. This will only happen once per figure.
		// This is so that constraints can be updated whenever
		// a constraint in a nested subfigure is changed.
		Object oldValue = null;

		// On the first constraint for a figure, a Rectangle or Dimension is wrapped in a new
		// OrderedLayoutConstraint, and an OrderedLayoutConstraint is stored through getCopy(). Any
		// other type returns with nothing stored and no event fired.
		if ((oldValue = constraints.get(figure)) == null) {
			// none previously set
			if (o instanceof Rectangle)
				newConstraint = new OrderedLayoutConstraint((Rectangle) o);
			else if (o instanceof Dimension)
				newConstraint = new OrderedLayoutConstraint((Dimension) o);
			else if (o instanceof OrderedLayoutConstraint)
				newConstraint = ((OrderedLayoutConstraint) o).getCopy();
			else
				return;
			// Registering this layout on the child's own BaseOrderedLayout is what links nested
			// layouts. When a constraint inside the child changes, this layout's constraintChanged
			// runs and resets the child's constraint to its preferred size. Registration happens
			// only on the first constraint, and addOrderedLayoutListener ignores duplicates.
			if (figure.getLayoutManager() instanceof BaseOrderedLayout) {
				BaseOrderedLayout l = (BaseOrderedLayout) figure
						.getLayoutManager();
				l.addOrderedLayoutListener(this);
			}
		} else {
			// just update size
			if (o instanceof Rectangle) {
				newConstraint = new OrderedLayoutConstraint((Rectangle) o);
				// A Rectangle or Dimension update replaces only the size and keeps the offset
				// already stored for the figure. An OrderedLayoutConstraint replaces both size and
				// offset.
				newConstraint.setOffset(((OrderedLayoutConstraint) oldValue)
						.getOffset().getCopy());
			} else if (o instanceof Dimension) {
				newConstraint = new OrderedLayoutConstraint((Dimension) o);
				newConstraint.setOffset(((OrderedLayoutConstraint) oldValue)
						.getOffset().getCopy());
			} else if (o instanceof OrderedLayoutConstraint)
				newConstraint = ((OrderedLayoutConstraint) o).getCopy();
			else
				return;
			// Returning on an equal constraint ends the notification chain. constraintChanged
			// calls back into setConstraint with the preferred size, so without this check every
			// round would invalidate and fire again.
			if (oldValue.equals(newConstraint))
				return;
		}

		// Clears the cached minimum size before the new constraint is stored, so the next
		// getMinimumSize recomputes.
		invalidate();
		if (oldValue != null && (isXSticky() || isYSticky())) {
		}
		constraints.put(figure, newConstraint);
		IFigure parent = figure.getParent();
		if (parent == null)
			parent = getFigure();
		// The first argument is the figure whose constraint changed. The third is its parent, or
		// this layout's container when it has none, and constraintChanged resets the constraint of
		// that third figure. When both are null, BaseOrderedLayout.constraintChanged ignores the
		// event.
		fireConstraintChangedEvent(figure, newConstraint, parent);
		return;
	}

	/**
	 * @general broadcast that a constraint change as occurred in the indicated figure
	 */
	protected void fireConstraintChangedEvent(IFigure container,
			OrderedLayoutConstraint constraint, IFigure figure) {
		OrderedLayoutListener listener = null;
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			listener = (OrderedLayoutListener) i.next();
			// Null entries in the list are skipped.
			if (listener != null) {
				listener.constraintChanged(container, constraint, figure);
			}
		}
		return;
	}

	/**
	 * @general Returns the origin in the client area of the figure.
	 */
	public Point getOrigin(IFigure container) {
		// The client area excludes insets, so children start inside the border.
		return container.getClientArea().getLocation();
	}

	/**
	 * @general Returns the preferred size to be shown in the layout manager...
	 */
	protected Dimension calculatePreferredSize(IFigure parent, int wHint,
			int hHint) {
		// Preferred size is the same packed size as the minimum, so nothing here asks for extra
		// room.
		return calculateMinimumSize(parent, wHint, hHint);
	}

	/**
	 * @general Lays out the children in a row or in a column.
	 */

	public void layout(IFigure parent) {
		List children = parent.getChildren();
		Iterator itr = children.iterator();
		Point parentLoc = getOrigin(parent);

		int childX = 0;
		int childY = 0;
		Dimension childSize = null;
		int spacing = getSpacing();
		int incrementer = 0;
		if (children.size() > 0) {
			// Spacing counts every child, including children without an OrderedLayoutConstraint,
			// which are never placed or moved. For example, 3 children with spacing 10 give 20.
			incrementer = (spacing * (children.size() - 1));
		}
		childX += leftPadding;
		childY += topPadding;
		IFigure child = null;
		Object constraint = null;
		Dimension offset = null;
		int parentCrossSize = 0;
		int incrementSize = 0;
		Dimension parentSize = new Dimension(-1, -1);
		// major horizontal (x-axis) alignment used at the moment.
		// aligning the minor (y-axis) at top only...
		if (isHorizontal()) {
			// This measuring pass runs only when some behavior needs totals. parentCrossSize
			// becomes the tallest height plus offset.height, and incrementSize becomes the sum of
			// width plus offset.width for every child. Otherwise both stay 0.
			if (isMakeChildrenFill() || isYSticky() || isXSticky()
					|| isXFill()) {
				while (itr.hasNext()) {
					child = (IFigure) itr.next();
					constraint = constraints.get(child);
					if (constraint instanceof OrderedLayoutConstraint) {
						childSize = ((OrderedLayoutConstraint) constraint)
								.getSize().getCopy();
						offset = ((OrderedLayoutConstraint) constraint)
								.getOffset().getCopy();
						if (parentCrossSize < (childSize.height + offset.height)) {
							parentCrossSize = childSize.height + offset.height;

						}
						incrementSize += (childSize.width + offset.width);
					}
				}
				incrementSize += incrementer;
				itr = children.iterator();
			}
			// With Y fill the cross size is at least the parent's bounds height less top and
			// bottom padding, for example 100 - 20 = 80. Bounds are used here, not the client
			// area, so insets are not subtracted.
			if (isYFill()) {
				int parentSize1 = parent.getBounds().getSize().height
						- (bottomPadding + topPadding);
				if (parentSize1 > parentCrossSize) {
					parentCrossSize = parentSize1;
				}
			}
			// once calculations are done size and position children
			while (itr.hasNext()) {
				child = (IFigure) itr.next();
				constraint = constraints.get(child);
				if (constraint instanceof OrderedLayoutConstraint) {
					childSize = ((OrderedLayoutConstraint) constraint)
							.getSize().getCopy();
					offset = ((OrderedLayoutConstraint) constraint).getOffset()
							.getCopy();
					// Stretches the child until height plus offset.height reaches parentCrossSize.
					// With 80, a height of 30 and an offset.height of 10, the child gets 70.
					// Children are never shrunk, and X fill in a row only triggers the measuring
					// pass.
					if ((isMakeChildrenFill() || isYFill())
							&& (childSize.height + offset.height) < parentCrossSize) {
						childSize
								.height = (childSize.height
										+ (parentCrossSize - (childSize.height + offset.height)));
					}
					// childX advances by offset.width + spacing + width, so offsets accumulate.
					// With leftPadding 10 and spacing 10, child A (width 40, no offset) sits at x
					// 10. Child B with offset.width 5 sits at 65, and every later child is also
					// shifted by those 5.
					child
							.setBounds(new Rectangle(childX + offset.width,
									childY + offset.height, childSize.width,
									childSize.height)
									.translate(parentLoc.x, parentLoc.y));
					
					// the offset is carried over to the following children
					childX += offset.width + (spacing + childSize.width);
				}
			}
			// The offset.width of the last constrained child is added once more. The measuring
			// pass summed widths with their offsets.
			incrementSize += (leftPadding + rightPadding);
			if (offset != null) {
				incrementSize += offset.width;
			}
			// A -1 in parentSize means the axis is left unchanged, because setParentSizeConstraint
			// skips negative components. Only sticky axes get measured values.
			boolean needToAdjustParent = false;
			if (isXSticky()) {
				parentSize.width = incrementSize;
				needToAdjustParent = true;
			}

			if (isYSticky()) {
				// For example, a tallest child of 50 with offset 0 and paddings of 10 gives 70.
				parentSize.height = parentCrossSize + topPadding
						+ bottomPadding;
				needToAdjustParent = true;
			}
			if (needToAdjustParent)
				setParentSizeConstraint(parentSize, parent);

		} else {
			// This mirrors the row case. The cross size is the widest width plus offset.width, and
			// incrementSize sums height plus offset.height for every child.
			if (isMakeChildrenFill() || isXSticky() || isYSticky()
					|| isYFill()) {
				while (itr.hasNext()) {
					child = (IFigure) itr.next();
					constraint = constraints.get(child);
					if (constraint instanceof OrderedLayoutConstraint) {
						childSize = ((OrderedLayoutConstraint) constraint)
								.getSize().getCopy();
						offset = ((OrderedLayoutConstraint) constraint)
								.getOffset().getCopy();
						if (parentCrossSize < (childSize.width + offset.width)) {
							parentCrossSize = childSize.width + offset.width;
						}
						incrementSize += (childSize.height + offset.height);
					}
				}
				incrementSize += incrementer;
				itr = children.iterator();
			}
			// The cross size is at least the parent's bounds width less left and right padding.
			if (isXFill()) {
				int parentSize1 = parent.getBounds().getSize().width
						- (leftPadding + rightPadding);
				if (parentSize1 > parentCrossSize) {
					parentCrossSize = parentSize1;
				}

			}
			// once calculations are done size and position children
			while (itr.hasNext()) {
				child = (IFigure) itr.next();
				constraint = constraints.get(child);
				if (constraint instanceof OrderedLayoutConstraint) {
					childSize = ((OrderedLayoutConstraint) constraint)
							.getSize().getCopy();
					offset = ((OrderedLayoutConstraint) constraint).getOffset()
							.getCopy();
					// Widens the child until width plus offset.width reaches parentCrossSize.
					// Children are never narrowed.
					if ((isMakeChildrenFill() || isXFill())
							&& (childSize.width + offset.width) < parentCrossSize) {
						childSize
								.width = (childSize.width
										+ (parentCrossSize - (childSize.width + offset.width)));
					}
					child
							.setBounds(new Rectangle(childX + offset.width,
									childY + offset.height, childSize.width,
									childSize.height)
									.translate(parentLoc.x, parentLoc.y));
					
					// the offset is carried over to the following children
					childY += offset.height + (spacing + childSize.height);
				}
			}
			incrementSize += (topPadding + bottomPadding);
			if (offset != null) {
				incrementSize += offset.height;
			}
			boolean needToAdjustParent = false;
			if (isYSticky()) {
				parentSize.height = incrementSize;
				needToAdjustParent = true;
			}

			if (isXSticky()) {
				parentSize.width = parentCrossSize + leftPadding + rightPadding;
				needToAdjustParent = true;
			}
			if (needToAdjustParent)
				setParentSizeConstraint(parentSize, parent);
		}
	}

	/**
	 * @return Dimension Returns an integral dimension.
	 */
	public Dimension getMinimumSize(IFigure figure, int hint, int hint2) {
		// The first computed value is returned for any later hints until invalidate() clears it.
		if (minimumSize == null) {
			minimumSize = calculateMinimumSize(figure, hint, hint2);
		}
		return minimumSize;

	}

	public Dimension calculateMinimumSize(IFigure parent, int hint, int hint2) {
		List children = parent.getChildren();
		Iterator iter = children.iterator();
		Dimension result = new Dimension(0, 0);
		Object child = null;
		Object constraint = null;
		Dimension ConstraintSize = null;
		Dimension offset = null;

		// major horizontal (x-axis) alignment used at the moment.
		// aligning the minor (y-axis) at top only...
		if (isHorizontal()) {
			while (iter.hasNext()) {
				child = iter.next();
				if (child instanceof IFigure) {
					constraint = getConstraint((IFigure) child);
					if (constraint instanceof OrderedLayoutConstraint) {
						// Unlike layout(), the main-axis offset of every child is counted. For
						// example, widths 40 and 60, heights 20 and 30, no offsets, spacing 10,
						// paddings 10 and no insets give 40+60+10+20 = 130 by 30+20 = 50.
						result.width += ((OrderedLayoutConstraint) constraint)
								.getSize().width
								+ ((OrderedLayoutConstraint) constraint)
										.getOffset().width;
						ConstraintSize = ((OrderedLayoutConstraint) constraint)
								.getSize().getCopy();
						offset = ((OrderedLayoutConstraint) constraint)
								.getOffset().getCopy();
						int temp = ConstraintSize.height + offset.height;
						if (result.height < temp) {
							result.height = temp;
						}
					}
				}
			}
			if (children.size() > 0) {
				result.width += (spacing * (children.size() - 1));
			}
		} else {
			while (iter.hasNext()) {
				child = iter.next();
				if (child instanceof IFigure) {
					constraint = getConstraint((IFigure) child);
					if (constraint instanceof OrderedLayoutConstraint) {
						result.height += ((OrderedLayoutConstraint) constraint)
								.getSize().height
								+ ((OrderedLayoutConstraint) constraint)
										.getOffset().height;
						ConstraintSize = ((OrderedLayoutConstraint) constraint)
								.getSize().getCopy();
						offset = ((OrderedLayoutConstraint) constraint)
								.getOffset().getCopy();
						int temp = ConstraintSize.width + offset.width;
						if (result.width < temp) {
							result.width = temp;
						}
					}
				}
			}
			if (children.size() > 0) {
				result.height += (spacing * (children.size() - 1));
			}
		}
		// Insets are added because children are placed from the client-area origin, which lies
		// inside them.
		Insets insets = parent.getInsets();
		result.width += leftPadding + rightPadding + insets.getWidth();
		result.height += topPadding + bottomPadding + insets.getHeight();
		// The result is widened to the border's preferred size when that is larger.
		return result.union(getBorderPreferredSize(parent));
	}

	/**
	 * @general Invalidates the layout and clears the cached minimum size.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		minimumSize = null;
	}

	/**
	 * @general resets the constraint of the given figure to its current
	 *          preferred size
	 */
	public void constraintChanged(IFigure container,
			OrderedLayoutConstraint constraint, IFigure figure) {
		// Here figure is the parent of the child that changed, so it is one of this layout's
		// children. Its new size is a Dimension, so setConstraint keeps the offset already stored
		// for it.
		if (figure != null) {
			setConstraint(figure, figure.getPreferredSize().getCopy());
		}
		return;
	}

	/**
	 * @return IFigure gets the container figure
	 */
	public IFigure getFigure() {
		return containerFigure;
	}

	/**
	 * @param container
	 *            the container figure to set as this layout's container
	 */
	public void setFigure(IFigure container) {
		containerFigure = container;
		return;
	}

	/**
	 * @general sets the parent's size constraints according to the permissions
	 *          determined by xSticky and ySticky
	 * 
	 * @param - newSize
	 *            an expected new size
	 */
	protected void setParentSizeConstraint(Dimension newSize, IFigure figure) {
		// A negative width or height leaves that side as it is. A null size, both sides negative,
		// or no figure at all changes nothing.
		IFigure myFigure = figure;
		if (myFigure == null)
			myFigure = getFigure();
		if (myFigure == null)
			return;
		if (newSize == null)
			return;
		if (newSize.height < 0 && newSize.width < 0)
			return;		
		// figure out whether to deal with myFigure's
		// parent's figure manager directly for this
		// as a constraint or myFigure directly
		IFigure parent = myFigure.getParent();
		Object mgrConstraint = null;
		LayoutManager mgr = null;
		// When the parent's layout manager holds a Rectangle or an OrderedLayoutConstraint for the
		// figure, the size is changed through that manager, keeping location or offset. It is
		// written only when a non-negative side differs, so an unchanged size triggers no
		// setConstraint and no further events.
		if (parent != null) {
			mgr = parent.getLayoutManager();
			mgrConstraint = (mgr == null) ? null : mgr.getConstraint(figure);
			if (mgrConstraint instanceof Rectangle) {
				Rectangle region = ((Rectangle) mgrConstraint).getCopy();
				int xValue = region.getSize().width;
				int yValue = region.getSize().height;
				if ((xValue != newSize.width && newSize.width >= 0)
						|| (yValue != newSize.height && newSize.height >= 0)) {
					if (newSize.height >= 0) {
						yValue = newSize.height;
					}
					if (newSize.width >= 0) {
						xValue = newSize.width;
					}
					region.setSize(xValue, yValue);
					mgr.setConstraint(figure, region);
				}
				return;
			} else if (mgrConstraint instanceof OrderedLayoutConstraint) {
				OrderedLayoutConstraint oldConstraint = ((OrderedLayoutConstraint) mgrConstraint)
						.getCopy();
				int xValue = oldConstraint.getSize().width;
				int yValue = oldConstraint.getSize().height;
				if ((xValue != newSize.width && newSize.width >= 0)
						|| (yValue != newSize.height && newSize.height >= 0)) {
					if (newSize.height >= 0) {
						yValue = newSize.height;
					}
					if (newSize.width >= 0) {
						xValue = newSize.width;
					}
					oldConstraint.setSize(xValue, yValue);
					mgr.setConstraint(figure, oldConstraint);
				}
				return;
			}
		}
		// With no parent, or a parent constraint of another type, the figure's bounds are resized
		// directly and its location is kept.
		Dimension currentSize = null;
		Rectangle bounds = myFigure.getBounds().getCopy();
		currentSize = bounds.getSize().getCopy();

		if ((currentSize.width != newSize.width && newSize.width >= 0)
				|| (currentSize.height != newSize.height && newSize.height >= 0)) {
			if (newSize.height >= 0) {
				bounds.height = newSize.height;
			}
			if (newSize.width >= 0) {
				bounds.width = newSize.width;
			}
			myFigure.setBounds(bounds);
		}
		return;
	}

	/*
	 * @see com.ibm.voicetools.editor.graphical.layouts.IDynamicLayout#getLocationInfo(org.eclipse.draw2d.geometry.Point)
	 */
	public OrderedLayoutPointInfo getLocationInfo(Point location) {
		// copy all of that code from layout to compute the objects location
		// in relation to other children live
		IFigure parent = getFigure();
		// Repeats layout's geometry without moving anything, to find where location falls along
		// the main axis. getFigure() must be set, and location must use the same coordinates as
		// the children's bounds. If location lies past every child, nothing is set and info is
		// returned as constructed.
		OrderedLayoutPointInfo info = new OrderedLayoutPointInfo(location
				.getCopy(), this);
		List children = parent.getChildren();
		Iterator itr = children.iterator();
		Point parentLoc = getOrigin(parent);

		int childX = 0;
		int childY = 0;
		Dimension childSize = null;
		int spacing = getSpacing();
		int incrementer = 0;
		if (children.size() > 0) {
			incrementer = (spacing * (children.size() - 1));
		}
		childX += leftPadding;
		childY += topPadding;
		IFigure child = null;
		Object constraint = null;
		Dimension offset = null;
		Rectangle childRectangle = null;
		Rectangle lastChildRectangle = null;
		int counter = 0;
		int parentCrossSize = 0;

		// major horizontal (x-axis) alignment used at the moment.
		// aligning the minor (y-axis) at top only...
		if (isHorizontal()) {
			if (isMakeChildrenFill() || isYSticky() || isXSticky()
					|| isXFill()) {
				while (itr.hasNext()) {
					child = (IFigure) itr.next();
					constraint = constraints.get(child);
					if (constraint instanceof OrderedLayoutConstraint) {
						childSize = ((OrderedLayoutConstraint) constraint)
								.getSize().getCopy();
						offset = ((OrderedLayoutConstraint) constraint)
								.getOffset().getCopy();
						if (parentCrossSize < (childSize.height + offset.height)) {
							parentCrossSize = childSize.height + offset.height;

						}
					}
				}
				itr = children.iterator();
			}
			if (isYFill()) {
				int parentSize1 = parent.getBounds().getSize().height
						- (topPadding + bottomPadding);
				if (parentSize1 > parentCrossSize) {
					parentCrossSize = parentSize1;
				}
			}
			// once calculations are done size and position children
			while (itr.hasNext()) {
				child = (IFigure) itr.next();
				constraint = constraints.get(child);
				if (constraint instanceof OrderedLayoutConstraint) {
					childSize = ((OrderedLayoutConstraint) constraint)
							.getSize().getCopy();
					offset = ((OrderedLayoutConstraint) constraint).getOffset()
							.getCopy();
					if ((isMakeChildrenFill() || isYFill())
							&& (childSize.height + offset.height) < parentCrossSize) {
						childSize
								.height = (childSize.height
										+ (parentCrossSize - (childSize.height + offset.height)));

					}
					childRectangle = new Rectangle(childX + offset.width,
							childY + offset.height, childSize.width,
							childSize.height).getTranslated(parentLoc);
					// Location lies before this child, either in the gap or before the first
					// child. It is not aligned: the after index is this child and the on-or-before
					// index is the previous one, or -1 before the first.
					if (childRectangle.x > location.x) {
						info.setAligned(false);
						info.setChildAfterLocationIndex(counter);
						info.setChildOnOrBeforeLocationIndex(counter - 1);
						int distance = childRectangle.x - location.x;
						if (counter <= 0) { // first children
							info.setClosestChild(0);
						} else {
							// The closest child is found by comparing the distance to this child's
							// leading edge with the distance from the previous child's leading
							// edge. With the previous child at 10, this one at 65 and location 50,
							// 15 < 40 gives this child.
							if ((location.x - lastChildRectangle.x) < distance) {
								info.setClosestChild(counter - 1);
							} else {
								info.setClosestChild(counter);
							}
						}
						// Position on the cross axis is 1 above the child, 3 below it, and 2
						// within its height, edges included.
						if (location.y < childRectangle.y) {
							info.setLocationPosition(1);
						} else {
							if (location.y > (childRectangle.y + childRectangle.height)) {
								info.setLocationPosition(3);
							} else {
								info.setLocationPosition(2);
							}
						}
						break;

					} else if (childRectangle.x <= location.x
							&& (childRectangle.x + childRectangle.width) >= location.x) {
						// Location falls inside this child's span, edges included. It is aligned:
						// this child is both the closest and the on-or-before index, and the next
						// index is after.
						info.setAligned(true);
						info.setChildAfterLocationIndex(counter + 1);
						info.setChildOnOrBeforeLocationIndex(counter);
						info.setClosestChild(counter);
						if (location.y < childRectangle.y) {
							info.setLocationPosition(1);
						} else {
							if (location.y > (childRectangle.y + childRectangle.height)) {
								info.setLocationPosition(3);
							} else {
								info.setLocationPosition(2);
							}
						}
						break;
					}
					// the offset is carried over to the following children
					childX += offset.width + (spacing + childSize.width);
					counter++;
					// lastChildRectangle is set whenever counter grows, so it is non-null whenever
					// counter > 0 above.
					lastChildRectangle = childRectangle;
				}
			}

		} else {
			if (isMakeChildrenFill() || isXSticky() || isYSticky()
					|| isYFill()) {
				while (itr.hasNext()) {
					child = (IFigure) itr.next();
					constraint = constraints.get(child);
					if (constraint instanceof OrderedLayoutConstraint) {
						childSize = ((OrderedLayoutConstraint) constraint)
								.getSize().getCopy();
						offset = ((OrderedLayoutConstraint) constraint)
								.getOffset().getCopy();
						if (parentCrossSize < (childSize.width + offset.width)) {
							parentCrossSize = childSize.width + offset.width;

						}
					}
				}
				itr = children.iterator();
			}
			if (isXFill()) {
				int parentSize1 = parent.getBounds().getSize().width
						- (leftPadding + rightPadding);
				if (parentSize1 > parentCrossSize) {
					parentCrossSize = parentSize1;
				}
			}
			// once calculations are done size and position children
			while (itr.hasNext()) {
				child = (IFigure) itr.next();
				constraint = constraints.get(child);
				if (constraint instanceof OrderedLayoutConstraint) {
					childSize = ((OrderedLayoutConstraint) constraint)
							.getSize().getCopy();
					offset = ((OrderedLayoutConstraint) constraint).getOffset()
							.getCopy();

					if ((isMakeChildrenFill() || isXFill())
							&& (childSize.width + offset.width) < parentCrossSize) {
						childSize
								.width = (childSize.width
										+ (parentCrossSize - (childSize.width + offset.width)));
					}

					childRectangle = new Rectangle(childX + offset.width,
							childY + offset.height, childSize.width,
							childSize.height).getTranslated(parentLoc);
					// This mirrors the row case on the y axis. Position 1 is left of the child, 3
					// right of it, and 2 within its width.
					if (childRectangle.y > location.y) {
						info.setAligned(false);
						info.setChildAfterLocationIndex(counter);
						info.setChildOnOrBeforeLocationIndex(counter - 1);
						int distance = childRectangle.y - location.y;
						if (counter <= 0) { // first children
							info.setClosestChild(0);
						} else {
							if ((location.y - lastChildRectangle.y) < distance) {
								info.setClosestChild(counter - 1);
							} else {
								info.setClosestChild(counter);
							}
						}

						if (location.x < childRectangle.x) {
							info.setLocationPosition(1);
						} else {
							if (location.x > (childRectangle.x + childRectangle.width)) {
								info.setLocationPosition(3);
							} else {
								info.setLocationPosition(2);
							}
						}
						break;

					} else if (childRectangle.y <= location.y
							&& (childRectangle.y + childRectangle.height) >= location.y) {
						info.setAligned(true);
						info.setChildAfterLocationIndex(counter + 1);
						info.setChildOnOrBeforeLocationIndex(counter);
						info.setClosestChild(counter);
						if (location.x < childRectangle.x) {
							info.setLocationPosition(1);
						} else {
							if (location.x > (childRectangle.x + childRectangle.width)) {
								info.setLocationPosition(3);
							} else {
								info.setLocationPosition(2);
							}
						}
						break;
					}
					// the offset is carried over to the following children
					childY += offset.height + (spacing + childSize.height);
					counter++;
					lastChildRectangle = childRectangle;
				}
			}
		}
		return info;

	}

	/**
	 * @return the xBehavior
	 */
	public int getXBehavior() {
		return xBehavior;
	}

	/**
	 * @param behavior
	 *            - this should be one of the constants defined by this class
	 *            BEHAVIOR_NORMAL BEHAVIOR_FILL or BEHAVIOR_STICKY
	 */
	public boolean setXBehavior(int behavior) {
		// Any other value returns false and leaves the behavior unchanged. Each axis holds one
		// value, so sticky and fill exclude each other on that axis.
		if (behavior != BEHAVIOR_NORMAL && behavior != BEHAVIOR_FILL
				&& behavior != BEHAVIOR_STICKY)
			return false;
		xBehavior = behavior;
		return true;
	}

	/**
	 * @return the yBehavior
	 */
	public int getYBehavior() {
		return yBehavior;
	}

	/**
	 * @param behavior
	 *            - this should be one of the constants defined by this class
	 *            BEHAVIOR_NORMAL BEHAVIOR_FILL or BEHAVIOR_STICKY
	 */
	public boolean setYBehavior(int behavior) {
		if (behavior != BEHAVIOR_NORMAL && behavior != BEHAVIOR_FILL
				&& behavior != BEHAVIOR_STICKY)
			return false;
		yBehavior = behavior;
		return true;
	}

	/**
	 * @return boolean
	 */
	public boolean isXSticky() {
		if (xBehavior == BEHAVIOR_STICKY)
			return true;
		return false;
	}

	/**
	 * @return boolean
	 */
	public boolean isYSticky() {
		if (yBehavior == BEHAVIOR_STICKY)
			return true;
		return false;
	}

	/**
	 * @return boolean
	 */
	public boolean isXFill() {
		if (xBehavior == BEHAVIOR_FILL)
			return true;
		return false;
	}

	/**
	 * @return boolean
	 */
	public boolean isYFill() {
		if (yBehavior == BEHAVIOR_FILL)
			return true;
		return false;
	}

	/**
	 * @return the makeChildrenFill
	 */
	public boolean isMakeChildrenFill() {
		return makeChildrenFill;
	}

	/**
	 * @param makeChildrenFill
	 *            the makeChildrenFill to set
	 */
	public void setMakeChildrenFill(boolean makeChildrenFill) {
		this.makeChildrenFill = makeChildrenFill;
	}

}
