/*
 * A SIP user agent that places and receives one call at a time through a JAIN SIP provider, and
 * drives an RTP media model for the audio. makeCall sends an INVITE with an SDP body and blocks on
 * the provider's monitor. It wakes when processResponse, cancelCall or processTimeOut sets
 * inviteDone and notifies. processRequest handles an incoming INVITE: it sends 100 and 180, waits
 * up to 30 seconds in answerCall, then replies with 200 and SDP or with 603. Caller threads and
 * stack callbacks both read and write tnsId, callEstablished, callAnswered, originalInvite and the
 * To tag. A listener must be registered before any call, because status messages go to it without
 * a null check.
 */
package com.ibm.voice.server.sip.phone;

import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voicetools.sipclient.SipclientPlugin;
import com.ibm.vxi.media.rtp.RTPMediaModel;
import com.ibm.workplace.sip.stack.transaction.util.ApplicationProperties;

import jain.protocol.ip.sip.ListeningPoint;
import jain.protocol.ip.sip.SipEvent;
import jain.protocol.ip.sip.SipFactory;
import jain.protocol.ip.sip.SipListener;
import jain.protocol.ip.sip.SipProvider;
import jain.protocol.ip.sip.SipStack;
import jain.protocol.ip.sip.address.AddressFactory;
import jain.protocol.ip.sip.address.NameAddress;
import jain.protocol.ip.sip.address.SipURL;
import jain.protocol.ip.sip.header.CSeqHeader;
import jain.protocol.ip.sip.header.CallIdHeader;
import jain.protocol.ip.sip.header.ContactHeader;
import jain.protocol.ip.sip.header.ContentTypeHeader;
import jain.protocol.ip.sip.header.FromHeader;
import jain.protocol.ip.sip.header.HeaderFactory;
import jain.protocol.ip.sip.header.ToHeader;
import jain.protocol.ip.sip.header.ViaHeader;
import jain.protocol.ip.sip.message.MessageFactory;
import jain.protocol.ip.sip.message.Request;
import jain.protocol.ip.sip.message.Response;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

public final class SIPPhone implements SipListener
{
  private HeaderFactory headerFactory = null;
  private SipProvider sipProvider = null;
  private MessageFactory messageFactory = null;
  private AddressFactory addressFactory = null;

  static Logger logger = Logger.getLogger("SIPPhoneHandler");

  private NameAddress uacNA = null;
  private SipURL uacAddress = null;
  private SipURL uasAddress = null;
  private NameAddress uasNA = null;

  private RTPMediaModel rtpModel = null;

  private boolean callEstablished = false;
  private boolean callAnswered = false;

  /**
   * Holds the last transaction id reported by a stack callback. ACK, CANCEL, the fallback BYE and
   * every sent response use it, and it is set back to 0 after a declined call.
   */
  private long tnsId = 0;

  /**
   * Guarded by the sipProvider monitor. makeCall sets it false before sending. A 200 OK, any other
   * final INVITE response, cancelCall or a client-transaction timeout sets it true.
   */
  private boolean inviteDone = false;

  /**
   * OK_BYE and OK_INVITE are selectors for buildResponse, kept outside the SIP status range so
   * they can't clash with 100, 180 or 603. Both produce status 200.
   */
  private final int OK_BYE = 1001;
  private final int OK_INVITE = 1002;

  private SIPPhoneListener phoneListener = null;

  private String documentUri = null;
  private String toolkitMode = null;

  /**
   * Set only by makeCall and cleared when a new INVITE comes in. When set, hangupCall builds its
   * own BYE from it instead of calling sendBye.
   */
  private Request originalInvite = null;
  private String originalToHeaderTag = null;

  /**
   * If any step fails, the rest are skipped; the error is logged and the constructor throws.
   */
  public SIPPhone()
  {
    try
    {
      // The properties are merged before the factory and stack are created. If the file can't be
      // found, getProperties returns an empty Properties object and construction goes on.
      ApplicationProperties.getInstance().add(getProperties("phone.properties"));
      SipFactory sipFactory = SipFactory.getInstance();
      sipFactory.setPathName("com.ibm.workplace");
      addressFactory = sipFactory.createAddressFactory();
      headerFactory = sipFactory.createHeaderFactory();
      messageFactory = sipFactory.createMessageFactory();

      // create stack
      SipStack sipStack = sipFactory.createSipStack();
      sipStack.setStackName("SIPPhoneHandler Implementation SIP stack");

      // create provider
      sipProvider = sipStack.createSipProvider((ListeningPoint)sipStack.getListeningPoints().next());
      // Registers this object to receive every request, response and timeout callback from the
      // provider.
      sipProvider.addSipListener(this);

      // The default local address has the listening point's host and port but no user part.
      // setupCaller can replace it.
      uacAddress = addressFactory.createSipURL(sipProvider.getListeningPoint().getHost());
      uacAddress.setPort(sipProvider.getListeningPoint().getPort());
      uacNA = addressFactory.createNameAddress(uacAddress);
      // A failure here, or in any step above, is wrapped in a RuntimeException, so no half-built
      // phone is returned.
      rtpModel = new RTPMediaModel("rtpm.properties");
    }
    catch (Exception e)
    {
      logger.severe("SIPPhoneHandler::SipPhoneHandler " + e);
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  /**
   * Call before makeCall so that From and Contact carry the user part and display name. Errors are
   * only logged, not thrown.
   */
  public void setupCaller(String uacAddressString)
  {
    try
    {
      uacAddress = addressFactory.createSipURL(uacAddressString, sipProvider.getListeningPoint().getHost());
      uacAddress.setPort(sipProvider.getListeningPoint().getPort());
      uacNA = addressFactory.createNameAddress(uacAddressString, uacAddress);
    }
    catch (Exception e)
    {
      logger.severe("SIPPhoneHandler::setupCaller " + e);
      e.printStackTrace();
    }
  }

  /**
   * Blocks the calling thread until the INVITE transaction ends. Returns true only when a 200 OK
   * set callEstablished. Returns false when a call is already up, when the call is cancelled,
   * rejected or timed out, or on any exception.
   */
  public boolean makeCall(String userStr, String targetIP, int portNum)
  {
    boolean success = false;
    try
    {
      if (!isCallEstablished())
      {

        // A null user gives a request URI made of the host alone.
        if (userStr != null)
        {
          uasAddress = addressFactory.createSipURL(userStr, targetIP);
          uasAddress.setPort(portNum);
          uasNA = addressFactory.createNameAddress(uasAddress);
        }
        else
        {
          uasAddress = addressFactory.createSipURL(targetIP);
          uasAddress.setPort(portNum);
          uasNA = addressFactory.createNameAddress(uasAddress);
        }

        // create From header
        FromHeader from = headerFactory.createFromHeader(uacNA);

        ToHeader to = headerFactory.createToHeader(uasNA);

        // create Via header & stuff into new ArrayList
        String transport = sipProvider.getListeningPoint().getTransport();
        // Lowercase "udp" and "tcp" are upper-cased for the Via header. Any other transport name
        // is passed through unchanged.
        if (transport.equals("udp"))
        {
          transport = "UDP";
        }
        else if (transport.equals("tcp"))
        {
          transport = "TCP";
        }
        ViaHeader via = headerFactory.createViaHeader(sipProvider.getListeningPoint().getHost(), sipProvider.getListeningPoint().getPort(), transport);
        ArrayList viaHeaders = new ArrayList();
        viaHeaders.add(via);

        // create Contact header
        uasAddress.setTransport(sipProvider.getListeningPoint().getTransport());

        ContactHeader contact = headerFactory.createContactHeader(uacNA);

        ContentTypeHeader contentType = headerFactory.createContentTypeHeader("application", "sdp");

        // The offer carries the local host, the local RTP port and the send codec. For example,
        // codec 0 gives the parameter string "codec=0&cn=86&dtmf=101".
        SessionDescription sessionDescription = SessionDescription.create(uacAddress.getHost(), rtpModel.getLocalPort(), "codec=" + rtpModel.getRtpSendCodec() + "&cn=86&dtmf=101");

        // Optional extra SDP lines. The setters already prefix them with "i=ibm-uri " or
        // "i=ibm-toolkit ".
        if (getDocumentUri() != null)
        {
          sessionDescription.add(getDocumentUri());
        }
        if (getToolkitMode() != null)
        {
          sessionDescription.add(getToolkitMode());
        }

        // create a new CallId header
        CallIdHeader callId = sipProvider.getNewCallIdHeader();

        // create a new Cseq header
        CSeqHeader cSeq = headerFactory.createCSeqHeader(1L, "INVITE");

        Request inviteRequest = messageFactory.createRequest(uasAddress, "INVITE", callId, cSeq, from, to, viaHeaders, sessionDescription.toString(), contentType);
        inviteRequest.addHeader(contact, false);

        // phoneListener must be set already. Otherwise the NullPointerException is caught and
        // false is returned before anything is sent.
        phoneListener.statusReceived("Sending INVITE to \n" + uasNA.toString());

        // Kept so that hangupCall can reuse this INVITE's Call-ID, From and To headers.
        originalInvite = inviteRequest;

        synchronized (sipProvider)
        {
          // Reset before sending, so that a quick final response which sets the flag true is not
          // overwritten and the wait below sees it.
          inviteDone = false;
        }
        tnsId = sipProvider.sendRequest(inviteRequest);

        // wait until processResponse or cancelCall wakes us up
        synchronized (sipProvider)
        {
          // The loop absorbs spurious wakeups. There is no timeout, so only a final response,
          // cancelCall or a client timeout ends the wait.
          while (!inviteDone)
          {
            sipProvider.wait();
          }
        }

        success = callEstablished;
      }
    }
    catch (Exception ex)
    {
      logger.severe("SIPPhoneHandler::makeCall " + ex);
      ex.printStackTrace();
    }
    return success;
  }

  /**
   * Waits up to 30 seconds on the listener's monitor, then returns callAnswered. To accept the
   * call, another thread sets callAnswered true and notifies the listener object. A timeout with
   * no such change declines the call.
   */
  public boolean answerCall()
  {
    boolean result = true;
    try
    {
      synchronized (phoneListener)
      {
        phoneListener.wait(30 * 1000);
      }

      result = isCallAnswered();
    }
    catch (Exception e)
    {
      logger.severe("SIPPhoneHandler::answerCall " + e);
      e.printStackTrace();
    }
    return result;
  }

  public boolean hangupCall()
  {
    boolean result = false;
    try
    {
      // Does nothing unless a call is up. callEstablished stays true here and is cleared when the
      // BYE's response reaches processResponse.
      if (callEstablished)
      {
        // An outgoing call gets a BYE built from the stored INVITE. An incoming call, where
        // originalInvite was cleared, lets the stack build the BYE from tnsId.
        if (originalInvite != null)
        {
          // The INVITE went out with CSeq 1, so the BYE takes the next number.
          CSeqHeader cSeq = headerFactory.createCSeqHeader(2L, "BYE");
          String transport = sipProvider.getListeningPoint().getTransport();
          if (transport.equals("udp"))
          {
            transport = "UDP";
          }
          else if (transport.equals("tcp"))
          {
            transport = "TCP";
          }
          ViaHeader via = headerFactory.createViaHeader(sipProvider.getListeningPoint().getHost(), sipProvider.getListeningPoint().getPort(), transport);
          ArrayList viaHeaders = new ArrayList();
          viaHeaders.add(via);
          SipURL requestURI = uasAddress;
          // The stored INVITE's To header object is changed in place to carry the remote tag, so
          // the BYE matches the dialog.
          ToHeader toHeader = (ToHeader)originalInvite.getToHeader();
          // The tag is the one captured from the 180 RINGING or the 200 OK.
          toHeader.setTag(originalToHeaderTag);


          Request requestBye = messageFactory.createRequest(requestURI, "BYE", originalInvite.getCallIdHeader(), cSeq, originalInvite.getFromHeader(), toHeader, viaHeaders);

          sipProvider.sendRequest(requestBye);
        }
        else
        {
          sipProvider.sendBye(tnsId, false);
        }
        // Audio stops as soon as the BYE is sent, without waiting for its response.
        stopAudio();
        phoneListener.statusReceived("Ending Call, Waiting for Acknowlegment");

        result = true;
      }
    }
    catch (Exception e)
    {
      logger.severe("SIPPhoneHandler::hangupCall " + e);
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Acts only while no call is established. It wakes makeCall first, so makeCall returns false,
   * then sends CANCEL on the current transaction.
   */
  public boolean cancelCall()
  {
    boolean result = false;
    try
    {
      if (!callEstablished)
      {

        synchronized (sipProvider)
        {
          inviteDone = true;
          sipProvider.notify();
        }

        sipProvider.sendCancel(tnsId);
        phoneListener.statusReceived("Cancelling Call ");
        result = true;
      }
    }
    catch (Exception e)
    {
      logger.severe("SIPPhoneHandler::cancelCall " + e);
      e.printStackTrace();
    }
    return result;
  }

  public void processResponse(SipEvent e)
  {
    try
    {
      Response response = (Response)e.getMessage();
      int rc = response.getStatusCode();
      String method = ((CSeqHeader)response.getCSeqHeader()).getMethod();

      // Negative ids are ignored, so tnsId keeps the previous transaction.
      if (e.getTransactionId() >= 0)
      {
        tnsId = e.getTransactionId();
      }

      if (method.equalsIgnoreCase("INVITE"))
      {

        switch (rc)
        {

          case 100:
            phoneListener.statusReceived("Transaction: " + tnsId + ", Received 100 TRYING from \n" + response.getToHeader().getValue());
            break;
          case 180:
            phoneListener.statusReceived("Transaction: " + tnsId + ", Received 180 RINGING from \n" + response.getToHeader().getValue());
            // The tag seen on 180 is kept in case no 200 follows. A later 200 overwrites it.
            originalToHeaderTag = response.getToHeader().getTag();
            break;
          case 200:
            phoneListener.statusReceived("Transaction: " + tnsId + ", Received 200 OK from \n" + response.getToHeader().getValue());
            originalToHeaderTag = response.getToHeader().getTag();
            // The SDP answer is parsed only when Content-Length is not "0" and the Content-Type is
            // application/sdp.
            if ((!response.getContentLengthHeader().getValue().equals("0")) && (response.getContentTypeHeader().getValue().equalsIgnoreCase("application/sdp")))
            {
              SessionDescription sd = SessionDescription.create(response.getBodyAsBytes());
              String remoteMediaType = sd.getMediaURI(uasAddress.getHost());
              if (remoteMediaType == null)
              {
                remoteMediaType = sd.getMediaURI((String[])sd.getMediaDescriptions().get(0));
              }
              URI uri = URI.create(remoteMediaType);
              String remoteHost = uri.getHost();
              int remotePort = uri.getPort();
              rtpModel.reInvite(remoteHost, remotePort);

              // startAudio ignores its flag, so both branches start all four audio streams.
              startAudio(true);
            }
            else
            {
              startAudio(false);
            }

            // send ACK
            sipProvider.sendAck(tnsId);

            callEstablished = true;

            synchronized (sipProvider)
            {
              inviteDone = true;
              sipProvider.notify();
            }

            phoneListener.statusReceived("Transaction: " + tnsId + ", Call Established with \n" + response.getToHeader().getValue());
            break;
          default:

            // Any other final code ends the wait with callEstablished still false; provisional
            // codes leave it waiting.
            if (rc >= 200)
            {
              synchronized (sipProvider)
              {
                inviteDone = true;
                sipProvider.notify();
              }
            }
            break;
        }
      }
      else if (method.equalsIgnoreCase("BYE") || method.equalsIgnoreCase("CANCEL"))
      {
        // The response to our BYE or CANCEL marks the call as ended. Audio was already stopped by
        // hangupCall.
        callEstablished = false;
        phoneListener.statusReceived("Transaction: " + tnsId + ", Call Ended with \n" + response.getToHeader().getValue());
      }
    }
    catch (Exception ex)
    {
      logger.severe("SIPPhoneHandler::processResponse " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Returns null for any code not listed here, or when building the response fails.
   */
  private Response buildResponse(Request request, int respCode)
  {
    Response response = null;
    try
    {

      switch (respCode)
      {

        // 1xx responses
        case 100:
        case 180:
          response = messageFactory.createResponse(respCode, request);
          break;

        case OK_BYE:
          response = messageFactory.createResponse(200, request);
          break;

        case OK_INVITE:
          // The answer carries the same kind of SDP as the offer in makeCall: local host, RTP port
          // and send codec.
          SessionDescription sessionDescription = SessionDescription.create(uacAddress.getHost(), rtpModel.getLocalPort(), "codec=" + rtpModel.getRtpSendCodec() + "&cn=86&dtmf=101");
          ContentTypeHeader contentType = headerFactory.createContentTypeHeader("application", "sdp");
          response = messageFactory.createResponse(200, request);
          response.setBody(sessionDescription.toString(), contentType);
          ContactHeader contact = headerFactory.createContactHeader(uacNA);
          // A Contact header is added only when the factory did not already copy one into the
          // response.
          if (response.getContactHeaders() == null)
          {
            response.addHeader(contact, false);
          }
          break;

        case 603:
          response = messageFactory.createResponse(603, request);

          break;
      }
    }
    catch (Exception e)
    {
      logger.severe("SIPPhoneHandler::buildRes " + e);
      e.printStackTrace();
    }

    return response;
  }

  public void processRequest(SipEvent event)
  {
    // This method is invoked by stack when a new sip request has arrived.
    try
    {
      Request request = (Request)event.getMessage();
      String method = request.getMethod();
      // Same rule as in processResponse: negative ids leave tnsId unchanged.
      if (event.getTransactionId() >= 0)
      {
        tnsId = event.getTransactionId();
      }

      // The remote side hung up. The BYE is answered with 200, then audio stops and the call is
      // marked ended.
      if (method.equalsIgnoreCase("BYE"))
      {
        sipProvider.sendResponse(tnsId, buildResponse(request, OK_BYE));
        phoneListener.statusReceived("Transaction: " + tnsId + ", Call Ended,  Remote Phone Hangup");
        stopAudio();
        callEstablished = false;
      }
      else if (method.equalsIgnoreCase("INVITE"))
      {
        String remoteHost = null;
        int remotePort = 0;
        // Without an SDP body, remoteHost stays null and remotePort stays 0, and reInvite is
        // skipped below.
        if ((!request.getContentLengthHeader().getValue().equals("0")) && (request.getContentTypeHeader().getValue().equalsIgnoreCase("application/sdp")))
        {
          SessionDescription sd = SessionDescription.create(request.getBodyAsBytes());

          // First looks for a media entry matching the caller's From host, else takes the first
          // media description.
          String remoteMediaType = sd.getMediaURI(((SipURL)request.getFromHeader().getNameAddress().getAddress()).getHost());
          if (remoteMediaType == null)
          {
            remoteMediaType = sd.getMediaURI((String[])sd.getMediaDescriptions().get(0));
          }

          URI uri = URI.create(remoteMediaType);
          remoteHost = uri.getHost();
          remotePort = uri.getPort();
        }

        // An INVITE during an established call is a re-INVITE. It is answered at once with 200 and
        // SDP, without ringing or waiting.
        if (callEstablished)
        {
          // reinvite

          // send SDP
          sipProvider.sendResponse(tnsId, buildResponse(request, OK_INVITE));
          phoneListener.statusReceived("Transaction: " + tnsId + ", Accepted Re-INVITE from \n" + request.getFromHeader().getValue());

          setCallAnswered(true);

          if (remoteHost != null)
          {
            rtpModel.reInvite(remoteHost, remotePort);
          }
          if ((!request.getContentLengthHeader().getValue().equals("0")) && (request.getContentTypeHeader().getValue().equalsIgnoreCase("application/sdp")))
          {
            startAudio(true);
          }
          else
          {
            startAudio(false);
          }
        }
        else
        {
          // A new incoming call: the answer flag is reset, and originalInvite is cleared so that
          // hangupCall later uses sendBye.
          setCallAnswered(false);
          originalInvite = null;
          phoneListener.statusReceived("Transaction: " + tnsId + ", Received INVITE from \n" + request.getFromHeader().getValue());

          // send 100
          sipProvider.sendResponse(tnsId, buildResponse(request, 100));
          phoneListener.statusReceived("Transaction: " + tnsId + ", Sending 100 TRYING to \n" + request.getFromHeader().getValue());

          // send 180
          sipProvider.sendResponse(tnsId, buildResponse(request, 180));
          phoneListener.statusReceived("Transaction: " + tnsId + ", Sending 180 RINGING to \n" + request.getFromHeader().getValue());

          // Blocks this stack callback thread for up to 30 seconds while 100 and 180 have already
          // been sent.
          if (answerCall())
          {
            if (remoteHost != null)
            {
              rtpModel.reInvite(remoteHost, remotePort);
            }

            // send SDP
            sipProvider.sendResponse(tnsId, buildResponse(request, OK_INVITE));
            phoneListener.statusReceived("Transaction: " + tnsId + ", Sending 200 OK to \n" + request.getFromHeader().getValue());
            phoneListener.statusReceived("Transaction: " + tnsId + ", Waiting for Acknowledgment from \n" + request.getFromHeader().getValue());

            if ((!request.getContentLengthHeader().getValue().equals("0")) && (request.getContentTypeHeader().getValue().equalsIgnoreCase("application/sdp")))
            {
              startAudio(true);
            }
            else
            {
              startAudio(false);
            }
          }
          else
          {
            sipProvider.sendResponse(tnsId, buildResponse(request, 603));

            // tnsId is reset before the status line, so that message reports transaction 0.
            tnsId = 0;
            setCallAnswered(false);

            phoneListener.statusReceived("Transaction: " + tnsId + ", Declining Incoming Call from \n" + request.getFromHeader().getValue());
          }

        }
      }
      else if (method.equalsIgnoreCase("ACK"))
      {
        // The ACK to our 200 completes an answered call. The ACK to a 603 only reports the
        // decline.
        if (isCallAnswered())
        {
          setCallEstablished(true);
          phoneListener.statusReceived("Transaction: " + tnsId + ", Call Established with \n" + request.getFromHeader().getValue());
        }
        else
        {
          setCallAnswered(false);
          phoneListener.statusReceived("Transaction: " + tnsId + ", Call Declined with \n" + request.getFromHeader().getValue());
        }

      }
    }
    catch (Exception ex)
    {
      logger.severe("SIPPhoneHandler::processRequest " + ex);
      ex.printStackTrace();
    }
  }

  /**
   * Starts receiving, listening, sending and talking in that order, whatever the flag says.
   */
  private void startAudio(boolean isSending)
  {
    rtpModel.startReceiving();
    rtpModel.startListening();
    rtpModel.startSending();
    rtpModel.startTalking();
  }

  private void stopAudio()
  {
    rtpModel.stopListening();
    rtpModel.stopReceiving();
    rtpModel.stopSending();
    rtpModel.stopTalking();
  }

  /**
   * Tries the system class loader first, then the plugin. If neither has the file, load fails, the
   * error is logged at info level and an empty Properties object is returned.
   */
  private Properties getProperties(String propertiesName)
  {
    Properties properties = new Properties();
    try
    {
      InputStream inputStream = ClassLoader.getSystemResourceAsStream(propertiesName);
      if (inputStream == null)
      {
        inputStream = SipclientPlugin.getStreamFromProperties(propertiesName);
      }
      try
      {
        properties.load(inputStream);
      }
      finally
      {
        if (inputStream != null)
        {
          inputStream.close();
        }
      }
    }
    catch (Exception ex)
    {
      logger.info("SIPPhoneHandler::getProperties " + ex);
    }
    return properties;
  }

  // Called when the request has timed out.
  public void processTimeOut(SipEvent timeoutEvent)
  {
    // Server-transaction timeouts are only logged. A client timeout marks the call not established
    // and wakes makeCall, which then returns false.
    if (timeoutEvent.isServerTransaction())
    {
      logger.info("SIPPhoneHandler::processTimeOut Server transaction " + timeoutEvent.getTransactionId() + " timed out");
    }
    else
    {
      logger.info("SIPPhoneHandler::processTimeOut Client transaction " + timeoutEvent.getTransactionId() + " timed out");
      setCallEstablished(false);
      synchronized (sipProvider)
      {
        inviteDone = true;
        sipProvider.notify();
      }
    }
  }

  public RTPMediaModel getRTPMediaModel()
  {
    return rtpModel;
  }

  public void sendDTMF(int dtmfCode)
  {
    // Ignored until the RTP model has a remote host, which reInvite sets once SDP has been
    // exchanged.
    if (rtpModel.getRemoteHost() != null)
    {
      rtpModel.sendDTMF(dtmfCode);
    }
  }

  public void sendAudio(byte[] buffer, int offset, int length, int numberOfBytesRead)
  {
    // Same guard as sendDTMF: audio is dropped until a remote host is known.
    if (rtpModel.getRemoteHost() != null)
    {
      rtpModel.processAudio(buffer, offset, length, numberOfBytesRead);
    }
  }

  /**
   * Only one listener is held. A new one replaces the previous one.
   */
  public void addSIPPhoneListener(SIPPhoneListener listener)
  {
    phoneListener = listener;
  }

  /**
   * Clears the listener whatever argument is passed.
   */
  public void removeSIPPhoneListener(SIPPhoneListener listener)
  {
    phoneListener = null;
  }

  public boolean isCallEstablished()
  {
    return callEstablished;
  }

  public void setCallEstablished(boolean callEstablished)
  {
    this.callEstablished = callEstablished;
  }

  public SipURL getUAC()
  {
    return uacAddress;
  }

  public String getDocumentUri()
  {
    return documentUri;
  }

  public String getToolkitMode()
  {
    return toolkitMode;
  }


  /**
   * For example, "a.vxml" is stored as "i=ibm-uri a.vxml" and added to the SDP of later outgoing
   * INVITEs.
   */
  public void setDocumentUri(String doc)
  {
    documentUri = "i=ibm-uri " + doc;
  }
  
  public void setToolkitMode(String toolkit)
  {
    // Stored with the "i=ibm-toolkit " prefix and added to the SDP of later outgoing INVITEs.
    toolkitMode = "i=ibm-toolkit " + toolkit;
  }

  public boolean isCallAnswered()
  {
    return callAnswered;
  }

  /**
   * Set this true before notifying the listener's monitor, so that answerCall accepts the incoming
   * call.
   */
  public void setCallAnswered(boolean callAnswered)
  {
    this.callAnswered = callAnswered;
  }
}
