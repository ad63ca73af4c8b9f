package com.ibm.voice.server.common.message;

/**
 * A response message: its status code.
 */
public interface Response
{
  int getStatusCode();
}
