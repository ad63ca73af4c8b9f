/*
 * Stand-in for JAIN SIP 1.0's CallIdHeader (the API is not served).
 */
package jain.protocol.ip.sip.header;

public class CallIdHeader extends Header
{
  public CallIdHeader(javax.sip.header.Header header)
  {
    super(header);
  }
}
