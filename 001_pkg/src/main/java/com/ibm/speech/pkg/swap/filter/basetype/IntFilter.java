/*
 * Copies 4-byte ints into an allocated buffer, reading them in the source's byte order and writing
 * them in that buffer's order.
 */
package com.ibm.speech.pkg.swap.filter.basetype;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Integer filter.
 */

public class IntFilter extends PrimitiveTypeFilter
{
  public static final int BYTE_SIZE = 4;
  /**
   * Constructor
   * @param order
   * @param length
   */
  public IntFilter(ByteOrder order, int length)
  {
    super(order,BYTE_SIZE,length);
  }

  protected ByteBuffer typeFilter(ByteBuffer bb)
  {
    // A partial trailing int is left unread: with 10 bytes remaining, 2 ints are copied and the
    // source advances 8 bytes.
    IntBuffer ib = bb.asIntBuffer();
    ByteBuffer fbb = allocate(ib.remaining()*sizeof());
    fbb.asIntBuffer().put(ib);
    bb.position(bb.position()+fbb.remaining());
    return fbb;
  }

}
