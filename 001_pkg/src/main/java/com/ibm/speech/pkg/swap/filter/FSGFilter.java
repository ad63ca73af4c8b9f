package com.ibm.speech.pkg.swap.filter;

import com.ibm.speech.pkg.swap.filter.basetype.ByteFilter;
import com.ibm.speech.pkg.swap.filter.basetype.IntFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FSGFilter extends ContainerFilter
{
    private static final int headerLen = 16;
    private int _totalLength;
    private int step;

    /**
     * This filter checks the FSG version in the header, rewrites the header
     * for the target byte order and pushes filters for the rest of the file.
     *
     * @param order
     * @param totalLength
     */
    public FSGFilter(ByteOrder order, int totalLength)
    {
        // This will not get called unless we read in 36 bytes, enough for the
        // header and the counts that follow it
        super(order, 32 + 4);
        _totalLength = totalLength;
        step = 0;
    }

    /**
     * Returns the rewritten header on the first call and pushes the component
     * filters for the remaining data.
     */
    protected ByteBuffer containerFilter(ByteBuffer buffer)
    {
        // Check described stage by stage what has been processed
        if (0 == step)
        {
            // check version
            byte[] data = new byte[8];
            for (int i = 0; i < data.length; i++)
            {
                data[i] = buffer.get(8 + i);
            }

            String version = PKGFilter.Bytes2String(data);

            if ("SACIBM02".compareTo(version) == 0 ||
                "SACIBM03".compareTo(version) == 0)
            {
                // no-op
            }
            else
            {
                throw new UnknownFileTypeException("FSG", "FSG version '"
                    + version + "' not supported");
            }

            int subGraphCount = buffer.getInt(24);
            int stateCount = buffer.getInt(32);
            ByteBuffer s = allocate(headerLen);
            int realFileSize = buffer.getInt();
            s.putInt(realFileSize);

            buffer.getInt();

            if (order().equals(ByteOrder.BIG_ENDIAN))
                s.putInt(0xffffffff);
            else
                s.putInt(0xff0000ff);

            buffer.position(buffer.position() + 8);
            s.put(data);
            s.flip();
            int remainder = 48 + subGraphCount + stateCount;
            int subHeaderLen = headerLen + remainder;
            IntFilter nodeInt = new IntFilter(order(), remainder / 4);
            int realDiff = realFileSize - subHeaderLen;
            if (realDiff < 0)
                realDiff = 0;
            int rawDiff = _totalLength - realFileSize;
            if (rawDiff < 0)
                rawDiff = 0;
            // adjust
            int corrDiff = 0;
            int corrRealDiff = 0;
            if (rawDiff > 0 && rawDiff >= 24)
            {
                corrDiff = 16;
                corrRealDiff = realDiff + 8;
            }
            else
            {
                corrDiff = rawDiff;
                corrRealDiff = realDiff;
            }

            remainder = _totalLength
                - (subHeaderLen + corrRealDiff + corrDiff);
            if (remainder > 0)
                pushComponent(new ByteFilter(order(), remainder));

            if (corrDiff > 0)
                pushComponent(new IntFilter(order(), corrDiff / 4));

            if (corrRealDiff > 0)
                pushComponent(new ByteFilter(order(), corrRealDiff));

            pushComponent(nodeInt);
            setMinimumLength(0);
            step++;

            return s;
        }
        // Unknown state, nothing to output
        return null;
    }
}
