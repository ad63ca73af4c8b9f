/*
 * Stand-in for the application server admin client's ConnectorException (not served): the connection to
 * the server's JMX connector failed.
 */
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception
{
  public ConnectorException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
