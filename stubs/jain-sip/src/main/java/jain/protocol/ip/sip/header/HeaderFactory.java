/*
 * Stand-in for JAIN SIP 1.0's HeaderFactory (the API is not served), handing on to the reference stack's.
 * From headers get a fresh tag, as the 1.0 stacks gave them.
 */
package jain.protocol.ip.sip.header;

import jain.protocol.ip.sip.address.NameAddress;

import java.text.ParseException;

import jain.protocol.ip.sip.SipException;

import javax.sip.InvalidArgumentException;

public class HeaderFactory
{
  private final javax.sip.header.HeaderFactory factory;

  public HeaderFactory(javax.sip.header.HeaderFactory factory)
  {
    this.factory = factory;
  }

  public FromHeader createFromHeader(NameAddress address) throws ParseException
  {
    return new FromHeader(factory.createFromHeader(address.getJainAddress(), Long.toHexString(System.nanoTime())));
  }

  public ToHeader createToHeader(NameAddress address) throws ParseException
  {
    return new ToHeader(factory.createToHeader(address.getJainAddress(), null));
  }

  public ViaHeader createViaHeader(String host, int port, String transport) throws ParseException, SipException
  {
    try
    {
      return new ViaHeader(factory.createViaHeader(host, port, transport, null));
    }
    catch (InvalidArgumentException e)
    {
      // The reference stack's checked InvalidArgumentException, as for a port it rejects, is
      // rethrown as SipException with the same message and cause.
      throw new SipException(e.getMessage(), e);
    }
  }

  public ContactHeader createContactHeader(NameAddress address)
  {
    return new ContactHeader(factory.createContactHeader(address.getJainAddress()));
  }

  public ContentTypeHeader createContentTypeHeader(String type, String subType) throws ParseException
  {
    return new ContentTypeHeader(factory.createContentTypeHeader(type, subType));
  }

  public CSeqHeader createCSeqHeader(long sequenceNumber, String method) throws ParseException, SipException
  {
    try
    {
      return new CSeqHeader(factory.createCSeqHeader(sequenceNumber, method));
    }
    catch (InvalidArgumentException e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }
}
