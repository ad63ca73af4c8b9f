/*
 * Stand-in for JAIN SIP 1.0's Request (the API is not served), over a request of the reference stack.
 */
package jain.protocol.ip.sip.message;

public class Request extends Message
{
  public Request(javax.sip.message.Request request)
  {
    super(request);
  }

  public javax.sip.message.Request getRequest()
  {
    return (javax.sip.message.Request)message;
  }

  public String getMethod()
  {
    return getRequest().getMethod();
  }
}
