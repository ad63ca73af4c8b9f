package com.ibm.voicetools.callflow.designer.model;

import java.io.Serializable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * A bendpoint of a wire, kept as its offsets from the wire's two ends (the form draw2d's
 * RelativeBendpoint takes), with its weight along the wire.
 */
public class WireBendpoint implements Serializable {

	static final long serialVersionUID = 1L;

	private float weight = 0.5f;
	private Dimension d1, d2;

	public Dimension getFirstRelativeDimension() {
		return d1;
	}

	public Dimension getSecondRelativeDimension() {
		return d2;
	}

	public void setRelativeDimensions(Dimension dim1, Dimension dim2) {
		d1 = dim1;
		d2 = dim2;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float w) {
		weight = w;
	}

	/** The point between the given ends that these offsets and this weight describe. */
	public Point getLocation(Point a, Point b) {
		float w = getWeight();
		return new Point((int) ((a.x + d1.width) * (1f - w) + w * (b.x + d2.width)),
			(int) ((a.y + d1.height) * (1f - w) + w * (b.y + d2.height)));
	}
}
