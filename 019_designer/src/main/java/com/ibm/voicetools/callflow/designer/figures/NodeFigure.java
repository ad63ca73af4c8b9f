package com.ibm.voicetools.callflow.designer.figures;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;

/**
 * A node figure with named connection anchors: the terminals that wires leave from (source
 * anchors) and arrive at (target anchors).
 */
public class NodeFigure extends Figure {

	/** Terminal name to anchor. */
	protected Hashtable connectionAnchors = new Hashtable(7);
	protected Vector inputConnectionAnchors = new Vector(2, 2);
	protected Vector outputConnectionAnchors = new Vector(2, 2);

	public ConnectionAnchor getConnectionAnchor(String terminal) {
		return terminal == null ? null : (ConnectionAnchor) connectionAnchors.get(terminal);
	}

	/** The terminal name the anchor is kept under, or null. */
	public String getConnectionAnchorName(ConnectionAnchor c) {
		for (Enumeration e = connectionAnchors.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (connectionAnchors.get(name).equals(c))
				return name;
		}
		return null;
	}

	public Vector getSourceConnectionAnchors() {
		return outputConnectionAnchors;
	}

	public int getSourceConnectionAnchorsSize() {
		return outputConnectionAnchors.size();
	}

	public Vector getTargetConnectionAnchors() {
		return inputConnectionAnchors;
	}

	public ConnectionAnchor getSourceConnectionAnchorAt(Point p) {
		return nearest(getSourceConnectionAnchors(), p);
	}

	public ConnectionAnchor getTargetConnectionAnchorAt(Point p) {
		return nearest(getTargetConnectionAnchors(), p);
	}

	/** The anchor of the list nearest to p (the first of equals), or null for an empty list. */
	protected static ConnectionAnchor nearest(Vector anchors, Point p) {
		ConnectionAnchor best = null;
		long min = Long.MAX_VALUE;
		for (Iterator it = anchors.iterator(); it.hasNext();) {
			ConnectionAnchor a = (ConnectionAnchor) it.next();
			long d = p.getDistance2(a.getLocation(null));
			if (d < min) {
				min = d;
				best = a;
			}
		}
		return best;
	}

	/** Lays out the figure, then tells the connections where its anchors are now. */
	public void validate() {
		boolean wasValid = isValid();
		super.validate();
		if (!wasValid)
			for (Enumeration e = connectionAnchors.elements(); e.hasMoreElements();) {
				Object a = e.nextElement();
				if (a instanceof FixedConnectionAnchor)
					((FixedConnectionAnchor) a).moved();
			}
	}
}
