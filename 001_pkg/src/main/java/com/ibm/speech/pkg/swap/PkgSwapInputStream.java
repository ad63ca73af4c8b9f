package com.ibm.speech.pkg.swap;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PkgSwapInputStream extends FilterInputStream implements PkgSwapper.ByteStreamer {
	
	private PkgSwapper swapper;
	private ByteBuffer swappedData;
	
	public PkgSwapInputStream(InputStream in,ByteOrder targetBO) {
		super(in);
		swapper = new PkgSwapper(targetBO);
	}

	/**
	 * @see java.io.FilterInputStream#read()
	 */
	public int read() throws IOException {
		int nReady = checkSwappedData(1);
		if(nReady<=0) {
			return nReady;
		}
		swappedData.flip();
        byte data = swappedData.get();
        swappedData.compact();
        return data & 0xFF;
	}

	/**
	 * @see java.io.FilterInputStream#read(byte[])
	 */
	public int read(byte[] buf) throws IOException {
        return read(buf,0,buf.length);
	}

	/**
	 * @see java.io.FilterInputStream#read(byte[], int, int)
	 */
	public int read(byte[] buf, int off, int len) throws IOException {
		if(0==len) {
			return 0;
		}
		int nReady = checkSwappedData(len);
		if(nReady<=0) {
			// No data or EOF
			return nReady;
		}
		
		if(nReady>len) {
			nReady = len;
		}
		
		swappedData.flip();
		swappedData.get(buf,off,nReady);
		swappedData.compact();
		
        return nReady;
	}

	private int checkSwappedData(int dsize) throws IOException {
		// Read at least dsize bytes, or all the bytes available from the underlying stream
		int nAvailable = super.available();
		if(dsize<nAvailable) {
			dsize = nAvailable;
		}
		if(dsize<=0) {
			// Nothing requested and nothing available; do not block
			return null==swappedData ? 0 : swappedData.position();
		}
		if(null==swappedData) {
			swappedData = ByteBuffer.allocateDirect(dsize);
			swappedData.order(swapper.order());
		}
		byte [] data = new byte[dsize];
		int bytes_read = 0;
		// Read until some swapped data is ready
		while(0==swappedData.position() && bytes_read>=0) {
			bytes_read = super.read(data,0,dsize);
			if(bytes_read>=0) {
				swapper.swap(data, 0, bytes_read,this);
			} else {
				// Once bytes_read<0, flush any remaining data and return
				swapper.flush(this);
				if(0==swappedData.position()) {
					return bytes_read;
				}
			}
		}
		return swappedData.position();
	}
	
	public long skip(long len) throws IOException {
		// TODO: intelligent skipping
		if(len<=0) {
			return 0;
		}
		int dsize = (int)Math.min(len, Integer.MAX_VALUE);
		checkSwappedData(dsize);
		swappedData.flip();
		if(swappedData.remaining()<dsize) {
			dsize = swappedData.remaining();
		}
		swappedData.position(dsize);
		swappedData.compact();
		return dsize;
	}
	
	/**
	 * @see java.io.FilterInputStream#available()
	 */
	public int available() throws IOException {
		// Return the number of bytes ready for read
		return checkSwappedData(super.available());
	}

	/**
	 * @see java.io.FilterInputStream#close()
	 */
	public void close() throws IOException {
		swapper.flush(this);
		super.close();
		
	}

	/**
	 * mark is not implement for this class
	 * @see java.io.FilterInputStream#mark(int)
	 */
	public synchronized void mark(int readlimit) {}

	/**
	 * mark is not implement for this class
	 * @see java.io.FilterInputStream#markSupported()
	 */
	public boolean markSupported() {
		return false;
	}

	/**
	 * mark is not implement for this class
	 * @see java.io.FilterInputStream#reset()
	 */
	public synchronized void reset() throws IOException {}

	/**
	 * To implement ByteStreamer
	 * 
	 * @see com.ibm.speech.pkg.swap.PkgSwapper.ByteStreamer#streamBytes(java.nio.ByteBuffer)
	 */
	@Override
	public void streamBytes(ByteBuffer orig) throws IOException {
		if(null==swappedData) {
			swappedData = ByteBuffer.allocateDirect(orig.remaining());
			swappedData.order(swapper.order());
			swappedData.put(orig);
		} else {
			if(swappedData.remaining()<orig.remaining()) {
				ByteBuffer tmp = ByteBuffer.allocateDirect(swappedData.position() + orig.remaining());
				tmp.put((ByteBuffer)swappedData.flip());
				swappedData = tmp;
				swappedData.order(swapper.order());
				swappedData.put(orig);
			} else {
				swappedData.put(orig);
			}
		}	
	}
}
