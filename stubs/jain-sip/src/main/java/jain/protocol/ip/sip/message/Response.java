/*
 * Stand-in for JAIN SIP 1.0's Response (the API is not served), over a response of the reference stack.
 */
package jain.protocol.ip.sip.message;

public class Response extends Message
{
  public Response(javax.sip.message.Response response)
  {
    super(response);
  }

  public javax.sip.message.Response getResponse()
  {
    return (javax.sip.message.Response)message;
  }

  public int getStatusCode()
  {
    return getResponse().getStatusCode();
  }
}
