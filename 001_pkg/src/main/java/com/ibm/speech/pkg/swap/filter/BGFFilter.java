package com.ibm.speech.pkg.swap.filter;

import com.ibm.speech.pkg.swap.filter.basetype.ByteFilter;
import com.ibm.speech.pkg.swap.filter.basetype.IntFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BGFFilter extends ContainerFilter
{
    private static final int headerLen = 8;
    private int _totalLength;

    /**
     * This filter reads the second integer of the header to learn how many
     * bytes make up the first block.  Once that block is available it pushes
     * filters for the state block, the graph block and the remainder.
     */
    public BGFFilter(ByteOrder order, int totalLength)
    {
        // This will not get called unless we read in 8 bytes, so that's a good
        // indicator
        super(order, headerLen);
        _totalLength = totalLength;
    }

    public ByteBuffer containerFilter(ByteBuffer buffer)
    {
        // Check minimum length to determine our state
        if (headerLen == getMinimumLength())
        {
            // Only know size of filters to push from header
            // header not touched
            ByteBuffer header = buffer.asReadOnlyBuffer();
            header.order(buffer.order());
            int intsToSwap = header.asIntBuffer().get(1);
            if (intsToSwap < headerLen || intsToSwap > _totalLength)
            {
                throw new UnknownFileTypeException("BGF", "BGF block size "
                    + intsToSwap + " out of range");
            }
            setMinimumLength(intsToSwap);
            // No output
            return null;
        }

        int nameBlockSize = buffer.getInt(4);
        int stateBlockSize = buffer.getInt(12);
        int graphBlockSize = buffer.getInt(20);

        ByteBuffer outBuffer = allocate(nameBlockSize);
        //save ints
        outBuffer.putInt(buffer.getInt());
        outBuffer.putInt(buffer.getInt());

        // Skip the endian marker and write the one for the target order
        buffer.get();
        if (order().equals(ByteOrder.BIG_ENDIAN))
            outBuffer.put((byte) 'H');
        else
            outBuffer.put((byte) 'L');

        for (int i = 0; i < 3; i++)
            outBuffer.put(buffer.get());

        int minLen = getMinimumLength();
        // Don't swap the first two ints
        for (int byteIndex = 12; byteIndex < minLen; byteIndex += 4)
            outBuffer.putInt(buffer.getInt());

        int remainder = _totalLength -
        (nameBlockSize + 4*stateBlockSize + graphBlockSize);
        
        // The stack runs last pushed first: the remainder's odd bytes follow its ints
        int bytesToByteFilter = remainder % 4;
        if (bytesToByteFilter > 0)
            pushComponent(new ByteFilter(order(), bytesToByteFilter));
        int bytesToIntFilter = (remainder - (remainder % 4)) / 4;
        if (bytesToIntFilter > 0)
            pushComponent(new IntFilter(order(), bytesToIntFilter));
        pushComponent(new ByteFilter(order(), graphBlockSize));
        pushComponent(new IntFilter(order(), stateBlockSize ));

        outBuffer.flip();
        setMinimumLength(minLen - outBuffer.remaining());
        return outBuffer;
    }
}
