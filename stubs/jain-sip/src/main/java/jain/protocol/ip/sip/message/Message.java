/*
 * Stand-in for JAIN SIP 1.0's Message (the API is not served): the header and body accessors the SIP phone
 * calls, over a message of the reference stack.
 */
package jain.protocol.ip.sip.message;

import jain.protocol.ip.sip.header.CSeqHeader;
import jain.protocol.ip.sip.header.CallIdHeader;
import jain.protocol.ip.sip.header.ContentTypeHeader;
import jain.protocol.ip.sip.header.FromHeader;
import jain.protocol.ip.sip.header.Header;
import jain.protocol.ip.sip.header.ToHeader;

import java.util.ListIterator;

public class Message
{
  final javax.sip.message.Message message;

  Message(javax.sip.message.Message message)
  {
    this.message = message;
  }

  /** Only the header's own object goes into the message; "first" of the 1.0 API is not needed here. */
  public void addHeader(Header header, boolean first)
  {
    message.addHeader(header.getHeader());
  }

  public CSeqHeader getCSeqHeader()
  {
    return new CSeqHeader((javax.sip.header.CSeqHeader)message.getHeader(javax.sip.header.CSeqHeader.NAME));
  }

  public ToHeader getToHeader()
  {
    return new ToHeader((javax.sip.header.ToHeader)message.getHeader(javax.sip.header.ToHeader.NAME));
  }

  public FromHeader getFromHeader()
  {
    return new FromHeader((javax.sip.header.FromHeader)message.getHeader(javax.sip.header.FromHeader.NAME));
  }

  public CallIdHeader getCallIdHeader()
  {
    return new CallIdHeader(message.getHeader(javax.sip.header.CallIdHeader.NAME));
  }

  public Header getContentLengthHeader()
  {
    return new Header(message.getContentLength());
  }

  public Header getContentTypeHeader()
  {
    javax.sip.header.Header h = message.getHeader(javax.sip.header.ContentTypeHeader.NAME);
    return h == null ? null : new ContentTypeHeader(h);
  }

  /** The Contact headers, or null when there is none. */
  public ListIterator getContactHeaders()
  {
    ListIterator it = message.getHeaders(javax.sip.header.ContactHeader.NAME);
    return (it != null && it.hasNext()) ? it : null;
  }

  public byte[] getBodyAsBytes()
  {
    return message.getRawContent();
  }

  public void setBody(String body, ContentTypeHeader contentType) throws java.text.ParseException
  {
    message.setContent(body, (javax.sip.header.ContentTypeHeader)contentType.getHeader());
  }

  public String toString()
  {
    return message.toString();
  }
}
