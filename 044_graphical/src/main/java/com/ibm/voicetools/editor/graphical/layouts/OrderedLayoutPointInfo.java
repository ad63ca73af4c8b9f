package com.ibm.voicetools.editor.graphical.layouts;

import org.eclipse.draw2d.geometry.Point;

/**
 * This is a support class for layout clients of OrderedLayout. When a
 * layout recieves a request to determine location information based on some
 * point, the OrderedLayout is gueried with the location, it fills this
 * OrderedLayoutPointInfo, determines which child is closest, where the point is
 * relative to the child and what index would be appropriate to add a figure.
 */
public class OrderedLayoutPointInfo {
    /**
     * Default until a position is set.
     */
    public static final int POSITION_UNSET = 0;

    /** The location is above the first child in vertical or left to right */
    public static final int POSITION_ABOVE_OR_LEFT = 1;

    /** A gray area on the top line */
    public static final int POSITION_ON_TOP = 2;

    /**
     * The location is below the last child in vertical or right to left
     */
    public static final int POSITION_BELOW_OR_RIGHT = 3;

    /** The location being tracked. */
    protected Point location;

    /**
     * The index of the child figure that is on or just before the current
     * location. Default is -1.
     */
    protected int childOnOrBeforeLocationIndex = -1;

    /**
     * The index of the child figure that is just after the current location.
     * Default is -1.
     */
    protected int childAfterLocationIndex = -1;

    /**
     * The index of the child figure that is closest to the current location.
     * Default is -1.
     */
    protected int closestChildIndex = -1;

    /** Is the location aligned with some space in the OrderedLayout figure? */
    protected boolean isAligned = false;

    /**
     * Where is the location in relation to the children of the layout figure?
     * (above or below, left or right) Default is POSITION_UNSET.
     */
    protected int locationPosition = POSITION_UNSET;

    /** The layout to which this object provides location "best fit" info. */
    protected BaseOrderedLayout layout;

    /**
     * The point is copied, so the caller moving its own point later does not change this info.
     */
    public OrderedLayoutPointInfo(Point loc, BaseOrderedLayout l) {
        location = loc.getCopy();
        layout = l;
    }

    /** Getter */
    public int getChildAfterLocationIndex() {
        return childAfterLocationIndex;
    }

    /** Setter */
    public void setChildAfterLocationIndex(int index) {
        childAfterLocationIndex = index;
    }

    /** Getter */
    public int getChildOnOrBeforeLocationIndex() {
        return childOnOrBeforeLocationIndex;
    }

    /** Setter */
    public void setChildOnOrBeforeLocationIndex(int index) {
        childOnOrBeforeLocationIndex = index;
    }

    /** Getter */
    public int getClosestChildIndex() {
        return closestChildIndex;
    }

    /** Setter */
    public void setClosestChild(int index) {
        // Stores the value read back by getClosestChildIndex; -1 means no child.
        closestChildIndex = index;
    }

    /** Getter */
    public boolean isAligned() {
        return isAligned;
    }

    /** Setter */
    public void setAligned(boolean aligned) {
        isAligned = aligned;
    }

    /** Getter */
    public BaseOrderedLayout getLayout() {
        return layout;
    }

    /** Setter */
    public void setLayout(BaseOrderedLayout l) {
        layout = l;
    }

    /**
     * Returns the stored point itself; changing it changes this info.
     */
    public org.eclipse.draw2d.geometry.Point getLocation() {
        return location;
    }

    public int getLocationPosition() {
        return locationPosition;
    }

    public void setLocation(org.eclipse.draw2d.geometry.Point point) {
        // Stores the given point without copying, unlike the constructor.
        location = point;
    }

    /**
     * Sets the location position; values other than the POSITION_ constants
     * are ignored.
     * 
     * @param position
     *            the new position
     */
    public void setLocationPosition(int position) {
        // Any value other than the four POSITION_ constants is ignored, and the previous position
        // stays.
        if (position != POSITION_UNSET && position != POSITION_ABOVE_OR_LEFT
                && position != POSITION_ON_TOP
                && position != POSITION_BELOW_OR_RIGHT) {
            return;
        }

        locationPosition = position;
    }
} // end class
