import com.ibm.speech.pkg.PkgSwapStreamFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

/**
 * pkgSwap.java
 */
public class pkgSwap {
    public static void swap(InputStream in, OutputStream out, ByteOrder order, int size) throws IOException {
        FilterInputStream filterin; // filtered input stream
        FilterOutputStream filterout; // filtered output stream
        FileChannel inchan;
        FileChannel outchan;
        // Channels are used when either side is a file; the swapping stream wraps the side that is
        // not read or written through a channel.
        if (out instanceof FileOutputStream) { // output is file; we can use channels
            filterin = PkgSwapStreamFactory.makeStream(in, order);
            outchan = ((FileOutputStream)out).getChannel();
            // get input channel from filtered stream
            outchan.transferFrom(Channels.newChannel(filterin), 0, size);
            filterin.close();
            // Closing a FileOutputStream's channel also closes the stream itself.
            outchan.close();
        } else if (in instanceof FileInputStream) { // input is file; we can use channels
            filterout = PkgSwapStreamFactory.makeStream(out, order);
            inchan = ((FileInputStream)in).getChannel();
            // get output channel from filtered stream
            inchan.transferTo(0, size, Channels.newChannel(filterout));
            filterout.close();
            inchan.close();
        } else {  // no file channels being used
            // Neither side is a file, so the buffered copy is used and size is ignored.
            swap(in, out, order);
        }
    }

    /**
     * swap
     *
     * Not using channels.  Can still swap as we read/write through the buffer
     */
        public static void swap(InputStream in, OutputStream out, ByteOrder order) throws IOException {
            byte [] buffer = new byte[4096];
            FilterOutputStream filterout = PkgSwapStreamFactory.makeStream(out, order);  // use filtered stream to swap on write
            int len;
            // read returns -1 only at end of stream; a zero-length read writes nothing and the
            // loop goes on.
            while((len = in.read(buffer)) >= 0){
                filterout.write(buffer, 0, len);
            }
            filterout.close();
            // The caller's input stream is closed here and cannot be reused afterwards.
            in.close();
        }

}
