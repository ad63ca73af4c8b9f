/*
 * Copies 2-byte shorts into an allocated buffer, reading them in the source's byte order and
 * writing them in that buffer's order.
 */
package com.ibm.speech.pkg.swap.filter.basetype;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * ShortFilter, Filter short integers.
 */

public class ShortFilter extends PrimitiveTypeFilter
{
  public static final int BYTE_SIZE = 2;
  /**
   * Constructor
   * @param order
   * @param length
   */
  public ShortFilter(ByteOrder order, int length)
  {
    super(order,BYTE_SIZE,length);
  }

  protected ByteBuffer typeFilter(ByteBuffer bb)
  {
    // An odd trailing byte is left unread: with 7 bytes remaining, 3 shorts are copied and the
    // source advances 6 bytes.
    ShortBuffer sb = bb.asShortBuffer();
    ByteBuffer fbb = allocate(sb.remaining()*sizeof());
    fbb.asShortBuffer().put(sb);
    bb.position(bb.position()+fbb.remaining());
    return fbb;
  }

}
