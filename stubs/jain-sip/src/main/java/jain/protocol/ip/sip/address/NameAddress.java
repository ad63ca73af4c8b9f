/*
 * Stand-in for JAIN SIP 1.0's NameAddress (the API is not served), over an address of the reference stack.
 */
package jain.protocol.ip.sip.address;

public class NameAddress
{
  final javax.sip.address.Address address;

  public NameAddress(javax.sip.address.Address address)
  {
    this.address = address;
  }

  public javax.sip.address.Address getJainAddress()
  {
    return address;
  }

  public Object getAddress()
  {
    return new SipURL((javax.sip.address.SipURI)address.getURI());
  }

  public String toString()
  {
    return address.toString();
  }
}
