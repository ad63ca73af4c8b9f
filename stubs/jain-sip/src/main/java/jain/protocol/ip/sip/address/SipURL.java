/*
 * Stand-in for JAIN SIP 1.0's SipURL (the API is not served), over a SIP URI of the reference stack.
 */
package jain.protocol.ip.sip.address;

public class SipURL
{
  final javax.sip.address.SipURI uri;

  public SipURL(javax.sip.address.SipURI uri)
  {
    this.uri = uri;
  }

  public javax.sip.address.SipURI getURI()
  {
    return uri;
  }

  public String getHost()
  {
    return uri.getHost();
  }

  public void setPort(int port)
  {
    uri.setPort(port);
  }

  public void setTransport(String transport) throws java.text.ParseException
  {
    uri.setTransportParam(transport);
  }

  public String toString()
  {
    return uri.toString();
  }
}
