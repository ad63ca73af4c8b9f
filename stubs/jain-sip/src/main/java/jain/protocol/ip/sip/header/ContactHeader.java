/*
 * Stand-in for JAIN SIP 1.0's ContactHeader (the API is not served).
 */
package jain.protocol.ip.sip.header;

public class ContactHeader extends Header
{
  public ContactHeader(javax.sip.header.Header header)
  {
    super(header);
  }
}
