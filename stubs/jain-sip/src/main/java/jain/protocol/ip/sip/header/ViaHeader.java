/*
 * Stand-in for JAIN SIP 1.0's ViaHeader (the API is not served).
 */
package jain.protocol.ip.sip.header;

public class ViaHeader extends Header
{
  public ViaHeader(javax.sip.header.Header header)
  {
    super(header);
  }
}
