/*
 * Every write hands its bytes to a PkgSwapper, which gives the reordered data back through
 * streamBytes, and streamBytes writes it to a channel over the wrapped stream. Close must run to
 * emit bytes the swapper still holds.
 */
package com.ibm.speech.pkg.swap;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

public class PkgSwapOutputStream extends FilterOutputStream implements PkgSwapper.ByteStreamer {
	
	protected WritableByteChannel outChannel;
	private PkgSwapper swapper;
	
	public PkgSwapOutputStream(OutputStream out,ByteOrder targetBO) {
		super(out);
		// The channel wraps the same stream as the superclass, so output goes straight to it
		// rather than through FilterOutputStream.write.
		outChannel = Channels.newChannel(out);
		swapper = new PkgSwapper(targetBO);
	}
	
	/**
	 * @see java.io.FilterOutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		byte [] data = new byte[1];
		data[0] = (byte)b;
		swapper.swap(data,0,1,this);
	}

	/**
	 * @see java.io.FilterOutputStream#write(byte[])
	 */
	public void write(byte[] b) throws IOException {
		swapper.swap(b,0,b.length,this);
	}

	/**
	 * @see java.io.FilterOutputStream#write(byte[], int, int)
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		swapper.swap(b,off,len,this);
	}

	/**
	 * @see java.io.FilterOutputStream#close()
	 */
	public void close() throws IOException {
		// Each step sits in a finally block, so a failing flush or channel close still closes the
		// stream.
		try {
			swapper.flush(this);
		} finally {
			try {
				outChannel.close();
			} finally {
				super.close();
			}
		}
	}

	@Override
	public void streamBytes(ByteBuffer buf) throws IOException {
		// A channel write may take fewer bytes than remain, so it repeats until the buffer is
		// drained.
		while(buf.hasRemaining()) {
			outChannel.write(buf);
		}
	}
		
	/**
	 * @return
	 * 		the output ByteOrder
	 */
	public ByteOrder order() {
		return swapper.order();
	}
}
