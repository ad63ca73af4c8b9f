package com.ibm.voicetools.editor.graphical.anchors;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A connection anchor on one side of the reference figure. The anchor point is the 
 * middle of the chosen side, determined by <code>getLocation()</code>.
 */
public class OneSideAnchor extends AbstractConnectionAnchor {

	/**
	 * Constant value indicating the top side of the figure
	 */
	public final static int SIDE_TOP = 0;
	/**
	 * Constant value indicating the bottom side of the figure
	 */	
	public final static int SIDE_BOTTOM = 1;
	/**
	 * Constant value indicating the left side of the figure
	 */	
	public final static int SIDE_LEFT = 2;
	/**
	 * Constant value indicating the right side of the figure
	 */		
	public final static int SIDE_RIGHT = 3;
	/**
	 * Defaults to the right side, so an anchor built without an orientation attaches to the right
	 * edge.
	 */
	protected int side = SIDE_RIGHT;
	
	public OneSideAnchor() {
		super();
	}

	public OneSideAnchor(IFigure owner) {
		super(owner);
	}

	/**
	 * An orientation outside the SIDE_ constants leaves the anchor on the right side.
	 */
	public OneSideAnchor(IFigure owner, int orientation) {
		this(owner);
		setSide(orientation);
	}

	/** 
	 * @see org.eclipse.draw2d.ConnectionAnchor#getLocation(Point)
	 */
	public Point getLocation(Point reference) {
		// Works on a copy so the owner's bounds stay unchanged. Example with no scaling: bounds
		// (10, 20, 100, 40) become (9, 19, 101, 41), so cx = 59.5, cy = 39.5 and the top anchor is
		// (59, 19).
		Rectangle r = getBox().getCopy();		//Need to work with absolute coordinates
		r.translate(-1, -1);
		r.resize(1, 1);
		getOwner().translateToAbsolute(r);
		float cx = r.x + 0.5f * r.width;
		float cy = r.y + 0.5f * r.height;
		// An empty box, or a reference sitting exactly on the centre, gets the centre point
		// instead of a side.
		if (r.isEmpty() || (reference.x == (int)cx && reference.y == (int)cy))
			return new Point((int)cx, (int)cy);
		switch (getSide()) {
			case SIDE_TOP: return new Point(cx, r.y);
			case SIDE_BOTTOM: return new Point(cx, r.y + r.height);
			case SIDE_LEFT: return new Point(r.x, cy);
			// Also covers SIDE_RIGHT; setSide never stores any other value.
			default: return new Point(r.x + r.width, cy);
		}
	}
	
	/**
	 * Returns the side the connection is anchored on.
	 * @return One of the SIDE_ constants
	 */
	public int getSide() {
		return side;
	}
	
	/**
	 * Sets the side the connection will be anchored on. Values other than the
	 * SIDE_ constants fall back to {@link #SIDE_RIGHT}.
	 * @param orientation The side constant
	 */
	public void setSide(int orientation) {
		// Only a valid value notifies listeners through fireAnchorMoved; the fallback to
		// SIDE_RIGHT fires nothing.
		if (orientation == SIDE_TOP 
			|| orientation == SIDE_BOTTOM
			|| orientation == SIDE_LEFT
			|| orientation == SIDE_RIGHT) {
			 side = orientation;
			 fireAnchorMoved();
		} else
			side = SIDE_RIGHT;
	}
	
	protected Rectangle getBox() {
		return getOwner().getBounds();
	}		
}
