/*
 * Leaf drawable node with a position, a size and lists of source and target connectors. Location
 * and size are stored as properties in the inherited properties manager. The first setter call
 * registers each property with a localized label and a copy of the element default, (0,0) or
 * 50x10; later calls update it and notify listeners. Absolute location adds up the locations of
 * drawable ancestors.
 */
package com.ibm.voicetools.editor.graphical.model;

import com.ibm.voicetools.editor.graphical.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public abstract class DynamicElement
	extends DynamicModel
	implements IDynamicElement {

	protected List sourceConnections = null;
	protected List targetConnections = null;

	/**
	 * Adds the parent's absolute location to this element's own, so (10,20) plus (5,5) gives
	 * (15,25). Without a drawable parent, the local location is also the absolute one.
	 */
	public Point getAbsoluteLocation() {
		if (getParent() instanceof IDynamicDrawable) {
			Point parentLoc = ((IDynamicDrawable) getParent()).getAbsoluteLocation();
			return new Point(
				parentLoc.x + getLocation().x,
				parentLoc.y + getLocation().y);
		}
		return getLocation();
	}

	public Point getDefaultLocation() {
		return DEFAULT_LOCATION;
	}

	public Dimension getDefaultSize() {
		return DEFAULT_SIZE;
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.IDynamicElement#setLocation(int, int)
	 */
	public void setLocation(int x, int y) {
		Point value = internalGetLocation();
		Point nLoc = new Point(x, y);
		if (value == null) {
			// The default is copied so the stored default is not the shared DEFAULT_LOCATION
			// instance, whose change would otherwise reach every element.
			addProperty(P_LOCATION, nLoc, getDefaultLocation().getCopy(), Messages.getString("DynamicElement.PropertyLabel.Location")); //$NON-NLS-1$
		}
		else {
			setPropertyValue(P_LOCATION, nLoc, true);
		}
	}

	public void setLocation(Point location) {
		Point value = internalGetLocation();
		if (value == null) {
			addProperty(P_LOCATION, location, getDefaultLocation().getCopy(), Messages.getString("DynamicElement.PropertyLabel.Location")); //$NON-NLS-1$
		}
		else {
			setPropertyValue(P_LOCATION, location, true);
		}
	}

	/**
	 * Null until a location has been set, or when the stored value is not a Point.
	 */
	public Point getLocation() {
		return internalGetLocation();
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.IDynamicElement#setSize(int, int)
	 */
	public void setSize(int width, int height) {
		Dimension value = internalGetSize();
		Dimension nSize = new Dimension(width, height);
		if (value == null) {
			// Same copy rule as for location, keeping DEFAULT_SIZE untouched.
			addProperty(P_SIZE, nSize, getDefaultSize().getCopy(), Messages.getString("DynamicElement.PropertyLabel.Size")); //$NON-NLS-1$
		}
		else {
			setPropertyValue(P_SIZE, nSize, true);
		}
	}

	public void setSize(Dimension size) {
		Dimension value = internalGetSize();
		if (value == null) {
			addProperty(P_SIZE, size, getDefaultSize().getCopy(), Messages.getString("DynamicElement.PropertyLabel.Size")); //$NON-NLS-1$
		}
		else {
			setPropertyValue(P_SIZE, size, true);
		}
	}

	public Dimension getSize() {
		return internalGetSize();
	}

	private Point internalGetLocation() {
		Object obj = getPropertyValue(P_LOCATION);
		if (obj instanceof Point)
			return (Point) obj;
		return null;
	}

	private Dimension internalGetSize() {
		Object obj = getPropertyValue(P_SIZE);
		if (obj instanceof Dimension)
			return (Dimension) obj;
		return null;
	}

	/**
	 * Null is ignored; the list is created on demand, and the event carries the connection as its
	 * new value.
	 */
	public void addSourceConnection(IDynamicConnector connection) {
		if (connection == null)
			return;
		getModelSourceConnections().add(connection);
		firePropertyChange(P_SOURCE_CONNECTION, null, connection);
	}

	public void addTargetConnection(IDynamicConnector connection) {
		if (connection == null)
			return;
		getModelTargetConnections().add(connection);
		firePropertyChange(P_TARGET_CONNECTION, null, connection);

	}

	/**
	 * Lazily creates the list and returns it, not a copy, so callers can change it directly
	 * without an event.
	 */
	public List getModelSourceConnections() {
		if (sourceConnections == null)
			sourceConnections = new ArrayList();
		return sourceConnections;
	}

	public List getModelTargetConnections() {
		if (targetConnections == null)
			targetConnections = new ArrayList();
		return targetConnections;
	}

	/**
	 * Null connections and lists never created are ignored. Otherwise the event fires with the
	 * connection as old value, whether or not it was present.
	 */
	public void removeSourceConnection(IDynamicConnector connection) {
		if (connection == null)
			return;
		if (sourceConnections == null)
			return;
		getModelSourceConnections().remove(connection);
		firePropertyChange(P_SOURCE_CONNECTION, connection, null);
	}

	public void removeTargetConnection(IDynamicConnector connection) {
		if (connection == null)
			return;
		if (targetConnections == null)
			return;
		getModelTargetConnections().remove(connection);
		firePropertyChange(P_TARGET_CONNECTION, connection, null);
	}

}
