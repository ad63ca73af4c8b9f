/*
 * Stand-in for the vendor JVM's LocalizedOutputStream (not served): no code page layer here, so the
 * stream is handed back as it is.
 */
package com.ibm.jvm.io;

import java.io.OutputStream;

public class LocalizedOutputStream
{
  public static OutputStream localize(OutputStream out)
  {
    return out;
  }
}
