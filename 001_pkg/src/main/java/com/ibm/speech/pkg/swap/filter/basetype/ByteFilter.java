/*
 * Passes bytes through without copying: each call returns a read-only view of every remaining byte
 * and consumes them all.
 */
package com.ibm.speech.pkg.swap.filter.basetype;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte Filter.
 */

public class ByteFilter extends PrimitiveTypeFilter
{
  /**
   * Constructor
   * @param order
   * @param length
   */
  public ByteFilter(ByteOrder order, int length)
  {
    super(order,1,length);
  }

  protected ByteBuffer typeFilter(ByteBuffer bb)
  {
    ByteBuffer fbb = bb.asReadOnlyBuffer();
    // A read-only view starts big-endian, so the source's order is copied onto it.
    fbb.order(bb.order());
    int nbb = fbb.remaining();
    bb.position(bb.position()+nbb);
    return fbb;
  }
}
