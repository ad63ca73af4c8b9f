package com.ibm.speech.pkg;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Input Stream to read PKG files.
 *
 */
public class PkgInputStream extends FilterInputStream implements PkgInput, DataInput
{
	private static final String PKG_TYPE="PKG1";

	/**
	 * Entries found in the input PKG
	 */
	private PkgEntry [] _entries = null;
	private int _iEntry = -1;
	private PkgEntry _currentEntry = null;

	/**
	 * Offset of the stream pointer relative to the PKG stream origin.
	 */
	private int _offset = 0;

	/**
	 * Source byte ordering for the current PKG
	 */
	private ByteOrder _order = ByteOrder.nativeOrder();

	/**
	 * Create a PkgInputStream, the minimum initialisation is to read enough
	 * data (magic number and offsets) to read the contents of the PKG.
	 * 
	 * @param in
	 * 		the input Stream to read the data from
	 * 
	 * @throws NullPointerException if null==in
	 * @throws PkgException is the input is not a PKG stream
	 * @throws IOException if an I/O Error occurs on the input stream
	 */
	public PkgInputStream(InputStream in) throws PkgException,IOException {
		super(in);
		if(null==in) {
			throw new NullPointerException("in is null");
		}
		readHeader();
	}

	/**
	 * Read the header of the PKG and determine the byte order of the input stream
	 * @throws IOException 
	 * @throws PkgException 
	 */
	private void readHeader() throws PkgException , IOException {
		/**
		 * Detect the Package BO
		 */
		byte [] lead = new byte[8];
		blockedReadHeader(lead,0,8);
		_order = PkgSwapStreamFactory.detectByteOrder(lead);
		if(null==_order) {
			_order = ByteOrder.nativeOrder();
		}
		String entryName = toEntryName(lead,0,4);
		if(null!=entryName && entryName.equals(PKG_TYPE)) {
			ByteBuffer buf = ByteBuffer.wrap(lead,4,4);
			buf.order(_order);
			int base = buf.getInt();
			if(base<8) {
				throw new PkgException("Invalid PKG Stream");
			}
			int offset = base;
			int nEntries = base/8 - 1;
			List<PkgEntry> entries = new ArrayList<PkgEntry>(Math.min(nEntries, 1024));
			for(int i = 0; i < nEntries; i++) {
				entryName = readEntryName();
				int end = readHeaderInt();
				entries.add(new PkgEntry(entryName,offset,end));
				offset = end;
			}
			_entries = entries.toArray(new PkgEntry[entries.size()]);
			_iEntry=-1;
			_offset=base;
			_currentEntry=null;
		} else {
			throw new PkgException("Invalid PKG Stream");
		}
	}

	/**
	 * Read in a precisely number of bytes from the input stream
	 * 
	 * @param bytes
	 * 		the output buffer receiving the data
	 * @param offset
	 * 		the offset in the buffer of the first byte to read data from
	 * @param count
	 * 		the number of bytes requested
	 * 
	 * @throws IOException
	 * 		if an I/O error occurs while reading data
	 * @throws EOFException
	 * 		if an EOF is reached before the requested number of bytes have been read
	 */
	private void blockedReadHeader(byte [] bytes,int offset, int count) throws IOException {
		int bytes_read;
		int nread = 0;
		while (nread < count) { 
			bytes_read = in.read(bytes,offset,count-nread);
			if (bytes_read == -1) { 
				throw new EOFException(); 
			} 

			nread  += bytes_read; 
			offset += bytes_read;
		} 
	}

	private String readEntryName() throws IOException {
		byte [] lead = new byte[4];
		blockedReadHeader(lead,0,4);
		return toEntryName(lead,0,4);
	}

	private String toEntryName(byte[] lead,int offset, int len) throws IOException {
		Charset inputCharset = Charset.forName("US-ASCII");
		ByteBuffer buf = ByteBuffer.wrap(lead,offset,len);
		String value = inputCharset.decode(buf).toString();
		int term = value.indexOf((char)0x0);
		if(term>=0) {
			value = value.substring(0,term);
		}		
		return value;
	}

	private int readHeaderInt() throws IOException  {
		byte [] lead = new byte[4];
		blockedReadHeader(lead,0,4);
		ByteBuffer buf = ByteBuffer.wrap(lead);
		buf.order(_order);
		return buf.getInt();
	}

	/**
	 * @see com.ibm.speech.pkg.PkgInput#size()
	 */
	public int size() throws IOException {
		return _entries.length;
	}

	/**
	 * @see com.ibm.speech.pkg.PkgInput#entryNames()
	 */
	public Enumeration entryNames() throws IllegalStateException {
		return new Enumeration() {
			private int i = 0;
			public boolean hasMoreElements() {
				return i<_entries.length;
			}
			public Object nextElement() throws NoSuchElementException {
				if(hasMoreElements()) {
					PkgEntry e = _entries[i];
					i++;
					return e.getName();
				} else {
					throw new NoSuchElementException();
				}
			}			
		}; 		
	}

	/**
	 * @see com.ibm.speech.pkg.PkgInput#entries()
	 */
	public Enumeration entries() throws IllegalStateException {
		return new Enumeration() {
			private int i = 0;
			public boolean hasMoreElements() {
				return i<_entries.length;
			}
			public Object nextElement() throws NoSuchElementException {
				if(hasMoreElements()) {
					PkgEntry e = _entries[i];
					i++;
					return e;
				} else {
					throw new NoSuchElementException();
				}
			}			
		}; 
	}

	/**
	 * @see com.ibm.speech.pkg.PkgInput#getNextEntry()
	 */
	public PkgEntry getNextEntry() throws IOException {
		if(_iEntry<_entries.length-1) {
			_iEntry++;
			_currentEntry = _entries[_iEntry];
			int skip = _currentEntry._start - _offset;
			while(skip>0) {
				long skipped = in.skip(skip);
				if(skipped<=0) {
					if(in.read()<0) {
						throw new EOFException();
					}
					skipped = 1;
				}
				skip -= skipped;
			}
			_offset = _currentEntry._start;
			return _currentEntry;
		} else {
			return null;
		}
	}

	/**
	 * @return
	 * 	a DataInput to read data from the entry.
	 * @throws IllegalStateException 
	 * @throws IOException 
	 */
	@Override
	public DataInput getEntryInputStream() throws IllegalStateException, IOException {
		return this;
	}
	
	public ByteBuffer getEntryBuffer() throws IllegalStateException, IOException {
		byte [] data = new byte[_currentEntry._end-_offset];		
		readFully(data);
		return ByteBuffer.wrap(data).order(_order);
	}

	/**
	 * Number of bytes that can be read from the current entry,
	 * or -2 if no entry is selected.
	 * @see java.io.FilterInputStream#available()
	 */
	public int available() throws IOException {
		if(null==_currentEntry) {
			return -2;
		}
		int nAvailable = 0;
		int entryLeft = _currentEntry._end-_offset;
		if(entryLeft>0) {
			nAvailable = super.available();
			if(nAvailable>entryLeft) {
				nAvailable = entryLeft;
			}
		}
		return nAvailable;
	}

	/**
	 * @see java.io.FilterInputStream#read()
	 */
	public int read() throws IOException {
		byte [] data = new byte[1];
		int numRead;
		while((numRead = read(data))==0) {}
		if(1==numRead) {
			return data[0] & 0xFF;
		}
		return numRead;
	}

	/**
	 * Reads data limited to the end of the current entry.
	 * Returns -2 if no entry is selected.
	 * @see java.io.FilterInputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if(null==_currentEntry) {
			return -2;
		}
		int entryLeft = _currentEntry._end-_offset;
		if(entryLeft<=0) {
			return -1;
		}
		if(len>entryLeft) {
			len = entryLeft;
		}
		int numRead = super.read(b,off,len);
		if(numRead>0) {
			_offset += numRead;
		}
		return numRead;
	}

	/**
	 * @see java.io.FilterInputStream#read(byte[])
	 */
	public int read(byte[] b) throws IOException {
		return read(b,0,b.length);
	}

	/**
	 * Skips bytes limited to the end of the current entry.
	 * Returns -2 if no entry is selected.
	 * @see java.io.FilterInputStream#skip(long)
	 */
	public long skip(long n) throws IOException {
		if(null==_currentEntry) {
			return -2L;
		}
		int entryLeft = _currentEntry._end-_offset;
		if(n>entryLeft) {
			n = entryLeft;
		}
		long skipped;
		if(n>0L) {
			skipped = super.skip(n);
			_offset = (int)(_offset+skipped);
		} else {
			skipped = 0L;
		}
		return skipped;
	}

	/**
	 * TODO: Optimise
	 * @param n
	 * 		the number of bytes to read
	 * @return
	 * 		the next n bytes in the data buffer
	 * @throws IOException
	 */
	private ByteBuffer readOrderedBuffer(int n) throws IOException {
		byte[] data = new byte[n];
		readFully(data);
		return ByteBuffer.wrap(data).order(_order);
	}
	/**
	 * Reads a single byte.
	 */
	public int readFully() throws IOException {
		return readByte();
	}

	/**
	 * @see java.io.DataInput#readFully(byte[])
	 */
	public void readFully(byte[] b) throws IOException {
		readFully(b,0,b.length);
	}

	/**
	 * @see java.io.DataInput#readFully(byte[], int, int)
	 */
	public void readFully(byte[] b, int off, int len) throws IOException {
		while(len>0) {
			int numRead = read(b, off, len);
			if (numRead < 0) {
				throw new EOFException();
			}
			off += numRead;
			len -= numRead;
		}
	}

	/**
	 * Skip input bytes
	 * @see java.io.DataInput#skipBytes(int)
	 */
	public int skipBytes(int n) throws IOException {
		// Skip bytes until we reach the end of the entry or the request number is reached.
		int bytesSkipped = 0;
		while(bytesSkipped<n) {
			int skipped = (int)skip(n - bytesSkipped);
			if(skipped <= 0) {
				break;
			} 
			bytesSkipped += skipped;
		}
		return bytesSkipped;
	}

	/**
	 * @see java.io.DataInput#readBoolean()
	 */
	public boolean readBoolean() throws IOException {
		return 0 != readByte();
	}

	/**
	 * @see java.io.DataInput#readByte()
	 */
	public byte readByte() throws IOException {
		return readOrderedBuffer(1).get();
	}

	/**
	 * @see java.io.DataInput#readUnsignedByte()
	 */
	public int readUnsignedByte() throws IOException {
		return readByte() & 0xFF;
	}

	/**
	 * @see java.io.DataInput#readShort()
	 */
	public short readShort() throws IOException {
		return readOrderedBuffer(2).getShort();
	}

	/**
	 * @see java.io.DataInput#readUnsignedShort()
	 */
	public int readUnsignedShort() throws IOException {
		return readOrderedBuffer(2).getShort() & 0xFFFF; // No implicit sign extension
	}

	/**
	 * @see java.io.DataInput#readChar()
	 */
	public char readChar() throws IOException {
		return readOrderedBuffer(2).getChar();
	}

	/**
	 * @see java.io.DataInput#readInt()
	 */
	public int readInt() throws IOException {
		return readOrderedBuffer(4).getInt();
	}

	/**
	 * @see java.io.DataInput#readLong()
	 */
	public long readLong() throws IOException {
		return readOrderedBuffer(8).getLong();
	}

	/**
	 * @see java.io.DataInput#readFloat()
	 */
	public float readFloat() throws IOException {
		return readOrderedBuffer(4).getFloat();
	}

	/**
	 * @see java.io.DataInput#readDouble()
	 */
	public double readDouble() throws IOException {
		return readOrderedBuffer(8).getDouble();
	}

	/**
	 * @see java.io.DataInput#readLine()
	 */
	public String readLine() throws IOException {
		char[] lline = new char[128];
		int off = 0;
		int c;
		int len = lline.length;
		while ( ((c = read ()) > 0) && (c != '\n')) {
			if(off >= len) {
				// grow the buffer and copy
				char [] oline = lline;
				lline = new char[len + 128];
				System.arraycopy(oline, 0, lline, 0, len);
				len = lline.length;
			}
			lline[off] = (char) c;
			off++;
		}
		return (off == 0 && c != '\n') ? null : String.copyValueOf(lline, 0, off);
	}

	/**
	 * @see java.io.DataInput#readUTF()
	 */
	public String readUTF() throws IOException {
		return DataInputStream.readUTF(this);
	}

	@Override
	public ByteOrder order() {
		return _order;
	}

	public void skipEntryBuffer(int nHdrBytes) throws IllegalStateException, IOException {
		int entryLength = _currentEntry._end-_offset;
		if(nHdrBytes==-1) {
			skipReadBytes(entryLength);
		} else {
			skipReadBytes(nHdrBytes);
		}
	}

	public ByteBuffer getBGFEntryBuffer(int nHdrBytes) throws IllegalStateException, IOException {
		int entryLength = _currentEntry._end-_offset;
		if(nHdrBytes>entryLength) {
			nHdrBytes = entryLength;
		}
		byte [] data = new byte[nHdrBytes];
		readFully(data);
		return ByteBuffer.wrap(data).order(_order);
	}

	public int skipReadBytes(int n) throws IOException {
		int totalBytesRead = 0;
		byte [] hForDummy = new byte[2048];
		int bytesYetToRead = 0;
		int bytesRead = 0;
		while (totalBytesRead < n) {
			bytesYetToRead = n - (totalBytesRead);
			bytesRead = hForDummy.length;
			if (bytesYetToRead < bytesRead) 
				bytesRead = bytesYetToRead;
			readFully(hForDummy, 0,bytesRead);
			totalBytesRead += bytesRead;
		}
		return totalBytesRead;
	}
}
