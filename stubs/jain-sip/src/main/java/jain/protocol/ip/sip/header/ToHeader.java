/*
 * Stand-in for JAIN SIP 1.0's ToHeader (the API is not served).
 */
package jain.protocol.ip.sip.header;

import java.text.ParseException;

public class ToHeader extends Header
{
  public ToHeader(javax.sip.header.ToHeader header)
  {
    super(header);
  }

  public String getTag()
  {
    return ((javax.sip.header.ToHeader)header).getTag();
  }

  /** A null tag removes the tag. */
  public void setTag(String tag) throws ParseException
  {
    javax.sip.header.ToHeader to = (javax.sip.header.ToHeader)header;
    if (tag == null)
    {
      to.removeParameter("tag");
    }
    else
    {
      to.setTag(tag);
    }
  }
}
