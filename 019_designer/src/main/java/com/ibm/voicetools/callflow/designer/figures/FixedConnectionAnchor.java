package com.ibm.voicetools.callflow.designer.figures;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * An anchor at a fixed place on its figure: offsetH from the left edge (or from the right edge when
 * leftToRight is false) and offsetV from the top edge (or from the bottom edge when topDown is
 * false).
 */
public class FixedConnectionAnchor extends AbstractConnectionAnchor {

	public boolean leftToRight = true;
	public boolean topDown = true;
	public int offsetH;
	public int offsetV;

	public FixedConnectionAnchor(IFigure owner) {
		super(owner);
	}

	public Point getLocation(Point reference) {
		Rectangle r = getOwner().getBounds();
		int x = leftToRight ? r.x + offsetH : r.right() - 1 - offsetH;
		int y = topDown ? r.y + offsetV : r.bottom() - 1 - offsetV;
		Point p = new Point(x, y);
		getOwner().translateToAbsolute(p);
		return p;
	}

	public Point getReferencePoint() {
		return getLocation(null);
	}

	/** Tells the connections that this anchor moved, after its offsets changed. */
	public void moved() {
		fireAnchorMoved();
	}
}
