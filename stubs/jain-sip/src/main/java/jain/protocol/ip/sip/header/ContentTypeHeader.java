/*
 * Stand-in for JAIN SIP 1.0's ContentTypeHeader (the API is not served).
 */
package jain.protocol.ip.sip.header;

public class ContentTypeHeader extends Header
{
  public ContentTypeHeader(javax.sip.header.Header header)
  {
    super(header);
  }
}
