/*
 * Stand-in for JAIN SIP 1.0's SipFactory (the API is not served): creates the factories and the stack of the
 * served JAIN SIP reference implementation (gov.nist), whatever vendor path name the caller asks for.
 */
package jain.protocol.ip.sip;

import jain.protocol.ip.sip.address.AddressFactory;
import jain.protocol.ip.sip.header.HeaderFactory;
import jain.protocol.ip.sip.message.MessageFactory;

public class SipFactory
{
  private static SipFactory instance;
  private final javax.sip.SipFactory factory = javax.sip.SipFactory.getInstance();

  private SipFactory()
  {
    factory.setPathName("gov.nist");
  }

  public static synchronized SipFactory getInstance()
  {
    if (instance == null)
    {
      instance = new SipFactory();
    }
    return instance;
  }

  /** The vendor stack named here is not served; the reference stack answers for every path name. */
  public void setPathName(String pathName)
  {
  }

  public AddressFactory createAddressFactory() throws SipException
  {
    try
    {
      return new AddressFactory(factory.createAddressFactory());
    }
    catch (javax.sip.PeerUnavailableException e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }

  public HeaderFactory createHeaderFactory() throws SipException
  {
    try
    {
      return new HeaderFactory(factory.createHeaderFactory());
    }
    catch (javax.sip.PeerUnavailableException e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }

  public MessageFactory createMessageFactory() throws SipException
  {
    try
    {
      return new MessageFactory(factory.createMessageFactory(), factory.createHeaderFactory());
    }
    catch (javax.sip.PeerUnavailableException e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }

  public SipStack createSipStack()
  {
    return new SipStack(factory);
  }
}
