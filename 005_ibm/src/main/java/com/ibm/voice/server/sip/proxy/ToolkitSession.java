package com.ibm.voice.server.sip.proxy;

/**
 * The debug session the voice server opens with an INVITE to the toolkit's own URI: the address it was
 * invited at, the INFO request template built from the answer, the INFO sequence numbers and the CSeq of the
 * BYE that ends it.
 */
public class ToolkitSession extends Session
{
  private String address;
  private SIPRequest requestTemplate;
  private int lastInfoSequence = 0;
  private SIPRequest lastInfoRequestSent;
  private String byeCSeq;

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public SIPRequest getRequestTemplate()
  {
    return requestTemplate;
  }

  public void setRequestTemplate(SIPRequest requestTemplate)
  {
    this.requestTemplate = requestTemplate;
  }

  public synchronized void setLastInfoSequence(int sequence)
  {
    lastInfoSequence = sequence;
  }

  /** The next sequence number for a request this side sends. */
  public synchronized int incrementLastInfoSequence()
  {
    return ++lastInfoSequence;
  }

  public SIPRequest getLastInfoRequestSent()
  {
    return lastInfoRequestSent;
  }

  public void setLastInfoRequestSent(SIPRequest request)
  {
    lastInfoRequestSent = request;
  }

  public String getByeCSeq()
  {
    return byeCSeq;
  }

  public void setByeCSeq(String cseq)
  {
    byeCSeq = cseq;
  }
}
