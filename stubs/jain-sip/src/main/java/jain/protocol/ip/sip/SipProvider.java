/*
 * Stand-in for JAIN SIP 1.0's SipProvider (the API is not served). Transactions of the served JAIN SIP
 * reference stack are handed to the caller as numeric ids; requests, responses and time-outs from that stack
 * reach the caller's SipListener as SipEvents.
 */
package jain.protocol.ip.sip;

import jain.protocol.ip.sip.header.CallIdHeader;
import jain.protocol.ip.sip.message.Request;
import jain.protocol.ip.sip.message.Response;

import java.util.HashMap;
import java.util.Map;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.TimeoutEvent;
import javax.sip.Transaction;
import javax.sip.TransactionTerminatedEvent;

public class SipProvider
{
  private final javax.sip.SipProvider provider;
  private final ListeningPoint listeningPoint;
  private SipListener listener;
  private final Map transactions = new HashMap();
  private final Map ids = new HashMap();
  private long lastId = 0;

  SipProvider(javax.sip.SipProvider provider, ListeningPoint listeningPoint) throws javax.sip.SipException
  {
    this.provider = provider;
    this.listeningPoint = listeningPoint;
    try
    {
      provider.addSipListener(new StackListener());
    }
    catch (java.util.TooManyListenersException e)
    {
      throw new javax.sip.SipException(e.getMessage(), e);
    }
  }

  public void addSipListener(SipListener listener)
  {
    this.listener = listener;
  }

  public ListeningPoint getListeningPoint()
  {
    return listeningPoint;
  }

  public CallIdHeader getNewCallIdHeader()
  {
    return new CallIdHeader(provider.getNewCallId());
  }

  private synchronized long register(Transaction t)
  {
    if (t == null)
    {
      return -1;
    }
    Long id = (Long)ids.get(t);
    if (id == null)
    {
      id = new Long(++lastId);
      ids.put(t, id);
      transactions.put(id, t);
    }
    return id.longValue();
  }

  private synchronized Transaction transaction(long id) throws SipException
  {
    Transaction t = (Transaction)transactions.get(new Long(id));
    if (t == null)
    {
      throw new SipException("Unknown transaction " + id, null);
    }
    return t;
  }

  public long sendRequest(Request request) throws SipException
  {
    try
    {
      ClientTransaction ct = provider.getNewClientTransaction(request.getRequest());
      long id = register(ct);
      Dialog dialog = ct.getDialog();
      // a request within an established call (a BYE) goes through its dialog, which numbers it
      if (dialog != null && dialog.getState() != null && !javax.sip.message.Request.INVITE.equals(request.getMethod()))
      {
        dialog.sendRequest(ct);
      }
      else
      {
        ct.sendRequest();
      }
      return id;
    }
    catch (javax.sip.SipException e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }

  public void sendResponse(long transactionId, Response response) throws SipException
  {
    try
    {
      ((ServerTransaction)transaction(transactionId)).sendResponse(response.getResponse());
    }
    catch (Exception e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }

  public void sendAck(long transactionId) throws SipException
  {
    try
    {
      ClientTransaction ct = (ClientTransaction)transaction(transactionId);
      Dialog dialog = ct.getDialog();
      long seq = ((javax.sip.header.CSeqHeader)ct.getRequest().getHeader(javax.sip.header.CSeqHeader.NAME)).getSeqNumber();
      dialog.sendAck(dialog.createAck(seq));
    }
    catch (Exception e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }

  /**
   * The retransmit argument is never read in this stub, unlike JAIN SIP 1.0, where it chooses
   * whether the BYE is retransmitted; here the BYE always goes out through the dialog of the given
   * transaction.
   */
  public long sendBye(long transactionId, boolean retransmit) throws SipException
  {
    try
    {
      Dialog dialog = transaction(transactionId).getDialog();
      ClientTransaction ct = provider.getNewClientTransaction(dialog.createRequest(javax.sip.message.Request.BYE));
      long id = register(ct);
      dialog.sendRequest(ct);
      return id;
    }
    catch (javax.sip.SipException e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }

  public long sendCancel(long transactionId) throws SipException
  {
    try
    {
      ClientTransaction ct = provider.getNewClientTransaction(((ClientTransaction)transaction(transactionId)).createCancel());
      long id = register(ct);
      ct.sendRequest();
      return id;
    }
    catch (javax.sip.SipException e)
    {
      throw new SipException(e.getMessage(), e);
    }
  }

  /** Hands the reference stack's events on to the caller's listener. */
  private class StackListener implements javax.sip.SipListener
  {
    public void processRequest(RequestEvent event)
    {
      javax.sip.message.Request request = event.getRequest();
      ServerTransaction st = event.getServerTransaction();
      try
      {
        if (st == null && !javax.sip.message.Request.ACK.equals(request.getMethod()))
        {
          st = provider.getNewServerTransaction(request);
        }
      }
      catch (javax.sip.SipException e)
      {
        return;
      }
      if (listener != null)
      {
        listener.processRequest(new SipEvent(SipProvider.this, new Request(request), register(st), true));
      }
    }

    public void processResponse(ResponseEvent event)
    {
      if (listener != null)
      {
        listener.processResponse(new SipEvent(SipProvider.this, new Response(event.getResponse()), register(event.getClientTransaction()), false));
      }
    }

    public void processTimeout(TimeoutEvent event)
    {
      if (listener != null)
      {
        Transaction t = event.isServerTransaction() ? (Transaction)event.getServerTransaction() : event.getClientTransaction();
        listener.processTimeOut(new SipEvent(SipProvider.this, null, register(t), event.isServerTransaction()));
      }
    }

    public void processIOException(IOExceptionEvent event)
    {
    }

    public synchronized void processTransactionTerminated(TransactionTerminatedEvent event)
    {
    }

    public void processDialogTerminated(DialogTerminatedEvent event)
    {
    }
  }
}
