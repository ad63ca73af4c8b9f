package com.ibm.speech.pkg.swap.filter;

import com.ibm.speech.pkg.swap.filter.basetype.ByteFilter;
import com.ibm.speech.pkg.swap.filter.basetype.IntFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FMCFilter extends ContainerFilter
{
    private static final int headerLen = 8;
    private int _totalLength;
    
    /**
     * This filter reads the second integer of the header.  The first portion
     * of the file is swapped as 7 ints, plus the number of ints given by that
     * header value, plus 2 ints; the rest of the file is passed as bytes.
     * @param order
     * @param totalLength
     */
    public FMCFilter(ByteOrder order, int totalLength)
    {
        // This will not get called unless we read in 8 bytes, so that's a good
        // indicator
        super(order, headerLen);
        _totalLength = totalLength;
    }

    /**
     * Pushes the component filters on the first call and delegates the
     * data to the top component.
     */
    protected ByteBuffer containerFilter(ByteBuffer buffer)
    {
        // Check minimum length to determine our state
        // 8: First state, determine IntFilter
        if (headerLen == getMinimumLength())
        {
            int numMatrix = buffer.getInt(4);
            int firstFilterCount = (7 + numMatrix) + 2;

            IntFilter intFilter = new IntFilter(order(), firstFilterCount);

            int remainder = _totalLength - (firstFilterCount * intFilter.sizeof());

            if (remainder > 0)
                pushComponent(new ByteFilter(order(), remainder));
            pushComponent(intFilter);

            setMinimumLength(0);
            return filterComponent(buffer);
        }
        // Unknown state, nothing to output
        return null;
    }
}
