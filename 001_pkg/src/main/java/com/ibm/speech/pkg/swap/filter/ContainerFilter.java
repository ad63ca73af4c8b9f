package com.ibm.speech.pkg.swap.filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * A filter which uses one or more component filters transform the data
 * on the data stream
 */
public abstract class ContainerFilter extends Filter
{
    protected Stack<Filter> components = new Stack<Filter>();
    
    protected ContainerFilter(ByteOrder order, int minLength)
    {
        super(order, minLength);
    }
    
    /**
     * The subclass should implement the specific work of this stage.
     */
    protected abstract ByteBuffer containerFilter(ByteBuffer buffer);

    /**
     * The top filter is used as a filter for the data stream.  If it has 
     * output, return it.
     */
    @Override
    public ByteBuffer filter(ByteBuffer buffer)
    {
        // Get top of stack
        Filter topFilter = peekTopComponent();
        // If there is a top filter, then apply recursively
        // It may return a null buffer
        if (null != topFilter)
            return topFilter.filter(buffer);
        // Otherwise, empty stack, do applicable transform to endian
        else
            return containerFilter(buffer);
    }

    protected ByteBuffer filterComponent(ByteBuffer buffer)
    {
        // Get top of stack
        Filter topFilter = peekTopComponent();
        // If there is a top filter, then apply recursively
        // It may return a null buffer
        if (null != topFilter)
            return topFilter.filter(buffer);
        // Otherwise, nothing to output
        else
            return null;
    }
    
    @Override
    public int getMinimumLength()
    {
        // Drop exhausted components until one still needs data
        while (true)
        {
            Filter minFilter = peekTopComponent();
            if (null == minFilter)
                break;
            int len = minFilter.getMinimumLength();
            if (len > 0)
                return len;
            components.pop();
        }
        int min = super.getMinimumLength();
        return min;
    }
    
    @Override
    public Filter getTopFilter()
    {
        Filter top = peekTopComponent();
        if (null != top)
            return top.getTopFilter();
        return this;
    }

    @Override
    public boolean hasComponents()
    {
        return !components.empty();
    }

    protected Filter peekTopComponent()
    {
        try
        {
            return components.peek();
        }
        catch (EmptyStackException e)
        {
            return null;
        }
    }

    protected void pushComponent(Filter filter)
    {
        components.push(filter);
    }
}
