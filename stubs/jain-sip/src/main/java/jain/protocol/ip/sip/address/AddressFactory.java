/*
 * Stand-in for JAIN SIP 1.0's AddressFactory (the API is not served), handing on to the reference stack's.
 */
package jain.protocol.ip.sip.address;

import java.text.ParseException;

/**
 * JAIN SIP 1.0 has this as an interface got from SipFactory; here it wraps the stack's factory.
 */
public class AddressFactory
{
  private final javax.sip.address.AddressFactory factory;

  public AddressFactory(javax.sip.address.AddressFactory factory)
  {
    this.factory = factory;
  }

  public SipURL createSipURL(String host) throws ParseException
  {
    return new SipURL(factory.createSipURI(null, host));
  }

  public SipURL createSipURL(String user, String host) throws ParseException
  {
    return new SipURL(factory.createSipURI(user, host));
  }

  public NameAddress createNameAddress(SipURL url)
  {
    return new NameAddress(factory.createAddress(url.uri));
  }

  public NameAddress createNameAddress(String displayName, SipURL url) throws ParseException
  {
    javax.sip.address.Address address = factory.createAddress(url.uri);
    address.setDisplayName(displayName);
    return new NameAddress(address);
  }
}
