/*
 * Stand-in for JAIN SIP 1.0's SipStack (the API is not served). Its one listening point comes from the
 * application properties (sip.host, sip.port, sip.transport); the provider runs on a stack of the served
 * JAIN SIP reference implementation.
 */
package jain.protocol.ip.sip;

import com.ibm.workplace.sip.stack.transaction.util.ApplicationProperties;

import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

public class SipStack
{
  private final javax.sip.SipFactory factory;
  private String stackName = "SIP stack";
  private final ListeningPoint listeningPoint;

  SipStack(javax.sip.SipFactory factory)
  {
    this.factory = factory;
    ApplicationProperties p = ApplicationProperties.getInstance();
    listeningPoint = new ListeningPoint(p.getProperty("sip.host", "127.0.0.1"),
        Integer.parseInt(p.getProperty("sip.port", "5060")), p.getProperty("sip.transport", "udp"));
  }

  public void setStackName(String stackName)
  {
    this.stackName = stackName;
  }

  public Iterator getListeningPoints()
  {
    return Collections.singletonList(listeningPoint).iterator();
  }

  public SipProvider createSipProvider(ListeningPoint lp) throws SipException
  {
    try
    {
      Properties props = new Properties();
      props.setProperty("javax.sip.STACK_NAME", stackName);
      props.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
      javax.sip.SipStack stack = factory.createSipStack(props);
      javax.sip.ListeningPoint jlp = stack.createListeningPoint(lp.getHost(), lp.getPort(), lp.getTransport());
      return new SipProvider(stack.createSipProvider(jlp), lp);
    }
    catch (javax.sip.SipException e)
    {
      throw new SipException(e.getMessage(), e);
    }
    catch (javax.sip.InvalidArgumentException e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }
}
