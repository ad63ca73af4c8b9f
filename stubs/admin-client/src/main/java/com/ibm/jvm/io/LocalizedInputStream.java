/*
 * Stand-in for the vendor JVM's LocalizedInputStream (not served). That JVM could convert a stream's text
 * between platform code pages; this one has no such layer, so the stream is handed back as it is.
 */
package com.ibm.jvm.io;

import java.io.InputStream;

public class LocalizedInputStream
{
  public static InputStream localize(InputStream in)
  {
    return in;
  }

  public static void dontUnwrap(InputStream in)
  {
  }
}
