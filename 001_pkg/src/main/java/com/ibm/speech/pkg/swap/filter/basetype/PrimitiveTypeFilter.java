/*
 * Base for filters that consume a fixed count of fixed-size values over successive filter calls.
 * Each call clamps the input to the bytes still owed and lets typeFilter convert and advance a
 * view. It then charges the whole values consumed against _length.
 */
package com.ibm.speech.pkg.swap.filter.basetype;

import com.ibm.speech.pkg.swap.filter.Filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PrimitiveTypeFilter, Abstract class for filters of fixed-size primitive values.
 */

public abstract class PrimitiveTypeFilter extends Filter
{
  protected int _typeSize;
  protected int _length;

  protected PrimitiveTypeFilter(ByteOrder order, int type, int length)
  {
    super(order,type);
    if (type<=0) throw new IllegalArgumentException("typeSize should be greater than 1, not "+type);
    _typeSize = type;
    if (length<=0) throw new IllegalArgumentException("length should be greater than 1, not "+length);
    _length = length;
  }

  public ByteBuffer filter(ByteBuffer bb)
  {
    ByteBuffer fbb = bb.asReadOnlyBuffer();
    fbb.order(bb.order());
    // Clamping keeps a call from reading past this field: with 3 ints owed and 20 bytes given,
    // only 12 are offered.
    if (fbb.remaining()>remainingBytes()) fbb.limit(fbb.position()+remainingBytes());
    ByteBuffer ffbb = typeFilter(fbb);
    // Counts the whole elements the view advanced; once none are left, the minimum length drops to
    // zero.
    _length -= (fbb.position()-bb.position())/sizeof();
    if (_length<=0) setMinimumLength(0);
    bb.position(fbb.position());
    return ffbb;
  }

  protected int remaining()
  {
    return _length;
  }

  protected int remainingBytes()
  {
    return _length*_typeSize;
  }

  public int sizeof()
  {
    return _typeSize;
  }

  protected abstract ByteBuffer typeFilter(ByteBuffer bb);

}
