package com.ibm.speech.pkg;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;

/**
 *
 * Common base interface for all PKG's Input Streams and files
 * incapsulate main tasks - obtain entries and provide I/O functionality on entries data
 *
 */
public interface PkgInput {

  /** Returns the total number of bytes
    * @exception IOException if there is a problem getting I/O stream
    */
  int size() throws IOException;

  /**
   * Returns an enumeration of the package entry names.
   */
  Enumeration entryNames() throws IllegalStateException;

  /**
   * Return an enumeration of package entries
   */
  Enumeration entries() throws IllegalStateException;

  /**
   * Generates PkgEntry - next entry in the package
   * @return PkgEntry object or null, if there is no MORE entries
   * @exception IllegalStateException
   * @exception IOException
   */
  PkgEntry getNextEntry() throws IllegalStateException, IOException;

  /**
   * Returns DataInput object to read current entry.
   * @return DataInput object or null, if not applicable
   * @exception IllegalStateException
   * @exception IOException
   */
  DataInput getEntryInputStream() throws IllegalStateException, IOException;

  /**
   * provides byte buffer with current entry data
   *
   * @return buffer with the current entry data
   * @exception IllegalStateException
   * @exception IOException
   */
  ByteBuffer getEntryBuffer() throws IllegalStateException, IOException;

  /** Returns the byte order of memory based read/write views
   * (ByteBuffer, IntBuffer, FloatBuffer, etc) created from the getEntryBuffer()
   * or other views created by their views
   * @return byte order of views of associated buffer
   * @see ByteOrder
   */
  ByteOrder order();

}
