package com.ibm.speech.pkg.swap.filter;

import com.ibm.speech.pkg.swap.filter.basetype.ByteFilter;
import com.ibm.speech.pkg.swap.filter.basetype.IntFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FSMFilter extends ContainerFilter
{
    private static final int headerLen = 36; // send enough bytes to read the header
    private static final int GRAPH_HEADER_SIZE = 1024;

    private int _totalLength;
    private int step;
    private int nSwapped;
    // Used to temporarily store value read from file
    // between steps
    int narcbytes  = 0;
    int nArcs      = 0;

    public FSMFilter(ByteOrder order, int totalLength)
    {
        // This will not get called unless we read in 36 bytes, so that's a good
        // indicator
        super(order, headerLen);
        _totalLength = totalLength;
        
        pushComponent(new ByteFilter(order(), GRAPH_HEADER_SIZE));
        nSwapped = GRAPH_HEADER_SIZE;
        step = 0;
    }

    /**
     * Walks through the FSM sections step by step, pushing a component filter
     * for each section or returning the swapped data directly.
     */
    protected ByteBuffer containerFilter(ByteBuffer buffer)
    {
        // Check described stage by stage what has been processed
        switch (step)
        {
        // 36: Initial header
        case (0):
        {
            int nheader_ints = 9; // the number of ints in the header to swap

            narcbytes = buffer.getInt(12);
            if (narcbytes < 0 || narcbytes > _totalLength)
            {
                throw new UnknownFileTypeException("FSM", "FSM arc block size "
                    + narcbytes + " out of range");
            }

            nArcs     = buffer.getInt(32);

            IntFilter numArcs = new IntFilter(order(), nheader_ints);

            pushComponent(numArcs);
            nSwapped += nheader_ints * numArcs.sizeof();
            setMinimumLength(4);

            step++;
            return filterComponent(buffer);
        }
        case (1):
        {
            // swap arcs as necessary and copy them to the output buffer
            int offset = 0;

            int outcome = 0;
            ByteBuffer b = allocate(narcbytes);
            int nbyteswapped = offset;

            // 16 bits
            int mask0 = (short)0x8000;
            // 32 bits
            int mask1 = 0x20000000;

            for (int i = 0; i < nArcs; i++)
            {
                short word0 = buffer.getShort();

                if ((word0 & mask0) != 0) // short ilabel ? true if word > 32767
                {
                    b.putShort(word0);
                    nbyteswapped += 2;

                }
                else
                { // swap ilabel, olabel, unsigned int

                    b.putShort(word0);
                    // olabel
                    short word2 = buffer.getShort();
                    b.putShort(word2);

                    nbyteswapped += 4;
                    int mid = (int)word0 << 16 | (word2 & 0xFFFF);
                    if ((mid & mask1) == 0)
                    { // unsigned int, 3 words

                        outcome = buffer.getInt();
                        b.putInt(outcome);

                        nbyteswapped += 4;
                    }

                    short word4 = buffer.getShort();

                    if ((word4 & mask0) != 0)
                    {
                        // weight and nextstate fit in a short
                        b.putShort(word4);
                        nbyteswapped += 2;

                    }
                    else
                    {
                        b.putShort(word4);
                        short word5 = buffer.getShort();
                        b.putShort(word5);

                        nbyteswapped += 4;
                    }
                }
            }
            while (nbyteswapped < narcbytes)
            {
                byte temp = buffer.get();
                b.put(temp);
                nbyteswapped++;
            }
            nSwapped += narcbytes;
            setMinimumLength(4);
            step++;
            b.flip();
            return b;
        }
        // States [2-7]: general integer blocks
        case (2):
        case (3):
        {
            return filterFSMIntBlock(buffer, 1);
        }
        case (4):
        {
            return filterFSMIntBlock(buffer, 1);
        }
        case (5):
        {
            return filterFSMIntBlock(buffer, 2);
        }
        case (6):
        case (7):
        {
            return filterFSMIntBlock(buffer, 1);
        }
        case (8):
        {
            // 4 bytes: size of the lexicon vocabulary block
            int numWords = buffer.getInt();

            ByteBuffer b = allocate(4);

            b.putInt(numWords);

            int segSize = b.position();

            nSwapped += segSize;

            FSMLexVocabFilter fl = new FSMLexVocabFilter(order(), numWords);

            nSwapped += numWords;
            int remainder = _totalLength - nSwapped;
            if (remainder > 0)
                pushComponent(new ByteFilter(order(), remainder));

            pushComponent(fl);

            setMinimumLength(0);

            step++;
            b.flip();
            return b;
        }
        default:
            return null;
        }
    }

    private ByteBuffer filterFSMIntBlock(ByteBuffer buffer, int size)
    {
        int blockSize = (size * buffer.getInt(0)) + 1;
        IntFilter intBlock = new IntFilter(order(), blockSize);
        pushComponent(intBlock);
        nSwapped += blockSize * intBlock.sizeof();
        setMinimumLength(4);
        step++;
        return filterComponent(buffer);
    }
}
