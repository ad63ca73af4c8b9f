package com.ibm.voice.server.common.message;

/**
 * A request message: its method, as an index into the protocol's method names.
 */
public interface Request
{
  int getMethod();
}
