package com.ibm.speech.pkg;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * An implementation of {@link com.ibm.speech.pkg.PkgInput} that
 * provides an interface for reading and extracting entries from a
 * PKG archive.
 * <p>
 * The class provides multiple interfaces for retrieving archive
 * entrie streams: {@link java.nio.ByteBuffer java.nio data buffers},
 * {@link java.io.InputStream java.io input streams}, and
 * {@link java.nio.channels.WritableByteChannel java.nio channels}.
 * Additionally, simple iterative protocol is provided to step through
 * each archive entry in turn.
 * <p>
 * To improve access performance, {@link FileChannel#map memory mapped file I/O}
 * is used to store the archive contents as in-memory data buffers.
 *
 * @see PkgEntry
 * @see FileChannel
 * @see WritableByteChannel
 * @see ByteBuffer
 * @see InputStream
 */
public class PkgFile implements PkgInput {

  private static final String PKG_TYPE = "PKG1";
  
  private FileInputStream _fis = null;
  private FileChannel _fc = null;
  private MappedByteBuffer _mbb = null;

  private java.nio.ByteOrder _order = null;

  private Hashtable _pkgTable = new Hashtable();
  private String [] _entries;

  private Enumeration _entryEnum;
  private PkgEntry _currentEntry = null;

  /**
   * Opens a PKG file for reading.
   * <p>
   * The <code>PkgFile</code> class will attempt to detect the proper
   * byte order on the <code>PKG</code> header entry name field, and set
   * the resulting <code>ByteBuffer</code> order appropriately.  If no
   * byte order is detected, the native machine byte order is assumed.
   * 
   * @param file A value of type <code>File</code>
   * @exception IOException if an error occurs opening file
   */
  public PkgFile(File file) throws PkgException, IOException {

    long fileLength = file.length();
    _fis = new FileInputStream(file);
    _fc = _fis.getChannel();

    // The whole file is mapped read-only. Every entry buffer, stream and header read below goes
    // through this one mapping.
    _mbb = _fc.map(FileChannel.MapMode.READ_ONLY,0,_fc.size());

    byte[] first8Bytes = new byte[8];

    // Peek at the first 8 bytes to detect the byte order.
    for (int i=0; i<8; i++) {
      // Absolute get leaves the position at 0, so the header is still read from the start once the
      // byte order is set.
      first8Bytes[i] = _mbb.get(i);
    }

    try {
      _order = PkgSwapStreamFactory.detectByteOrder(first8Bytes);
    } catch (PkgException e) {
      throw closeAndFail(e.getMessage());
    }

    if (null == _order) {
      _order = ByteOrder.nativeOrder();
    }

    // The order must be set before getInt, or the header and entry lengths would be read in the
    // wrong byte order.
    _mbb.order(_order);


    String type = readEntryName(_mbb);

    if (null == type || !type.equals(PKG_TYPE)) {
      throw closeAndFail("Invalid PKG File");
    }

    int headerLength = _mbb.getInt();
    if (headerLength > fileLength) {
      throw closeAndFail("PKG Header length in invalid");
    }

    // each header record is an 8 byte name/offset pair, the first one being the PKG type
    int entryCount = (headerLength / 8) - 1;

    _entries = new String[entryCount];

    // The first entry's data begins right after the header. Each record's integer is the entry's
    // end offset, and the next entry starts where the previous one ends.
    int start = headerLength;
    for (int i=0; i < entryCount; i++) {

      String name = readEntryName(_mbb);
      int size = _mbb.getInt();
      int end = size;

      if (end > fileLength) {
        throw closeAndFail("PKG Entry (" + name +") length in invalid");
      }

      _entries[i] = name;

      _pkgTable.put(name, new PkgEntry(name, start, end));
      start = end;
    }

    // The header records must be parsed before this point, because getNextEntry walks this
    // enumeration.
    _entryEnum = entries();
     return;
  }

  /*
   * Close the file opened by the constructor and build the exception it throws.
   */
  private PkgException closeAndFail(String message) throws IOException {
    close();
    return new PkgException(message);
  }

  /*
   * Read in a 4 byte entry name.
   * Protected against overruning buffer by looking for
   * null character in raw buffer and taking substring.
   */
  private static String readEntryName(ByteBuffer bb) {
    byte rawName[] = new byte[4];
    bb.get(rawName);
    // Decodes exactly 4 bytes and advances the buffer by 4. The name is cut at the first NUL, so
    // "ab\0\0" gives "ab".
    String rawString = Charset.forName("US-ASCII").decode(ByteBuffer.wrap(rawName)).toString();
    int sIndex = rawString.indexOf(0);
    if (sIndex >= 0) {
        rawString = rawString.substring(0,sIndex);
    }
    return rawString;
  }

  private void isOpen() throws IllegalStateException {
    if (null == _fis) {
      throw new IllegalStateException("pkg file closed");
    }
  }

  /**
   * Get the number of entries in the archive
   */
  public int size() throws IOException {
    return _entries.length;
  }

  /**
   * Return an enumeration of the pkg file entry names.
   */
  public Enumeration entryNames()
    throws IllegalStateException    
  {
    isOpen();

    return new Enumeration() {
        private int index = 0;
        public boolean hasMoreElements() {
          // Checks on every step, so closing the file mid-iteration makes further calls throw
          // IllegalStateException.
          isOpen();
          return index < _entries.length;
        }
        public Object nextElement()
          throws NoSuchElementException
        {
          if (hasMoreElements()) {
            String entry = _entries[index];
            index++;
            return entry;
          } else {
            throw new NoSuchElementException();
          }
        }
      };
  }

  /**
   * Return an enumeration of the pkg file entries.
   */
  public Enumeration entries()
    throws IllegalStateException    
  {
    isOpen();

    return new Enumeration() {
        private int index = 0;
        public boolean hasMoreElements() {
          isOpen();
          return index < _entries.length;
        }
        public Object nextElement()
          throws NoSuchElementException
        {
          if (hasMoreElements()) {
            String entry = _entries[index];
            index++;
            return getEntry(entry);
          } else {
            throw new NoSuchElementException();
          }
        }
      };
  }

  /**
   * Get the next entry in the Archive.  Equivalent to retrieving
   * entries from a {@link #entries enumeration}.
   */
  public PkgEntry getNextEntry()
    throws IllegalStateException, IOException    
  {
    // At the end this also clears the current entry, so getEntryInputStream and getEntryBuffer
    // then return null.
    _currentEntry = _entryEnum.hasMoreElements() ? (PkgEntry)_entryEnum.nextElement() : null;
    return _currentEntry;
  }

  /**
   * Get a DataInput stream to the current entry for byte-wise reading of
   * a Pkg archive entry.
   */
  public DataInput getEntryInputStream()
    throws IllegalStateException, IOException    
  {
    return _currentEntry != null ? new DataInputStream(getInputStream(_currentEntry)) : null;
  }

  /**
   * Get a ByteBuffer mapped to the current entry for byte-wise reading of
   * a Pkg archive entry.
   *
   */
  public ByteBuffer getEntryBuffer()
    throws IllegalStateException, IOException    
  {
    return _currentEntry != null ? getBuffer(_currentEntry) : null;
  }

  /**
   * Looks up the Pkg entry with the given name in the Pkg file
   */
  public PkgEntry getEntry(String name)
    throws IllegalStateException
  {
    if (name == null) {
      throw new NullPointerException("name");
    }

    isOpen();

    // Returns null for a name not listed in the header.
    return (PkgEntry)_pkgTable.get(name);
  }

  /**
   * Get a ByteBuffer to the specified entry for random data access.
   *
   * @param entry entry whose content is returned
   * @exception IOException if an I/O error has occurred
   */
  public ByteBuffer getBuffer(PkgEntry entry)
    throws IOException, IllegalStateException
  {
    if (entry == null) {
      throw new NullPointerException("PkgEntry");
    }

    if (entry._name == null) {
      throw new NullPointerException("name");
    }

    isOpen();

    // The limit is set before the position, so that a start beyond the previous limit is accepted.
    // This changes the shared mapping's limit and position, and each call resets both.
    _mbb.limit(entry._end).position(entry._start);
    // The slice shares the mapped content, but it starts at the entry's first byte with its own
    // position and limit.
    ByteBuffer bb = _mbb.slice();
    bb.limit(entry.getSize());
    // A slice always starts big-endian, so the detected order has to be applied again.
    bb.order(this._order);

    return bb;
  }

  /**
   * Get an InputStream for reading the contents of the specified entry.
   *
   * @param entry entry whose content is returned
   * @exception IOException if an I/O error has occurred
   */
  public InputStream getInputStream(PkgEntry entry)
    throws IOException, IllegalStateException
  {
    return new PkgEntryInputStream(getBuffer(entry));
  }

  private class PkgEntryInputStream extends InputStream {

    private ByteBuffer _bb;

    public PkgEntryInputStream(ByteBuffer bb) {
      _bb = bb;
    }

    public int available() throws IOException {
      return _bb.remaining();
    }

    public void close()
      throws IOException
    {
      if (_bb.remaining() > 0) {
        // Moving to the limit makes later reads return -1. The mapping itself is not released.
        _bb.position(_bb.limit());   // Move buffer to end.
      }
    }

    public int read()
      throws IOException
    {
      // Masking returns 0..255, so that a 0xff data byte is not mistaken for end of stream (-1).
      return _bb.hasRemaining() ? (_bb.get() & 0xff) : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      int remaining = _bb.remaining();

      if (remaining <= 0) {
        // A zero-length request returns 0 even at the end, and only a nonzero request reports end
        // of stream.
        return 0 == len ? len : -1;
      }
      //Adjust length to amount available.
      if (remaining < len) {
        len = remaining;
      }
      //Protect byte buffer should request be <=0
      if (len <= 0) {
        return 0;
      }

      _bb.get(b, off, len);
      return len;
    }

    public long skip(long n) throws IOException {
      //Adjust skip to amount available.
      int remaining = _bb.remaining();
      // The skip is clamped so the position never passes the limit.
      if (remaining < n) {
        n = remaining;
      }
      //Jump ahead, skipping
      int position = _bb.position();
      position += (int)n;
      _bb.position(position);
      return n;
    }
  }

  /**
   * Write an entry directly from the memory mapped archive
   * file to the supplied {@link WritableByteChannel}.
   * <p>
   * This can be an efficient way to transfer the entire contents of
   * an archive entry to another I/O device, especially for large entries.
   * The underlying {@link FileChannel} object may optimize the I/O transfer by
   * reading directly from the mapping to the target device.
   *
   * @see FileChannel#transferTo
   *
   * @param entry entry whose content is written
   * @exception IOException if an I/O error has occurred
   */
  public int writeTo(PkgEntry entry, WritableByteChannel wbc)
    throws IOException, IllegalStateException
  {
    if (entry == null) {
      throw new NullPointerException("PkgEntry");
    }
    if (entry._name == null) {
      throw new NullPointerException("name");
    }

    if (wbc == null) {
      throw new NullPointerException("WritableByteChannel");
    }

    isOpen();

    long position = entry._start;
    long size = entry.getSize();

    int nbWritten = 0;
    // transferTo reads straight from the file channel at the entry's offset. It can transfer fewer
    // bytes than requested, and the reported count is returned as an int.
    long nb = _fc.transferTo(position, size, wbc);
    nbWritten = (int)nb;

    return nbWritten;
  }

  /**
   * Write an entry directly from the memory mapped archive
   * file to the supplied {@link OutputStream}.
   * <p>
   * This can be an efficient way to transfer the entire contents of
   * an archive entry to another I/O device, especially for large entries.
   * The underlying {@link FileChannel} object may optimize the I/O transfer by
   * reading directly from the mapping to the target device.
   *
   * @see #writeTo(PkgEntry, WritableByteChannel)
   * @see FileChannel#transferTo
   *
   * @param entry entry whose content is written
   * @exception IOException if an I/O error has occurred
   */
  public int writeTo(PkgEntry entry, OutputStream os)
    throws IOException, IllegalStateException
  {
    return writeTo(entry, Channels.newChannel(os));
  }

  /**
   * Closes the Pkg file input stream.
   *
   * @exception IOException if an I/O error has occurred
   */
  public void close()
    throws IOException
  {
    _fis.close();
    // The null marks the file closed, and isOpen relies on it.
    _fis = null;
  }

  /**
   * @exception IOException if an I/O error has occurred
   */
  protected void finalize()
    throws IOException
  {
    close();
  }


  public ByteOrder order() {
    return _order;
  }

}
