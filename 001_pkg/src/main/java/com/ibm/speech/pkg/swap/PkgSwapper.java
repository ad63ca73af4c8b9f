/*
 * Reorders a PKG byte stream piece by piece: chunks are appended to an accumulator, the first
 * eight bytes fix the source order, and then a filter consumes what it can and passes results to a
 * ByteStreamer. The pkg filter is used until it reports a non-positive minimum length, or is
 * dropped as soon as source and target orders match; after that the default filter passes bytes
 * through unchanged. Callers finish with flush to emit leftover bytes.
 */
package com.ibm.speech.pkg.swap;

import com.ibm.speech.pkg.PkgException;
import com.ibm.speech.pkg.swap.filter.Filter;
import com.ibm.speech.pkg.swap.filter.PKGFilter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PkgSwapper {

    interface ByteStreamer {
        public void streamBytes(ByteBuffer data) throws IOException;
    }

    /**
     * The count field is read both ways, and a reading that is negative marks the wrong order;
     * otherwise the smaller reading wins. For example, bytes 10 00 00 00 give 16 little-endian and
     * 268435456 big-endian, so little-endian is chosen. Fewer than eight bytes returns null.
     */
    public static ByteOrder detectByteOrder(byte[] header) throws PkgException {
        if (header.length < 8) {
            return null;
        }
        ByteOrder targetBO = null;
        String version = null;
        try {
            version = new String(header, 0, 4, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new PkgException("Not a PKG File");
        }
        if (0 != "PKG1".compareTo(version)) {
            throw new PkgException("Not a PKG File");
        }
        ByteBuffer buf = ByteBuffer.wrap(header, 4, 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        int liNEntry = buf.getInt();
        buf = ByteBuffer.wrap(header, 4, 4);
        buf.order(ByteOrder.BIG_ENDIAN);
        int niNEntry = buf.getInt();
        if (liNEntry < 0) {
            targetBO = ByteOrder.BIG_ENDIAN;
        } else if (niNEntry < 0) {
            targetBO = ByteOrder.LITTLE_ENDIAN;
        } else if (liNEntry < niNEntry) {
            targetBO = ByteOrder.LITTLE_ENDIAN;
        } else {
            targetBO = ByteOrder.BIG_ENDIAN;
        }

        return targetBO;
    }

    private PKGFilter pkgFilter;
    private DefaultFilter defaultFilter;
    /**
     * Kept in write mode between calls, so its position is the number of pending bytes.
     */
    private ByteBuffer accumulator;
    protected ByteOrder outBO;
    protected ByteOrder inBO;

    public PkgSwapper(ByteOrder targetBO) {
        outBO = targetBO;
        inBO = null;
        defaultFilter = new DefaultFilter(outBO);
        pkgFilter = new PKGFilter(outBO);
        accumulator = null;
    }

    /**
     * When space is short, a new buffer of exactly position plus len is made and the pending bytes
     * are copied first; the order is set again because a new buffer starts big-endian.
     */
    private void accumulate(byte[] data, int off, int len) {
        if (null == accumulator) {
            accumulator = ByteBuffer.allocateDirect(len);
            if (null != inBO)
                accumulator.order(inBO);
            accumulator.put(data, off, len);
        } else if (accumulator.remaining() < len) {
            ByteBuffer tmp = ByteBuffer.allocateDirect(accumulator.position() + len);
            tmp.put((ByteBuffer) accumulator.flip());
            accumulator = tmp;
            if (null != inBO)
                accumulator.order(inBO);
            accumulator.put(data, off, len);
        } else {
            accumulator.put(data, off, len);
        }
    }

    public void flush(ByteStreamer streamer) throws IOException {
        if (null != accumulator) {
            accumulator.flip();
            streamer.streamBytes(accumulator);
            accumulator.compact();
        }
        if (null != pkgFilter) {
            pkgFilter.getMinimumLength();
            if (pkgFilter.hasComponents()) {
                System.out.println("Pending filters " + pkgFilter.getTopFilter() + " ...");
            }
        }
    }

    public ByteOrder order() {
        return outBO;
    }

    public void swap(byte[] data, int off, int len, ByteStreamer streamer) throws IOException {

        // Append the new bytes to the accumulated data
        accumulate(data, off, len);
        if (null == inBO) {
            // Detect the Package BO
            if (accumulator.position() < 8) {
                // Not enough data ready
                return;
            } else {
                // Flip, mark, reset and compact let the first eight bytes be read without
                // consuming them, so they are still filtered and output.
                accumulator.flip();
                accumulator.mark();
                byte[] lead = new byte[8];
                accumulator.get(lead);
                accumulator.reset();
                accumulator.compact();
                inBO = detectByteOrder(lead);
                if (null != inBO) {
                    accumulator.order(inBO);
                    if (outBO.equals(inBO)) {
                        pkgFilter = null;
                    }
                }
            }
        }

        // Process all accumulated data
        while (accumulator.position() > 0) {
            Filter f = null;
            int minimumPackageLength = -1;

            // A necessary length to ensure future swapping
            if (null != pkgFilter) {
                f = pkgFilter;
                minimumPackageLength = f.getMinimumLength();
                // A non-positive minimum means the pkg filter is done, and the default filter
                // takes over.
                if (minimumPackageLength <= 0) {
                    pkgFilter = null;
                    f = defaultFilter;
                    minimumPackageLength = f.getMinimumLength();
                }
            } else {
                f = defaultFilter;
                minimumPackageLength = f.getMinimumLength();
            }

            // Drop out of the loop when we do not have enough
            if (accumulator.position() < minimumPackageLength) {
                // Not enough data
                break;
            }

            accumulator.flip();
            accumulator.position();
            ByteBuffer res = f.filter(accumulator);
            if (null != res) {
                // The result can be a view onto the accumulator, so it is streamed before compact
                // overwrites those bytes.
                streamer.streamBytes(res);
            }
            accumulator.compact();
        }
    }

    /**
     * Minimum length 1: any pending byte is enough to run it.
     */
    protected class DefaultFilter extends Filter {

        public DefaultFilter(ByteOrder outBO) {
            super(outBO, 1);
        }

        public ByteBuffer filter(ByteBuffer in) {
            // The read-only view covers every remaining byte, and moving the position to the end
            // marks them all consumed.
            ByteBuffer out = in.asReadOnlyBuffer();
            out.order(in.order());
            int n = out.remaining();
            in.position(in.position() + n);
            return out;
        }
    }
}
