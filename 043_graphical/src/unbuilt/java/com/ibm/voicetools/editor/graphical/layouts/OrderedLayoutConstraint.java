package com.ibm.voicetools.editor.graphical.layouts;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * This is a constraint object used to specify the size
 * and offset of a figure.
 */
public class OrderedLayoutConstraint {
	
	/**
	 * Every constructor sets both fields to non-null values.
	 */
	protected Dimension offset;
	protected Dimension size;

		
	public OrderedLayoutConstraint() {
		size = new Dimension(0,0);
		offset = new Dimension(0,0);
	}
	
	/**
	 * Copies, so the two constraints share no Dimension. If the other constraint has a null size,
	 * the copy gets a zero size and offset.
	 */
	public OrderedLayoutConstraint(OrderedLayoutConstraint other) {
		if (null != other.getSize())
		{
			size = other.getSize().getCopy();
			offset = other.getOffset().getCopy();
		}
		else
		{
			size = new Dimension(0,0);
			offset = new Dimension(0,0);
		}
	}
	
	public OrderedLayoutConstraint(Rectangle rect) {
		// Only the rectangle's size is kept. Its location is dropped and the offset starts at
		// zero.
		size = rect.getSize();
		offset = new Dimension(0,0);
	}
	
	public OrderedLayoutConstraint(Dimension dim) {
		size = dim.getCopy();
		offset = new Dimension(0,0);
	}	
	
	/**
	 * @return A copy of this Object with copied size and offset.
	 */
	public OrderedLayoutConstraint getCopy() {
		return new OrderedLayoutConstraint(this);
	}
	
	/**
	 * @return the size
	 */
	public Dimension getSize() {
		return size;
	}
	/**
	 * @param newSize the size to set.
	 */
	public void setSize(Dimension newSize) {
		// Stores the given reference, so later changes by the caller show up here.
		size = newSize;
	}

	public void setSize(int width, int height) {
		if (null == size)
		{
			size = new Dimension();
		}
		// Edits the existing Dimension in place, which also changes any object passed earlier to
		// setSize(Dimension).
		size.height  = height;
		size.width   = width;
	}


	
	/**
	 * @return the offset
	 */
	public Dimension getOffset() {
		return offset;
	}
	/**
	 * @param offset the offset to set
	 */
	public void setOffset(Dimension offset) {
		this.offset = offset;
	}
	
	public void setOffset(int width, int height) {
		if (null == offset)
		{
			offset = new Dimension();
		}
		offset.height  = height;
		offset.width   = width;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (!(o instanceof OrderedLayoutConstraint))
			return false;
		// Two constraints are equal when both their size and offset are equal.
		return size.equals(((OrderedLayoutConstraint)o).getSize()) && offset.equals(((OrderedLayoutConstraint)o).getOffset());
	}	

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return 31 * size.hashCode() + offset.hashCode();
	}

}
