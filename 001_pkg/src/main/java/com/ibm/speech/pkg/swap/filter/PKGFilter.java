package com.ibm.speech.pkg.swap.filter;

import com.ibm.speech.pkg.swap.filter.basetype.ByteFilter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Stack;

public class PKGFilter extends ContainerFilter{

    /**
     * Each table entry is a 4-byte label followed by a 4-byte int offset.
     */
    private static final int headerLen = 8; /* the start of each block */

    private int pkgLen;                     /* the file overall */
    /**
     * 0 reads the table size, 1 rewrites the table and queues the components, and 2 or more does
     * nothing.
     */
    private int step = 0;                   /* step for two calls */

    /**
     * Given a pointer to a sequence of bytes convert them to a String.
     * @param b A pointer the bytes to convert.
     * @return The String.
     */
    public static String Bytes2String(byte[] b) {
        // Trailing zero padding is dropped, so the label bytes f s g 0 give "fsg".
        int end = b.length;
        while (end > 0 &&
               b[end-1] == 0)
            --end;
        try {
            // US-ASCII is a charset every Java platform must support, so the catch does not run in
            // practice.
            return new String(b, 0, end, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Constructor.
     * @param byteOrder Byte order (big or little).
     */
    public PKGFilter(ByteOrder byteOrder) {
        // A length of -1 means no trailing byte filter is added, since no offset is below it.
        this(byteOrder, -1);
    }

    /**
     * Constructor.
     * @param byteOrder Byte order (big or little).
     * @param fileLength Overall file length.
     */
    public PKGFilter(ByteOrder byteOrder, int fileLength) {
        // The first call asks for exactly one header entry, so the table size can be read.
        super(byteOrder, headerLen);
        pkgLen = fileLength;
    }


    /* (non-Javadoc)
     * @see ContainerFilter#containerFilter(java.nio.ByteBuffer)
     */
    protected ByteBuffer containerFilter(ByteBuffer input) {
        if (0 == step) {
            // A read-only view is used so the input position stays at the table start for step 1.
            ByteBuffer bb = input.asReadOnlyBuffer();
            // The view's byte order is not inherited from the input, so it is set explicitly.
            bb.order(input.order());
            IntBuffer ib = bb.asIntBuffer();
            ib.get();
            // The second int of the first entry is the table length in bytes.
            setMinimumLength(ib.get());
            ++step;
        } else if (1 == step) {
            int bytes = getMinimumLength();
            int components = bytes / headerLen;
            ByteBuffer out = allocate(bytes);
            byte[] label = new byte[4];
            input.get(label);
            out.put(label);
            int previous = input.getInt();
            out.putInt(previous);
            Stack<Filter> compVec = new Stack<Filter>();
            // Each entry's filter gets the distance between the previous offset and its own.
            // Offsets 24 then 100 give the second label a maxlen of 76.
            for (int i = 1; i < components; ++i) {
                input.get(label);
                out.put(label);
                int current = input.getInt();
                out.putInt(current);
                int delta = current - previous;
                previous = current;
                // An empty entry has no data to convert.
                if (0 == delta) continue;
                String tag = Bytes2String(label);
                Filter comp = FilterMap.makeFilter(tag, delta, order());
                compVec.addElement(comp);
            }

            // Bytes after the last offset up to the package length pass through unchanged.
            if (previous < pkgLen) {
                compVec.addElement(new ByteFilter(order(), pkgLen - previous));
            }

            // Popping reverses the list, so the first table entry's filter is pushed last.
            while (!compVec.empty()) {
                pushComponent(compVec.pop());
            }
            out.flip();
            // This is the part of the table length left over from whole 8-byte entries. 20 bytes
            // give 2 entries of 16 bytes, leaving 4.
            setMinimumLength(bytes - out.remaining());
            ++step;
            return out;
        }
        return null;
    }
}
