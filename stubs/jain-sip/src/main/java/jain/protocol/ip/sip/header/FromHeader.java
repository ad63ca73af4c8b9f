/*
 * Stand-in for JAIN SIP 1.0's FromHeader (the API is not served).
 */
package jain.protocol.ip.sip.header;

import jain.protocol.ip.sip.address.NameAddress;

public class FromHeader extends Header
{
  public FromHeader(javax.sip.header.FromHeader header)
  {
    super(header);
  }

  public NameAddress getNameAddress()
  {
    return new NameAddress(((javax.sip.header.FromHeader)header).getAddress());
  }
}
