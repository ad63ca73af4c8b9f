/*
 * Stand-in for JAIN SIP 1.0's CSeqHeader (the API is not served).
 */
package jain.protocol.ip.sip.header;

import java.text.ParseException;

public class CSeqHeader extends Header
{
  public CSeqHeader(javax.sip.header.CSeqHeader header)
  {
    super(header);
  }

  public String getMethod()
  {
    return ((javax.sip.header.CSeqHeader)header).getMethod();
  }

  public void setMethod(String method) throws ParseException
  {
    ((javax.sip.header.CSeqHeader)header).setMethod(method);
  }
}
