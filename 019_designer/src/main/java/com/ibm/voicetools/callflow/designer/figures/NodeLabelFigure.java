package com.ibm.voicetools.callflow.designer.figures;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;

public class NodeLabelFigure extends Label {
	/**
	 * Maps terminal names to anchors. The lists below hold the same anchors split by direction for
	 * the nearest-anchor searches.
	 */
	protected Hashtable connectionAnchors = new Hashtable(7);
	protected Vector inputConnectionAnchors = new Vector(2, 2);
	protected Vector outputConnectionAnchors = new Vector(2, 2);

	/**
	 * Returns the anchor registered for the given terminal.
	 */
	public ConnectionAnchor getConnectionAnchor(String terminal) {
		return (ConnectionAnchor) connectionAnchors.get(terminal);
	}

	public String getConnectionAnchorName(ConnectionAnchor conn) {
		// Linear search by equals. If one anchor is stored under two names, the one returned
		// depends on the hash table's order. Returns null if the anchor is not registered.
		Enumeration enumeration = connectionAnchors.keys();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			if (connectionAnchors.get(name).equals(conn))
				return name;
		}
		return null;
	}

	/**
	 * Returns the source ConnectionAnchor closest to <code>p</code>.
	 * @param p Point a connection should be connected to
	 * @return ConnectionAnchor closest to <code>p</code>.
	 */
	public ConnectionAnchor getSourceConnectionAnchorAt(Point p) {

		long distance;
		long minDistance = Long.MAX_VALUE;
		ConnectionAnchor closest = null;

		for (Enumeration anchors = getSourceConnectionAnchors().elements(); anchors.hasMoreElements();) {
			ConnectionAnchor anchor = (ConnectionAnchor) anchors.nextElement();
			// Squared distance, which ranks anchors the same as real distance without a square
			// root.
			distance = p.getDistance2(anchor.getLocation(null));
			// Strict less-than, so on a tie the anchor earlier in the list wins. An empty list
			// returns null.
			if (distance < minDistance) {
				minDistance = distance;
				closest = anchor;
			}
		}
		return closest;
	}

	public Vector getSourceConnectionAnchors() {
		return outputConnectionAnchors;
	}

	public int getSourceConnectionAnchorsSize() {
		return outputConnectionAnchors.size();
	}

	/**
	 * Returns the target ConnectionAnchor closest to <code>p</code>.
	 * @param p Point a connection should be connected to
	 * @return ConnectionAnchor closest to <code>p</code>.
	 */
	public ConnectionAnchor getTargetConnectionAnchorAt(Point p) {

		long distance;
		long minDistance = Long.MAX_VALUE;
		ConnectionAnchor closest = null;

		for (Enumeration anchors = getTargetConnectionAnchors().elements(); anchors.hasMoreElements();) {
			ConnectionAnchor anchor = (ConnectionAnchor) anchors.nextElement();
			distance = p.getDistance2(anchor.getLocation(null));
			if (distance < minDistance) {
				minDistance = distance;
				closest = anchor;
			}
		}
		return closest;
	}

	public Vector getTargetConnectionAnchors() {
		return inputConnectionAnchors;
	}

	/**
	 * Returns the source or target ConnectionAnchor closest to <code>p</code>.
	 * @param p Point a connection should be anchored to
	 * @return ConnectionAnchor closest to <code>p</code>.
	 */
	public ConnectionAnchor connectionAnchorAt(Point p) {
		long distance;
		long minDistance = Long.MAX_VALUE;
		ConnectionAnchor closest = null;

		for (Enumeration anchors = getSourceConnectionAnchors().elements(); anchors.hasMoreElements();) {
			ConnectionAnchor anchor = (ConnectionAnchor) anchors.nextElement();
			distance = p.getDistance2(anchor.getLocation(null));
			if (distance < minDistance) {
				minDistance = distance;
				closest = anchor;
			}
		}

		// Source anchors are checked first, so a target anchor replaces the result only when
		// strictly closer.
		for (Enumeration anchors = getTargetConnectionAnchors().elements(); anchors.hasMoreElements();) {
			ConnectionAnchor anchor = (ConnectionAnchor) anchors.nextElement();
			distance = p.getDistance2(anchor.getLocation(null));
			if (distance < minDistance) {
				minDistance = distance;
				closest = anchor;
			}
		}
		return closest;
	}

}
