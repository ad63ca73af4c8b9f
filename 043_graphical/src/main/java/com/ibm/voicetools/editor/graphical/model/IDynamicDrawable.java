/*
 * Contract for a model node drawn at a location with a size and linked by source and target
 * connectors. It also defines the property names and defaults used for these.
 */
package com.ibm.voicetools.editor.graphical.model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public interface IDynamicDrawable extends IDynamicModel {
	public static final String P_SIZE = "size";  //$NON-NLS-1$
	public static final String P_LOCATION = "location";	 //$NON-NLS-1$
	/**
	 * Shared mutable draw2d objects; DynamicElement stores copies of them rather than these
	 * instances.
	 */
	public static final Point DEFAULT_LOCATION = new Point(0, 0);
	public static final Dimension DEFAULT_SIZE = new Dimension(50, 10);

	/**
	 * Event names fired when a connector is added to or removed from the source or target list.
	 */
	public static final String P_SOURCE_CONNECTION = "_source_connection"; //$NON-NLS-1$
	public static final String P_TARGET_CONNECTION = "_target_connection"; //$NON-NLS-1$
	
	public Point getAbsoluteLocation();
	public Point getDefaultLocation();
	public Dimension getDefaultSize();
	
	public void setLocation(int x, int y);
	public void setLocation(Point location);
	public Point getLocation();
	public void setSize(int width, int height);
	public void setSize(Dimension size);
	public Dimension getSize();

	public void addSourceConnection(IDynamicConnector connection);
	public void addTargetConnection(IDynamicConnector connection);
	public java.util.List getModelSourceConnections();
	public java.util.List getModelTargetConnections();
	public void removeSourceConnection(IDynamicConnector connection);
	public void removeTargetConnection(IDynamicConnector connection);
}
