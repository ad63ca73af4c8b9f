/*
 * Container node that also has a position, a size and connector lists. Location and size live as
 * properties in the inherited properties manager under P_LOCATION and P_SIZE. The first setter
 * call registers each property with a localized label and the container default, (0,0) or 700x100;
 * later calls update it with notification. Absolute positions add up the locations of drawable
 * ancestors, and the translate methods shift Translatable geometry between local and absolute or
 * parent coordinates.
 */
package com.ibm.voicetools.editor.graphical.model;

import com.ibm.voicetools.editor.graphical.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Translatable;

public abstract class DynamicDrawableContainer
	extends DynamicContainer
	implements IDynamicDrawableContainer {

	protected List sourceConnections = null;
	protected List targetConnections = null;

	/**
	 * Recurses up through drawable parents: a parent at absolute (10,20) plus a local location of
	 * (5,5) gives (15,25). A parent that is not IDynamicDrawable ends the chain, and the local
	 * location is returned.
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
		return DEFAULT_CONTAINER_LOCATION;
	}

	public Dimension getDefaultSize() {
		return DEFAULT_CONTAINER_SIZE;
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.IDynamicDrawable#setLocation(int, int)
	 */
	public void setLocation(int x, int y) {
		Point value = internalGetLocation();
		Point nLoc = new Point(x, y);
		// No stored Point means the property is not registered yet, so it is added with its
		// default and label instead of being set.
		if (value == null) {
			addProperty(P_LOCATION, nLoc, getDefaultLocation(), Messages.getString("DynamicDrawableContainer.PropertyLabel.Location")); //$NON-NLS-1$
		}
		else {
			setPropertyValue(P_LOCATION, nLoc, true);
		}
	}

	public void setLocation(Point location) {
		Point value = internalGetLocation();
		if (value == null) {
			addProperty(P_LOCATION, location, getDefaultLocation(), Messages.getString("DynamicDrawableContainer.PropertyLabel.Location")); //$NON-NLS-1$
		}
		else {
			setPropertyValue(P_LOCATION, location, true);
		}
	}

	/**
	 * Returns null until a location has been set, since internalGetLocation yields null for a
	 * missing or non-Point value.
	 */
	public Point getLocation() {
		Point result = internalGetLocation();
		return result;
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.IDynamicDrawable#setSize(int, int)
	 */
	public void setSize(int width, int height) {
		Dimension value = internalGetSize();
		Dimension nSize = new Dimension(width, height);
		if (value == null) {
			addProperty(P_SIZE, nSize, getDefaultSize(), Messages.getString("DynamicDrawableContainer.PropertyLabel.Size")); //$NON-NLS-1$
		}
		else {
			setPropertyValue(P_SIZE, nSize, true);
		}
	}

	public void setSize(Dimension size) {
		Dimension value = internalGetSize();
		if (value == null) {
			addProperty(P_SIZE, size, getDefaultSize(), Messages.getString("DynamicDrawableContainer.PropertyLabel.Size")); //$NON-NLS-1$
		}
		else {
			setPropertyValue(P_SIZE, size, true);
		}
	}

	public Dimension getSize() {
		Dimension result = internalGetSize();
		return result;
	}

	/**
	 * Subtracts the absolute location, so a point at (15,25) in a container at absolute (10,20)
	 * becomes (5,5).
	 */
	public void translateAbsoluteToRelative(Translatable t) {
		Point loc = getAbsoluteLocation();
		t.performTranslate(-loc.x, -loc.y);
	}

	/**
	 * Uses only this node's own location, undoing one level of nesting rather than the whole
	 * ancestor chain.
	 */
	public void translateFromParent(Translatable t) {
		Point loc = getLocation();
		t.performTranslate(-loc.x, -loc.y);
	}

	public void translateRelativeToAbsolute(Translatable t) {
		Point loc = getAbsoluteLocation();
		t.performTranslate(loc.x, loc.y);
	}

	public void translateToParent(Translatable t) {
		Point loc = getLocation();
		t.performTranslate(loc.x, loc.y);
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
	 * A null connection is ignored; the added connection is sent as the event's new value.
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
	 * The list is created on first use, so callers always get a non-null list they can change
	 * directly without any event firing.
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
	 * Does nothing for null or before any list was created. Otherwise the event fires with the
	 * connection as old value, even when it was not in the list.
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
