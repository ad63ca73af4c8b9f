package com.ibm.voicetools.grammar.graphical.layouts;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * This constraint is used by the OrderedLayout utility class to hold tentative
 * size information for the figure and to provide a planned location of the
 * figure.
 * 
 */
public class OrderedLayoutConstraint {
    protected Dimension offset;

    protected Dimension size;

    /**
     * Creates a layout constraint with default size of 0,0 and offset of 0,0.
     */
    public OrderedLayoutConstraint() {
        size = new Dimension(0, 0);
        offset = new Dimension(0, 0);
    }

    /**
     * Creates a new layout constraint with size and offset from the incoming
     * constraint.
     */
    public OrderedLayoutConstraint(OrderedLayoutConstraint aConstraint) {
        // A null size makes both size and offset zero. Otherwise both are copied, so later changes
        // to the source do not reach the new constraint.
        if (aConstraint.getSize() != null) {
            this.size = aConstraint.getSize().getCopy();
            this.offset = aConstraint.getOffset().getCopy();
        } else {
            this.size = new Dimension(0, 0);
            this.offset = new Dimension(0, 0);
        }
    }

    /**
     * Creates a new layout constraint with size from the rectangle and offset
     * at 0,0
     * 
     */
    public OrderedLayoutConstraint(Rectangle rect) {
        this.size = rect.getSize();
        this.offset = new Dimension(0, 0);
    }

    /**
     * Creates a new layout constraint with size from the given dimension and
     * offset at 0,0
     */
    public OrderedLayoutConstraint(Dimension d) {
        this.size = d.getCopy();
        this.offset = new Dimension(0, 0);
    }

    /**
     * Answers a new copy of self
     */
    public OrderedLayoutConstraint getCopy() {
        // The copy's size and offset are copies of this constraint's, not shared.
        return new OrderedLayoutConstraint(this);
    }

    /**
     * Gets the size.
     */
    public Dimension getSize() {
        return size;
    }

    /**
     * Sets the size with the given dimension.
     */
    public void setSize(Dimension d) {
        // Stores the given dimension itself; later changes the caller makes to it show up here.
        this.size = d;
    }

    /**
     * Sets the size.
     * 
     */
    public void setSize(int width, int height) {
        // Changes the existing dimension in place, so anyone holding it from getSize or
        // setSize(Dimension) sees the change.
        if (size == null) {
            size = new Dimension();
        }
        size.height = height;
        size.width = width;
    }

    /**
     * Gets the offset. WARNING: This is a modifiable internal field(can use
     * setOffset() for this instead)
     */
    public Dimension getOffset() {
        return offset;
    }

    /**
     * Sets the offset.
     * 
     */
    public void setOffset(Dimension offset) {
        // Stores the given dimension itself, not a copy.
        this.offset = offset;
    }

    /**
     * Sets the offset.
     */
    public void setOffset(int width, int height) {
        // Changes the existing offset in place, as setSize(int, int) does for size.
        if (offset == null) {
            offset = new Dimension();
        }
        offset.height = height;
        offset.width = width;
    }

    /**
     * Two constraints are equal when both their sizes and their offsets are
     * equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof OrderedLayoutConstraint))
            return false;

        // Compared by the values of size and offset, not by identity.
        if (!this.size.equals(((OrderedLayoutConstraint) o)
                .getSize())
                || !this.offset.equals(((OrderedLayoutConstraint) o)
                        .getOffset())) {
            return false;
        }
        return true;
    }
}
