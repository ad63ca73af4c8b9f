package com.ibm.speech.pkg.swap.filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A stage that converts data to a byte order.  Allows filter to declare
 * minimum length required for next operation.
 * 
 * For containers the filter pushes more filters onto its filter stack and
 * delegates its processing to the top of the filter stack.  Leaf filters
 * (filters without components) are those that convert the data.
 */
public abstract class Filter
{
    protected ByteOrder _order;
    /**
     * Minimum length this Filtration stage requires to ensure
     * it can process the data.
     */
    protected int _minLen;

    protected Filter(ByteOrder order, int minLength)
    {
        _order = order;
        _minLen = minLength;
    }

    /**
     * Allocate a direct buffer in the byte order of this Filter.
     */
    protected ByteBuffer allocate(int length)
    {
        ByteBuffer b = ByteBuffer.allocateDirect(length);
        b.order(_order);
        return b;

    }

    /**
     * Filter the given data.  The returned buffer holds the converted data,
     * or null when there is no output for this call.
     */
    public abstract ByteBuffer filter(ByteBuffer input);

    /**
     * The minimum length to be provided for the next filter read and compile.
     */
    public int getMinimumLength()
    {
        return _minLen;
    }

    /**
     * The byte order this filter converts to.
     */
    protected ByteOrder order()
    {
        return _order;
    }

    /**
     * Set minimum new length for fill operation.
     */
    protected void setMinimumLength(int i)
    {
        _minLen = i;
    }

    public boolean hasComponents()
    {
        return false;
    }

    /**
     * Main difference is that Filter may be a ContainerFilter
     */
    public Filter getTopFilter()
    {
        return this;
    }
}
