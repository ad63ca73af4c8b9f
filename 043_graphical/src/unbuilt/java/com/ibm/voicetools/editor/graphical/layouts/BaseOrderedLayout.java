/*
 * Arranges a container's child figures in one row or one column, in child order, placing each from
 * the size and offset of its OrderedLayoutConstraint in the constraints map, with padding around
 * the run and fixed spacing between neighbours. setConstraint stores constraints. When a child
 * uses this layout type itself, setConstraint also registers this layout as that child layout's
 * listener. A size change inside a nested container then reaches constraintChanged here, which
 * resets the nested container's constraint from its preferred size and notifies further up. layout
 * places the children and, for sticky axes, pushes the computed size into the container's own
 * constraint in its parent. getLocationInfo repeats the same placement arithmetic to map a point
 * to neighbouring child indexes.
 */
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
 * Implements OrderedLayoutListener so that a nested container's layout can tell this layout when
 * one of its children changes size.
 */
public class BaseOrderedLayout extends AbstractLayout implements IDynamicLayout, OrderedLayoutListener {
	/**
	 * Vertical values 0 to 2 and horizontal values 3 to 5 share one number range, so a value from
	 * one group never equals one from the other.
	 */
	public static final int ALIGNMENT_VERTICAL_TOP = 0x0000;

	public static final int ALIGNMENT_VERTICAL_BOTTOM = 0x0001;

	public static final int ALIGNMENT_VERTICAL_CENTER = 0x0002;

	public static final int ALIGNMENT_HORIZONTAL_LEFT = 0x0003;

	public static final int ALIGNMENT_HORIZONTAL_RIGHT = 0x0004;

	public static final int ALIGNMENT_HORIZONTAL_MIDDLE = 0x0005;

	// defaults
	protected int verticalAlignment = ALIGNMENT_VERTICAL_TOP;
	protected int horizontalAlignment = ALIGNMENT_HORIZONTAL_LEFT;

	// size behavior constants
	public static final int BEHAVIOR_NORMAL = 0x0000;
	/**
	 * On an axis, sticky makes layout resize the container itself to fit its children along that
	 * axis.
	 */
	public static final int BEHAVIOR_STICKY = 0x0001;
	/**
	 * Fill on the axis across the stacking direction stretches each child to the container's inner
	 * extent on that axis.
	 */
	public static final int BEHAVIOR_FILL = 0x0002;

	// flag to indicate whether all children should take the
	// size of the largest child or not
	public boolean makeChildrenFill = false;

	// behavior of the x-axis
	protected int xBehavior = BEHAVIOR_NORMAL;
	// behavior of the y-axis
	protected int yBehavior = BEHAVIOR_NORMAL;

	// parent container of this layout
	protected IFigure containerFigure = null;
		
	/**
	 * Padding is in pixels, measured from the client-area origin; calculateMinimumSize adds the
	 * container insets on top of it.
	 */
	protected int topPadding = 10;

	protected int bottomPadding = 10;

	protected int leftPadding = 10;

	protected int rightPadding = 10;

	/**
	 * Gap between neighbours along the stacking axis; n children give n - 1 gaps.
	 */
	protected int spacing = 10;

	/**
	 * Maps each child figure to the OrderedLayoutConstraint stored by setConstraint; children with
	 * no entry are skipped when placing, measuring and hit-testing.
	 */
	protected Map constraints = new HashMap();

	/**
	 * Cached result of calculateMinimumSize; null means it must be recomputed, and invalidate
	 * resets it to null.
	 */
	protected Dimension minimumSize = null;

	/**
	 * True stacks children left to right, false stacks them top to bottom.
	 */
	protected boolean horizontal = true;
   
	/**
	 * Holds the layouts of containers that hold this layout's container as a constrained child;
	 * they receive constraintChanged events.
	 */
	protected List listeners = new ArrayList(); // OrderedLayoutListener
  
	public void addOrderedLayoutListener(OrderedLayoutListener listener){
		// Duplicates are refused, so each listener gets one event per change.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	public void removeOrderedLayoutListener(OrderedLayoutListener listener){
		listeners.remove(listener);
	}
	
	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(int alignment) {
		this.horizontalAlignment = alignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(int alignment) {
		this.verticalAlignment = alignment;
	}


	public int getBottomPadding() {
		return bottomPadding;
	}

	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	public int getRightPadding() {
		return rightPadding;
	}

	public void setRightPadding(int rightPadding) {
		this.rightPadding = rightPadding;
	}

	public int getTopPadding() {
		return topPadding;
	}

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}


	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	/**
	 * Returns null for a figure that was never given a constraint.
	 */
	public Object getConstraint(IFigure figure) {
		return constraints.get(figure);
	}

	/**
	 * Undoes the listener registration made in setConstraint, so a removed nested container no
	 * longer notifies this layout.
	 */
	public void remove(IFigure child) {
		super.remove(child);
		if(child.getLayoutManager() instanceof BaseOrderedLayout){
			((BaseOrderedLayout)child.getLayoutManager()).removeOrderedLayoutListener(this);
		}
		constraints.remove(child);
	}

	/**
	 * Accepts a Rectangle, a Dimension or an OrderedLayoutConstraint; any other object, null
	 * included, leaves the stored constraint as it was. On replacement, a Rectangle or Dimension
	 * takes the old offset, while an OrderedLayoutConstraint supplies its own offset.
	 */
	public void setConstraint(IFigure figure, Object o) {
		OrderedLayoutConstraint orderedConstraint = null;
		Object oldConst = constraints.get(figure);
		// First constraint for this figure; only this branch registers the listener, so
		// registration happens once per figure.
		if (null == oldConst) {
			// it is okay to accept Rectangles and Dimensions as constraints
			// and convert
			if (o instanceof Rectangle) {
				orderedConstraint = new OrderedLayoutConstraint((Rectangle) o);
			} else if (o instanceof Dimension) {
				orderedConstraint = new OrderedLayoutConstraint((Dimension) o);
			} else if (o instanceof OrderedLayoutConstraint) {
				orderedConstraint = ((OrderedLayoutConstraint) o).getCopy();
			} else
				// nothing set...
				return;
			// 'register' our listener for constraint change events to ourselves
			if(figure.getLayoutManager() instanceof BaseOrderedLayout){
			  ((BaseOrderedLayout)figure.getLayoutManager()).addOrderedLayoutListener(this);
			}
		} else {

			if (o instanceof Rectangle) {
				orderedConstraint = new OrderedLayoutConstraint((Rectangle) o);
				// The cast holds because this method is the only place that puts entries into the
				// map, and it always stores an OrderedLayoutConstraint.
				OrderedLayoutConstraint oldConstr = (OrderedLayoutConstraint) oldConst;
				orderedConstraint
						.setOffset(oldConstr.getOffset().getCopy());
			} else if (o instanceof Dimension) {
				orderedConstraint = new OrderedLayoutConstraint((Dimension) o);
				OrderedLayoutConstraint oldConstr = (OrderedLayoutConstraint) oldConst;
				orderedConstraint
						.setOffset(oldConstr.getOffset().getCopy());
			} else if (o instanceof OrderedLayoutConstraint) {
				orderedConstraint = ((OrderedLayoutConstraint) o).getCopy();
			} else {
				// nothing set
				return;
			}

			// An unchanged constraint returns before invalidating or firing, which ends the upward
			// chain of notifications once a size stops changing.
			if (oldConst.equals(orderedConstraint)) {
				return;
			}
		}
		// clear the cache..not the caller's responsibility
		// well, in this case, we just tell it to re-layout
		this.invalidate();
		if (null != oldConst) {
			if (!this.isXSticky() && this.isYSticky()) {
			}
		}

		constraints.put(figure, orderedConstraint);
		// notify the listeners, passing the figure's parent
		IFigure parent =figure.getParent();
		if(null == parent){
			parent = this.getFigure();
		}
		// Listeners are the layouts of outer containers; each may call setConstraint on its own
		// layout, which fires again one level up.
		this.fireConstraintChangedEvent(figure, orderedConstraint,parent);
	}
 
	
	// fire an event to indicate that the constraint (size) of the specified
	// figure has changed, which is an indicator that the size of 
	// the specified figures parent may have changed...amongst others
	protected void fireConstraintChangedEvent(IFigure figure,
			OrderedLayoutConstraint constraint, IFigure parent) {
		OrderedLayoutListener listener = null;
		// Null entries in the list are skipped.
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			listener = (OrderedLayoutListener) iterator.next();
			if (null != listener) {
				listener.constraintChanged(figure, constraint, parent);
			}
		}
	}

	/**
	 * Children are placed relative to this point, the top-left of the container's client area.
	 */
	public Point getOrigin(IFigure figure) {
		return figure.getClientArea().getLocation();
	}

	/**
	 * Preferred size is the minimum size; the hints are not used by calculateMinimumSize.
	 */
	protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
		return calculateMinimumSize(container, wHint, hHint);

	}

	/**
	 * Works in two passes over the children. A first pass runs only when stretching or sticky
	 * sizing needs maxSize, the largest cross-axis extent including offset, or totalX, the summed
	 * stacking-axis extent plus spacing. The second pass places each child and advances along the
	 * stacking axis. Afterwards, sticky axes report the measured size to setParentSizeConstraint.
	 */
	public void layout(IFigure container) {
		List children = container.getChildren();
		Iterator iterator=children.iterator();


		Point clientAreaOrigin = this.getOrigin(container);

		// positions are relative, the rectangles are translated by the origin
		int nextX = 0;
		int nextY = 0;
		int spacing = this.getSpacing();

		int entireSpacing = 0;
		// Example: three children with spacing 10 give 20; with no children it stays 0 instead of
		// -10.
		if (children.size() > 0) {
			entireSpacing = spacing * (children.size() - 1);
		}

		// current orders of figure placement in the layout 
		nextX = nextX + this.leftPadding;
		nextY = nextY + this.topPadding;

		int spacingFromFreeConstraint = 0;
		IFigure child = null;
		Object object = null;
		Dimension d = null;
		Dimension offset = null;
		OrderedLayoutConstraint constraint = null;

		int maxX = 0;
		int maxY = 0;
		int maxSize = 0;
		int totalX = 0;

		// A component of -1 tells setParentSizeConstraint to leave that axis alone.
		Dimension parentCurrentSize = new Dimension(-1, -1);

		if (this.isHorizontal()) {

			// maxSize and totalX stay 0 unless this pass runs.
			if (this.isMakeChildrenFill() || this.isYSticky()
					|| this.isXSticky() || this.isXFill()) {

				while (iterator.hasNext()) {
					child = (IFigure) iterator.next();
					object = constraints.get(child);
					// Children without a constraint take no space and are not moved.
					if (!(object instanceof OrderedLayoutConstraint)) {
						// weird
						continue;
					}
					d = ((OrderedLayoutConstraint) object).getSize()
							.getCopy();
					offset = ((OrderedLayoutConstraint) object).getOffset()
							.getCopy();

					// maxSize is the largest height plus offset height. totalX is the sum of
					// widths and width offsets plus spacing.
					if (maxSize < d.height + offset.height) {
						maxSize = d.height + offset.height;
						maxY = offset.height;
						maxX = d.height;
					}
					totalX += d.width + offset.width;
				}
				totalX += entireSpacing;
				// The first pass used up the iterator, so placement starts again from the first
				// child.
				iterator = children.iterator();
			}
			
			// Uses the container's bounds height minus vertical padding. It only raises maxSize; a
			// child taller than the container still sets the height. Example: height 200 with
			// padding 10 and 10 gives 180.
			if (this.isYFill()){
				int height = container.getBounds().getSize().height - (this.bottomPadding + this.topPadding );   
				if (height > maxSize) {
					maxSize = height;
				}				
			}

			while (iterator.hasNext()) {
				child = (IFigure) iterator.next();
				object = constraints.get(child);
				if (!(object instanceof OrderedLayoutConstraint)) {
					// weird
					continue;
				}
				d = ((OrderedLayoutConstraint) object).getSize()
						.getCopy();
				offset = ((OrderedLayoutConstraint) object).getOffset()
						.getCopy();
				// Grows height so that height plus offset reaches maxSize. Example: heights 30 and
				// 50 with offsets 0 and 5 give maxSize 55; the first child grows to 55, and the
				// second stays 50 because 50 + 5 is already 55.
				if (this.isMakeChildrenFill() || this.isYFill()) {
					if (d.height + offset.height < maxSize) {
						d.height += (maxSize - (d.height + offset.height));
					}
				}
				// The width offset shifts the child right and also pushes every later child along;
				// the height offset only moves this child down.
				nextX += offset.width;
				child
						.setBounds(new Rectangle(nextX,
								nextY + offset.height, d.width, d.height)
								.getTranslated(clientAreaOrigin));
				// Advances past this child and one gap.
				nextX += (spacing + d.width);
			}

			// Worked example: widths 40, 50, 60 with zero offsets and spacing 10 give totalX 170,
			// and padding of 10 and 10 gives 190. Width offsets are already included in totalX.
			// offset stays null only when no child had an OrderedLayoutConstraint.
			int totalWidth = totalX + (this.leftPadding + this.rightPadding);
			boolean set = false;
			// Both sticky values come from the first pass, which always runs when either axis is
			// sticky.
			if (this.isXSticky()) {
				parentCurrentSize.width = totalWidth;
				set = true;
			}

			// The tallest child plus its offset, plus top and bottom padding.
			if (this.isYSticky()) {
				parentCurrentSize.height = maxSize + topPadding
						+ bottomPadding;
				set = true;
			}

			if (set) {
				this.setParentSizeConstraint(parentCurrentSize, container);
			}
			// Returns here so the vertical code below never runs for a row.
			return;
		}

		// for use with vertical stacking
		if (this.isMakeChildrenFill() || this.isXSticky()
				|| this.isYSticky() || this.isYFill()) {

			while (iterator.hasNext()) {
				child = (IFigure) iterator.next();
				object = constraints.get(child);
				if (!(object instanceof OrderedLayoutConstraint)) {
					// weird
					continue;
				}
				d = ((OrderedLayoutConstraint) object).getSize()
						.getCopy();
				offset = ((OrderedLayoutConstraint) object).getOffset()
						.getCopy();

				if (maxSize < d.width + offset.width) {
					maxSize = d.width + offset.width;
					maxX = offset.width;
					maxY = d.width;
				}
				totalX += d.height;
			}
			totalX += entireSpacing;
			iterator = children.iterator();
		}
		
		
		// Raises maxSize to the container's width minus horizontal padding, the same way the row
		// case does for height.
		if (this.isXFill()){
			int width = container.getBounds().getSize().width - (this.leftPadding + this.rightPadding );   
			if (width > maxSize) {
				maxSize = width;
			}				
		}		

		while (iterator.hasNext()) {
			child = (IFigure) iterator.next();
			object = constraints.get(child);
			if (!(object instanceof OrderedLayoutConstraint)) {
				// weird
				continue;
			}
			d = ((OrderedLayoutConstraint) object).getSize().getCopy();
			offset = ((OrderedLayoutConstraint) object).getOffset()
					.getCopy();
			// Grows width so that width plus offset reaches maxSize.
			if (this.isMakeChildrenFill() || this.isXFill()) {
				if (d.width + offset.width < maxSize) {
					d.width += (maxSize - (d.width + offset.width));
				}
			}
			// The height offset moves this child and all later ones down; the width offset only
			// shifts this child right.
			nextY += offset.height;
			child.setBounds(new Rectangle(nextX + offset.width, nextY,
					d.width, d.height).getTranslated(clientAreaOrigin));
			nextY += (spacing + d.height);
		}
		// now totalX is the total height...
		int totalHeight = totalX + (this.topPadding + this.bottomPadding);
		// offset holds the last constrained child's offset here; it stays null when no child had a
		// constraint.
		if (null != offset) {
			totalHeight += offset.height;
		}
		boolean set = false;
		if (this.isYSticky()) {
			parentCurrentSize.height = totalHeight;
			set = true;
		}

		// The widest child plus its offset, plus left and right padding.
		if (this.isXSticky()) {
			parentCurrentSize.width = maxSize + leftPadding + rightPadding;
			set = true;
		}

		if (set) {
			this.setParentSizeConstraint(parentCurrentSize, container);
		}

	}

	/**
	 * Caches the first result whatever the hints, so calls with other hints return the same size
	 * until invalidate clears it.
	 */
	public Dimension getMinimumSize(IFigure container, int wHint, int hHint) {
		if (null == this.minimumSize) {
			this.minimumSize = this.calculateMinimumSize(container, wHint, hHint);
		}
		return minimumSize;
	}

	/**
	 * Sums the stacking-axis extent plus offset of constrained children, takes the largest
	 * cross-axis extent plus offset, then adds spacing, padding and insets. Example for a row:
	 * children 40x20 and 60x30 with zero offsets, spacing 10, padding 10 on each side and zero
	 * insets give width 40 + 60 + 10 + 20 = 130 and height 30 + 20 = 50.
	 */
	public Dimension calculateMinimumSize(IFigure container, int wHint, int hHint) {
		List children = container.getChildren();
		Iterator iterator = children.iterator();

		Dimension calculatedMinimum = new Dimension(0, 0);

		Object object = null;
		Dimension d = null;
		int max = 0;
		if (this.isHorizontal()) {

			while (iterator.hasNext()) {
				object = iterator.next();
				if (!(object instanceof IFigure)) {
					continue;
				}
				IFigure child = (IFigure) object;
				object = this.getConstraint(child);
				if (object instanceof OrderedLayoutConstraint) {
					calculatedMinimum.width += ((OrderedLayoutConstraint) object)
							.getSize().width
							+ ((OrderedLayoutConstraint) object).getOffset().width;
					max = ((OrderedLayoutConstraint) object).getSize().height
							+ ((OrderedLayoutConstraint) object).getOffset().height;
					if (calculatedMinimum.height < max) {
						calculatedMinimum.height = max;
					}
				}
			}
			if (children.size() > 0) {
				// Spacing counts every child, including children without a constraint, the same
				// way layout counts gaps.
				calculatedMinimum.width += spacing * (children.size() - 1);
			}
		} else {
			while (iterator.hasNext()) {
				object = iterator.next();
				if (!(object instanceof IFigure)) {
					continue;
				}
				IFigure child = (IFigure) object;
				object = this.getConstraint(child);
				if (object instanceof OrderedLayoutConstraint) {
					calculatedMinimum.height += ((OrderedLayoutConstraint) object)
							.getSize().height
							+ ((OrderedLayoutConstraint) object).getOffset().height;
					max = ((OrderedLayoutConstraint) object).getSize().width
							+ ((OrderedLayoutConstraint) object).getOffset().width;
					if (calculatedMinimum.width < max) {
						calculatedMinimum.width = max;
					}
				}
			}
			if (children.size() > 0) {
				calculatedMinimum.height += spacing * (children.size() - 1);
			}
		}
		Insets insets = container.getInsets();
		calculatedMinimum.width = calculatedMinimum.width + (leftPadding
				+ rightPadding + insets.getWidth());
		calculatedMinimum.height = calculatedMinimum.height + (topPadding
				+ bottomPadding + insets.getHeight());

		// union keeps the larger width and the larger height, so a border that needs more room
		// than the children sets the minimum.
		return calculatedMinimum.union(getBorderPreferredSize(container));
	}



	/**
	 * Also drops the cached minimum so getMinimumSize recalculates.
	 */
	public void invalidate() {
		super.invalidate();
		this.minimumSize = null;
	}

	/**
	 * Called by a nested container's layout. The source figure and its constraint are not used;
	 * the nested container, given here as parent, gets its constraint here reset from its current
	 * preferred size. Through setConstraint, this may notify this layout's own listeners in turn.
	 */
	public void constraintChanged(IFigure source, OrderedLayoutConstraint sizeConstraint, IFigure parent) {
		if(null != parent){
			this.setConstraint(parent, parent.getPreferredSize().getCopy());
		}
	}

	public IFigure getFigure() {
		return containerFigure;
	}

	/**
	 * Must be set before getLocationInfo is called, since that method reads its container only
	 * from here.
	 */
	public void setFigure(IFigure figure) {
		this.containerFigure = figure;
	}

	/**
	 * A negative component means keep that axis, and both negative does nothing. When the
	 * container's parent layout holds a Rectangle or OrderedLayoutConstraint for it, a resized
	 * copy goes back through that layout's setConstraint. Otherwise the container's bounds are set
	 * directly.
	 */
	protected void setParentSizeConstraint(Dimension size, IFigure source) {
		
		IFigure target = source;
		if (null == target) {
			target = this.getFigure();
		}
		
		if (null == target){
			// no figure present...likely not associated with a container manager...
			return;
		}
		
		if (null == size) {
			return;
		}

		if ((size.height < 0) && (size.width < 0)) {
			return;
		}

		IFigure parent = target.getParent();
		LayoutManager layout = null;
		if (null != parent) {
			// maybe our container is nested in another container
			layout = parent.getLayoutManager();
			// A parent without a layout gives a null constraint, so control falls through to
			// setting bounds directly.
			Object oldConstraint = (null == layout) ? null : layout.getConstraint(source);
			if (oldConstraint instanceof Rectangle) {
				Dimension d = ((Rectangle) oldConstraint).getCopy()
						.getSize();
				int x = d.width;
				int y = d.height;
				// && binds tighter than ||, so this is true when a requested axis differs.
				// Example: old 100x50 and size (-1, 80) differ in height, giving 100x80.
				if (x != size.width && size.width >= 0 || y != size.height
						&& size.height >= 0) {
					if (size.height >= 0) {
						y = size.height;
					}
					if (size.width >= 0) {
						x = size.width;
					}
					Rectangle r = ((Rectangle) oldConstraint).getCopy();
					r.setSize(x, y);
					layout.setConstraint(source, r); // IFigure,Rectangle
				}
				// Returns even when nothing differs, so the bounds are not touched when the parent
				// layout owns the constraint.
				return;
			} else if (oldConstraint instanceof OrderedLayoutConstraint) {
				Dimension d = ((OrderedLayoutConstraint) oldConstraint)
						.getCopy().getSize();
				int x = d.width;
				int y = d.height;
				if (x != size.width && size.width >= 0 || y != size.height
						&& size.height >= 0) {
					if (size.height >= 0) {
						y = size.height;
					}
					if (size.width >= 0) {
						x = size.width;
					}

					OrderedLayoutConstraint r = ((OrderedLayoutConstraint) oldConstraint)
							.getCopy();
					r.setSize(x, y);
					// Going through the parent's layout means that, when it is a
					// BaseOrderedLayout, it invalidates itself and notifies its own listeners.
					layout.setConstraint(source, r); // IFigure,OrderedLayoutConstraint
				}
				return;
			}
		}
		// no parent, or the parent's constraint is of an unknown type:
		// set the bounds of the figure directly

		Rectangle rect = target.getBounds().getCopy();
		Dimension d = rect.getSize();
		// Same test as above: only a requested axis that differs causes setBounds.
		if ((d.width != size.width && size.width >= 0)
				|| (d.height != size.height && size.height >= 0)) {
			if (size.height >= 0) {
				rect.height = size.height;
			}
			if (size.width >= 0) {
				rect.width = size.width;
			}
			target.setBounds(rect);
		}
	}

	/**
	 * Recomputes child rectangles as layout would and walks them in order. It returns at the first
	 * child whose stacking-axis start lies past the point, giving an unaligned result in the gap
	 * before that child, or at the first child whose span contains the point, giving an aligned
	 * result. Indexes count only constrained children. The location position is 1, 2 or 3 when the
	 * point lies before, within or after that child's cross-axis span.
	 */
	public OrderedLayoutPointInfo getLocationInfo(Point location) {
		// for now, this only works for a container using a single
		// layout...
		IFigure container = this.getFigure();

		OrderedLayoutPointInfo info = new OrderedLayoutPointInfo(location.getCopy(), this);


		List children = container.getChildren();

		Iterator iterator = children.iterator();

		Point clientAreaOrigin = this.getOrigin(container);

		// positions are relative, the rectangles are translated by the origin
		int nextX = 0;
		int nextY = 0;
		int spacing = this.getSpacing();

		int entireSpacing = 0;
		if (children.size() > 0) {
			entireSpacing = spacing * (children.size() - 1);
		}

		// current orders of figure placement in the layout 
		nextX = nextX + this.leftPadding;
		nextY = nextY + this.topPadding;

		int spacingFromFreeConstraint = 0;
		int index = 0;
		IFigure child = null;
		Object object = null;
		Dimension d = null;
		Dimension offset = null;
		Rectangle rect = null;

		// bounds of the previous child...for shortest distance...
		Rectangle previous = null;
		int maxX = 0;
		int maxY = 0;

		if (this.isHorizontal()) {

			if (this.isMakeChildrenFill() || this.isYSticky()
					|| this.isXSticky() || this.isXFill()) {

				while (iterator.hasNext()) {
					child = (IFigure) iterator.next();
					object = constraints.get(child);
					if (!(object instanceof OrderedLayoutConstraint)) {
						// weird
						continue;
					}
					d = ((OrderedLayoutConstraint) object).getSize()
							.getCopy();
					offset = ((OrderedLayoutConstraint) object).getOffset()
							.getCopy();

					// maxY plays the part of layout's maxSize: the largest height plus height
					// offset.
					if (maxY < d.height + offset.height) {
						maxY = d.height + offset.height;
						maxX = offset.height;
						maxX = d.height;
					}
				}
				iterator = children.iterator();
			}
			
			if (this.isYFill()){
				int height = container.getBounds().getSize().height - (this.bottomPadding + this.topPadding );   
				if (height > maxY) {
					maxY = height;
				}				
			}
			
			while (iterator.hasNext()) {
				child = (IFigure) iterator.next();
				object = constraints.get(child);
				if (!(object instanceof OrderedLayoutConstraint)) {
					// weird
					continue;
				}
				d = ((OrderedLayoutConstraint) object).getSize()
						.getCopy();
				offset = ((OrderedLayoutConstraint) object).getOffset()
						.getCopy();

				if (this.isMakeChildrenFill() || this.isYFill()) {
					if (d.height + offset.height < maxY) {
						d.height += (maxY - (d.height + offset.height));
					}
				}
				nextX += offset.width;
				rect = new Rectangle(nextX, nextY + offset.height, d.width,
						d.height).getTranslated(clientAreaOrigin);

				// The point lies before this child, so it falls in the gap between the previous
				// child and this one; for the first child the before index is -1.
				if (rect.x > location.x) {
					info.setAligned(false);
					info.setChildAfterLocationIndex(index);
					info.setChildOnOrBeforeLocationIndex(index - 1);
					int dist = 0;
					dist = rect.x - location.x;

					// Compares the point's distance from the previous child's left edge with its
					// distance to this child's left edge. Example: previous at x 10 and this at x
					// 70; a point at 30 gives 20 < 40, so index - 1; a point at 50 gives 40, not
					// less than 20, so index.
					if (index <= 0) {
						info.setClosestChild(0);
					} else if (location.x - previous.x < dist) {
						info.setClosestChild(index - 1);
					} else {
						info.setClosestChild(index);
					}

					if (location.y < rect.y) {
						info.setLocationPosition(1);
					} else if (location.y > rect.y + rect.height) {
						info.setLocationPosition(3);
					} else {
						info.setLocationPosition(2);
					}
					return info;
				}
				// The point lies within this child's horizontal span, so the child itself is
				// closest.
				if (rect.x <= location.x
						&& (rect.x + rect.width) >= location.x) {
					info.setAligned(true);
					info.setChildAfterLocationIndex(index + 1);
					info.setChildOnOrBeforeLocationIndex(index);
					info.setClosestChild(index);
					if (location.y < rect.y) {
						info.setLocationPosition(1);
					} else if (location.y > rect.y + rect.height) {
						info.setLocationPosition(3);
					} else {
						info.setLocationPosition(2);
					}
					return info;
				}
				nextX += (spacing + d.width);
				index++;
				previous = rect;
			}
			// not previously matched, was before end
			return info;
		}

		// Column case: the same search with the axes swapped, where maxY holds the largest width
		// plus width offset.
		if (this.isMakeChildrenFill() || this.isXSticky()
				|| this.isYSticky() || this.isYFill()) {

			while (iterator.hasNext()) {
				child = (IFigure) iterator.next();
				object = constraints.get(child);
				if (!(object instanceof OrderedLayoutConstraint)) {
					// weird
					continue;
				}
				d = ((OrderedLayoutConstraint) object).getSize()
						.getCopy();
				offset = ((OrderedLayoutConstraint) object).getOffset()
						.getCopy();

				if (maxY < d.width + offset.width) {
					maxY = d.width + offset.width;
					maxX = offset.width;
					maxX = d.width;
				}
			}
			iterator = children.iterator();
		}
				
		

		if (this.isXFill()){
			int width = container.getBounds().getSize().width - (this.leftPadding + this.rightPadding );   
			if (width > maxY) {
				maxY = width;
			}				
		}		
		while (iterator.hasNext()) {
			child = (IFigure) iterator.next();
			object = constraints.get(child);
			if (!(object instanceof OrderedLayoutConstraint)) {
				// weird
				continue;
			}
			d = ((OrderedLayoutConstraint) object).getSize().getCopy();
			offset = ((OrderedLayoutConstraint) object).getOffset()
					.getCopy();
			if (this.isMakeChildrenFill() || this.isXFill()) {
				if (d.width + offset.width < maxY) {
					d.width += (maxY - (d.width + offset.width));
				}
			}
			nextY += offset.height;
			rect = new Rectangle(nextX + offset.width, nextY, d.width,
					d.height).getTranslated(clientAreaOrigin);

			// The point lies above this child, in the gap before it.
			if (rect.y > location.y) {
				// in middle?
				info.setAligned(false);
				info.setChildAfterLocationIndex(index);
				info.setChildOnOrBeforeLocationIndex(index - 1);
				int dist = 0;
				dist = rect.y - location.y;

				// Picks the nearer child by distance from the previous child's top edge versus
				// distance to this child's top edge.
				if (index <= 0) {
					info.setClosestChild(0);
				} else if (location.y - previous.y < dist) {
					info.setClosestChild(index - 1);
				} else {
					info.setClosestChild(index);
				}

				if (location.x < rect.x) {
					info.setLocationPosition(1);
				} else if (location.x > rect.x + rect.width) {
					info.setLocationPosition(3);
				} else {
					info.setLocationPosition(2);
				}
				return info;
			}
			// The point lies within this child's vertical span.
			if ((rect.y <= location.y)
					&& ((rect.y + rect.height) >= location.y)) {
				info.setAligned(true);
				info.setChildAfterLocationIndex(index + 1);
				info.setChildOnOrBeforeLocationIndex(index);
				info.setClosestChild(index);
				if (location.x < rect.x) {
					info.setLocationPosition(1);
				} else if (location.x > rect.x + rect.width) {
					info.setLocationPosition(3);
				} else {
					info.setLocationPosition(2);
				}
				return info;
			}
			nextY += (spacing + d.height);
			index++;
			previous = rect;
		}
		// The point lies past every child, or there are no constrained children; info is returned
		// as constructed.
		return info;

	}
	
	public int getXBehavior() {
		return this.xBehavior;
	}
	/**
	 * Returns false and keeps the old behavior for values other than the three BEHAVIOR constants.
	 */
	public boolean setXBehavior(int behavior){
		switch(behavior){
			case BEHAVIOR_NORMAL: 
				   this.xBehavior = behavior;
				   break;
			case BEHAVIOR_STICKY:
				   this.xBehavior = behavior;
				   break;
			case BEHAVIOR_FILL:
				   this.xBehavior = behavior;
				   break;
			default: 
				   return false;
		}
		return true;
	}

	public int getYBehavior() {
		return this.yBehavior;
	}
	
	public boolean setYBehavior(int behavior){
		switch(behavior){
			case BEHAVIOR_NORMAL: 
				   this.yBehavior = behavior;
				   break;
			case BEHAVIOR_STICKY:
				   this.yBehavior = behavior;
				   break;
			case BEHAVIOR_FILL:
				   this.yBehavior = behavior;
				   break;
			default: 
				   return false;
		}
		return true;
	}
	
	/**
	 * One field per axis, so sticky and fill exclude each other on the same axis.
	 */
	public boolean isXSticky() {
		return this.xBehavior == BEHAVIOR_STICKY;
	}
	public boolean isYSticky() {
		return this.yBehavior == BEHAVIOR_STICKY;
	}
	public boolean isXFill() {
		return this.xBehavior == BEHAVIOR_FILL;
	}
	public boolean isYFill() {
		return this.yBehavior == BEHAVIOR_FILL;
	}
	
	public boolean isMakeChildrenFill() {
		return this.makeChildrenFill;
	}

	public void setMakeChildrenFill(boolean makeChildrenFill) {
		this.makeChildrenFill = makeChildrenFill;
	}

}
