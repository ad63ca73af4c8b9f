/*
 * Holds a size and an offset as draw2d Dimensions. Two instances are equal when both their sizes
 * and their offsets are equal, and hashCode combines the same two values.
 */
package com.ibm.voicetools.editor.graphical.layouts;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Just a little container for an offset and a size.
 */
public class OrderedLayoutConstraint {
	protected Dimension offset = null;
	protected Dimension size = null;

	public OrderedLayoutConstraint() {
		super();
		size = new Dimension(0, 0);
		offset = new Dimension(0, 0);
	}

	/**
	 * The copy constructor copies both dimensions when the source has a size; otherwise both start
	 * at 0×0.
	 */
	public OrderedLayoutConstraint(OrderedLayoutConstraint anOrderedConstraint) {
		if (anOrderedConstraint.getSize() != null) {
			size = anOrderedConstraint.getSize().getCopy();
			offset = anOrderedConstraint.getOffset().getCopy();
		} else {
			size = new Dimension(0, 0);
			offset = new Dimension(0, 0);
		}
	}

	/**
	 * Only the rectangle's width and height are kept; its location is dropped and the offset
	 * starts at zero.
	 */
	public OrderedLayoutConstraint(Rectangle aRectangle) {
		size = aRectangle.getSize();
		offset = new Dimension(0, 0);
	}

	public OrderedLayoutConstraint(Dimension aDimension) {
		size = aDimension.getCopy();
		offset = new Dimension(0, 0);
	}

	public OrderedLayoutConstraint getCopy() {
		return new OrderedLayoutConstraint(this);
	}

	/**
	 * Returns the size.
	 * @return Dimension
	 */
	public Dimension getSize() {
		return size;
	}

	/**
	 * Sets the size.
	 * @param size The size to set
	 */
	public void setSize(Dimension size) {
		this.size = size;
	}

	/**
	 * This writes into the existing Dimension in place, so anyone holding the object returned by
	 * getSize sees the change. A new Dimension is created only when size is null.
	 */
	public void setSize(int width, int height) {
		if (size== null) size = new Dimension();
		size.height = height;
		size.width= width;
	}

	/**
	 * Returns the offset.
	 * @return Dimension
	 */
	public Dimension getOffset() {
		return offset;
	}

	/**
	 * Sets the offset.
	 * @param dimension The offset to set
	 */
	public void setOffset(Dimension dimension) {
		offset = dimension;
	}

	/**
	 * Like setSize(int, int), this writes into the existing offset in place unless it is null.
	 */
	public void setOffset(int width, int height) {
		if (offset== null) offset = new Dimension();
		offset.height = height;
		offset.width= width;
	}

	public boolean equals(Object anObject) {
		if (!(anObject instanceof OrderedLayoutConstraint )) return false;

		if ((size.equals(((OrderedLayoutConstraint)anObject).getSize()))  
			&& (offset.equals(((OrderedLayoutConstraint)anObject).getOffset())) ) return true;
		return false;
	}

	public int hashCode() {
		int result = (size == null) ? 0 : size.hashCode();
		// Multiplying by 31 keeps a swapped size and offset from hashing alike in most cases; a
		// null field counts as 0.
		return 31 * result + ((offset == null) ? 0 : offset.hashCode());
	}


}
