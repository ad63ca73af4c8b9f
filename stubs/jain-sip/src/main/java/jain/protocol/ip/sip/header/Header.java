/*
 * Stand-in for JAIN SIP 1.0's Header (the API is not served): a header of the reference stack and its value.
 */
package jain.protocol.ip.sip.header;

public class Header
{
  final javax.sip.header.Header header;

  public Header(javax.sip.header.Header header)
  {
    this.header = header;
  }

  public javax.sip.header.Header getHeader()
  {
    return header;
  }

  /** The text after "Name:", as "application/sdp" for a Content-Type header. */
  public String getValue()
  {
    String text = header.toString();
    return text.substring(text.indexOf(':') + 1).trim();
  }
}
