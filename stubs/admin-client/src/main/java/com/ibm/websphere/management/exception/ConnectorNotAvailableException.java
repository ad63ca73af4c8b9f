/*
 * Stand-in for the application server admin client's ConnectorNotAvailableException (not served): the
 * server's JMX connector cannot be reached.
 */
package com.ibm.websphere.management.exception;

public class ConnectorNotAvailableException extends ConnectorException
{
  public ConnectorNotAvailableException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
