/*
 * Stand-in for JAIN SIP 1.0's MessageFactory (the API is not served), handing on to the reference stack's.
 * Requests get the Max-Forwards header that the 1.0 API left to the stack.
 */
package jain.protocol.ip.sip.message;

import jain.protocol.ip.sip.address.SipURL;
import jain.protocol.ip.sip.header.CSeqHeader;
import jain.protocol.ip.sip.header.CallIdHeader;
import jain.protocol.ip.sip.header.ContentTypeHeader;
import jain.protocol.ip.sip.header.FromHeader;
import jain.protocol.ip.sip.header.Header;
import jain.protocol.ip.sip.header.ToHeader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import jain.protocol.ip.sip.SipException;

import javax.sip.InvalidArgumentException;

public class MessageFactory
{
  private final javax.sip.message.MessageFactory factory;
  private final javax.sip.header.HeaderFactory headers;

  public MessageFactory(javax.sip.message.MessageFactory factory, javax.sip.header.HeaderFactory headers)
  {
    this.factory = factory;
    this.headers = headers;
  }

  public Request createRequest(SipURL requestURI, String method, Header callId, Header cSeq, Header from, Header to,
      List viaHeaders, String body, ContentTypeHeader contentType) throws ParseException, SipException
  {
    Request request = createRequest(requestURI, method, callId, cSeq, from, to, viaHeaders);
    request.setBody(body, contentType);
    return request;
  }

  public Request createRequest(SipURL requestURI, String method, Header callId, Header cSeq, Header from, Header to,
      List viaHeaders) throws ParseException, SipException
  {
    // The 1.0-style wrappers are unwrapped into a new list, since the stack takes its own Via
    // header objects.
    List vias = new ArrayList();
    for (int i = 0; i < viaHeaders.size(); i++)
    {
      vias.add(((Header)viaHeaders.get(i)).getHeader());
    }
    try
    {
      // Max-Forwards starts at 70, the initial value RFC 3261 recommends.
      return new Request(factory.createRequest(requestURI.getURI(), method,
          (javax.sip.header.CallIdHeader)callId.getHeader(), (javax.sip.header.CSeqHeader)cSeq.getHeader(),
          (javax.sip.header.FromHeader)from.getHeader(), (javax.sip.header.ToHeader)to.getHeader(), vias,
          headers.createMaxForwardsHeader(70)));
    }
    catch (InvalidArgumentException e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }

  public Response createResponse(int statusCode, Request request) throws ParseException
  {
    return new Response(factory.createResponse(statusCode, request.getRequest()));
  }
}
