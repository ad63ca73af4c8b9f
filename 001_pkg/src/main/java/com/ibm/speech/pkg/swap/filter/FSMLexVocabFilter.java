package com.ibm.speech.pkg.swap.filter;

import com.ibm.speech.pkg.swap.filter.basetype.ByteFilter;
import com.ibm.speech.pkg.swap.filter.basetype.IntFilter;
import com.ibm.speech.pkg.swap.filter.basetype.ShortFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Stack;

public class FSMLexVocabFilter extends ContainerFilter
{
    private static final int headerLen = 60;
    private int _totalLength;
    
    /**
     * This filter reads the block sizes from its 60 byte header and pushes
     * an int, short or byte filter for each non-empty block, followed by a
     * byte filter for any remainder.
     * @param order
     * @param totalLength
     */
    public FSMLexVocabFilter(ByteOrder order, int totalLength)
    {
        // This will not get called unless we read in 60 bytes, so that's a good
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
        // 60: First state, determine component filters
        if (headerLen == getMinimumLength())
        {
            IntBuffer ib = buffer.asIntBuffer();
            int numBytesFirst = ib.get(1);
            int numIsymb = ib.get(3);
            int numChar = ib.get(5);
            int numOsymb = ib.get(7);
            int numICondence = ib.get(8);
            int numLexicon = ib.get(10);

            Stack<Filter> pendingFilters = new Stack<Filter>();
            int read = 0;
            IntFilter lexFilter = new IntFilter(order(), numBytesFirst / 4);
            read = read + numBytesFirst;
            pendingFilters.push(lexFilter);

            if (numIsymb > 0)
            {
                IntFilter iSymbFilter = new IntFilter(order(), 2 * numIsymb);
                read = read + (2 * numIsymb * iSymbFilter.sizeof());
                pendingFilters.push(iSymbFilter);
            }
            if (numICondence > 0)
            {
                IntFilter condenceFilter = new IntFilter(order(), 2 * numICondence);
                read = read + (2 * numICondence * condenceFilter.sizeof());
                pendingFilters.push(condenceFilter);
            }
            if (numOsymb > 0)
            {
                ShortFilter shortFilter = new ShortFilter(order(), numOsymb / 2);
                read = read + numOsymb;
                pendingFilters.push(shortFilter);
            }
            if (numChar > 0)
            {
                ByteFilter byteFilter1 = new ByteFilter(order(), numChar);
                read = read + numChar;
                pendingFilters.push(byteFilter1);
            }
            if (numLexicon > 0)
            {
                ByteFilter byteFilter2 = new ByteFilter(order(), numLexicon);
                read = read + numLexicon;
                pendingFilters.push(byteFilter2);
            }
            int remainder = _totalLength - read;
            if (remainder > 0)
                pushComponent(new ByteFilter(order(), remainder));

            while (!pendingFilters.empty())
                pushComponent(pendingFilters.pop());

            setMinimumLength(0);
            return filterComponent(buffer);
        }
        // Unknown state, nothing to output
        return null;
    }
}
