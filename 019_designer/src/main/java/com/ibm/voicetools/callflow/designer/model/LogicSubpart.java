package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A part of a call flow diagram: it has an id, a location and a size, and the wires that leave it
 * (outputs) and reach it (inputs). Each wire names the terminal it uses at either end.
 */
public abstract class LogicSubpart extends LogicElement {

	static final long serialVersionUID = 1L;

	public static String ID_SIZE = "size"; //$NON-NLS-1$
	public static String ID_LOCATION = "location"; //$NON-NLS-1$
	public static String ID_LABEL_CONTENTS = "labelContents"; //$NON-NLS-1$

	protected static IPropertyDescriptor[] descriptors = new IPropertyDescriptor[] {
		new PropertyDescriptor(ID_SIZE, CallFlowResourceHandler.getString("Properties.Size")), //$NON-NLS-1$
		new PropertyDescriptor(ID_LOCATION, CallFlowResourceHandler.getString("Properties.Location")), //$NON-NLS-1$
		new PropertyDescriptor(ID_OBJECT, CallFlowResourceHandler.getString("Properties.Object")) //$NON-NLS-1$
	};

	private String id;
	protected Point location = new Point(0, 0);
	protected Dimension size = new Dimension(-1, -1);
	/** Wires that end at this part. */
	protected Vector inputs = new Vector(2);
	/** Wires that start at this part. */
	protected Vector outputs = new Vector(2);

	public LogicSubpart() {
		id = getNewID();
	}

	/** Returns the id a new part of this kind gets. */
	public abstract String getNewID();

	public String getID() {
		return id;
	}

	public Image getIconImage() {
		return null;
	}

	/** The icon the outline shows for this part. */
	public Image getIcon() {
		return getIconImage();
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point p) {
		if (location.equals(p))
			return;
		location = p;
		firePropertyChange(ID_LOCATION, null, p);
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension d) {
		if (size.equals(d))
			return;
		size = d;
		firePropertyChange(ID_SIZE, null, size);
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	public Object getPropertyValue(Object propName) {
		if (ID_SIZE.equals(propName))
			return new DimensionPropertySource(getSize());
		if (ID_LOCATION.equals(propName))
			return getLocation().x + ", " + getLocation().y; //$NON-NLS-1$
		return super.getPropertyValue(propName);
	}

	public void setPropertyValue(Object id, Object value) {
		if (ID_SIZE.equals(id) && value instanceof DimensionPropertySource)
			setSize(((DimensionPropertySource) value).getValue());
		else
			super.setPropertyValue(id, value);
	}

	/** The value this part gives its outputs; a plain part gives none. */
	public boolean getResult() {
		return false;
	}

	public void connectInput(Wire w) {
		inputs.add(w);
		update();
		fireStructureChange(INPUTS, w);
	}

	public void connectOutput(Wire w) {
		outputs.add(w);
		update();
		fireStructureChange(OUTPUTS, w);
	}

	public void disconnectInput(Wire w) {
		inputs.remove(w);
		update();
		fireStructureChange(INPUTS, w);
	}

	public void disconnectOutput(Wire w) {
		outputs.remove(w);
		update();
		fireStructureChange(OUTPUTS, w);
	}

	/** The wires that start at this part. */
	public List getSourceConnections() {
		return new Vector(outputs);
	}

	public int getSourceConnectionsSize() {
		return outputs.size();
	}

	/** The wires that end at this part. */
	public List getTargetConnections() {
		return new Vector(inputs);
	}

	/** The value carried by the wire that reaches the given terminal (false without one). */
	public Object getInput(String terminal) {
		for (Iterator it = inputs.iterator(); it.hasNext();) {
			Wire w = (Wire) it.next();
			if (terminal.equals(w.getTargetTerminal()))
				return Boolean.valueOf(w.getValue());
		}
		return Boolean.FALSE;
	}

	/** Puts a value on every wire that leaves the given terminal. */
	public void setOutput(String terminal, Object value) {
		for (Iterator it = outputs.iterator(); it.hasNext();) {
			Wire w = (Wire) it.next();
			if (terminal.equals(w.getSourceTerminal()))
				w.setValue(Boolean.TRUE.equals(value));
		}
	}
}
