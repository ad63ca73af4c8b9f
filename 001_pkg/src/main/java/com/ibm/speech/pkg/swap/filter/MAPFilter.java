/*
 * On a call with a nonzero minimum length, samples the block as 16-bit values and pushes an
 * IntFilter if at least two of them are zero, else a ShortFilter, then hands the input to that
 * component.
 */
package com.ibm.speech.pkg.swap.filter;

import com.ibm.speech.pkg.swap.filter.basetype.IntFilter;
import com.ibm.speech.pkg.swap.filter.basetype.ShortFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class MAPFilter extends ContainerFilter{
    public MAPFilter(ByteOrder byteOrder, int fileLength) {
        super(byteOrder, fileLength);
    }

    /* (non-Javadoc)
     * @see ContainerFilter#containerFilter(java.nio.ByteBuffer)
     */
    protected ByteBuffer containerFilter(ByteBuffer input)  {
        if (0 < getMinimumLength()) {
            // The view keeps its own position, so sampling leaves input unread for
            // filterComponent.
            ShortBuffer s = input.asShortBuffer();
            int n = (getMinimumLength() / 2);
            int count = 0;
            // The scan stops at the second zero: a length of 8 gives 4 shorts, and the values
            // 5,0,7,0 select an IntFilter over 2 ints.
            for (int i = 0; i < n && count <= 1;++i) {
                short v = s.get();
                if (0 == v) {
                    ++count;
                }
            }
            if (count > 1) {
                pushComponent(new IntFilter(order(), getMinimumLength() / 4));
            } else {
                pushComponent(new ShortFilter(order(), getMinimumLength() / 2));
            }
            setMinimumLength(0);
            return filterComponent(input);
        }
        return null;
    }

}
