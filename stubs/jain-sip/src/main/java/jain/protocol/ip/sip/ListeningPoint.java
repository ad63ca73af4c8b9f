/*
 * Stand-in for JAIN SIP 1.0's ListeningPoint (the API is not served): host, port and lower-case transport.
 */
package jain.protocol.ip.sip;

public class ListeningPoint
{
  private final String host;
  private final int port;
  private final String transport;

  public ListeningPoint(String host, int port, String transport)
  {
    this.host = host;
    this.port = port;
    this.transport = transport.toLowerCase();
  }

  public String getHost()
  {
    return host;
  }

  public int getPort()
  {
    return port;
  }

  public String getTransport()
  {
    return transport;
  }
}
