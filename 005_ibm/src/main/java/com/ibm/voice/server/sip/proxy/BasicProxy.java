/*
 * Relays SIP messages between callers on the UAC side and one fixed UAS, so each side sees the
 * proxy's address instead of the other's. After start() registers this object with a SIPServer,
 * requestReceived and responseReceived dispatch by method or status code to handlers. Each handler
 * looks up a SIPProxySession by Call-ID, moves it among status 0 connecting, 1 connected, 2
 * disconnecting and 3 disconnected, and notifies the optional SIPProxyListener. The handler then
 * calls forwardRequest or forwardResponse, which tell direction from the From or To address,
 * rewrite the start line, From, To, Via and Contact, and send the bytes to the other side.
 * setProxy must run before start, and setServer before traffic arrives, because both supply
 * addresses used in rewriting.
 */
package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.SessionDescription;
import com.ibm.voice.server.common.message.MessageException;

import java.net.InetSocketAddress;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This implementation of SIP Proxy accepts the SIP Requests and Responses from
 * both UAC and UAS and forwards them to the respective destination, rewriting
 * the host and port values in the start line and the From, To, Via and
 * Contact headers.
 */
public class BasicProxy extends SessionManager implements SIPConstants, SIPMessageListener
{
	static Logger logger = Logger.getLogger(BasicProxy.class.getName());

	/**
	 * Created by start(); every forwarded message is sent through it, so start() must run before
	 * any message is forwarded.
	 */
	protected SIPServer server = null;
	/**
	 * The proxy's own address, kept as text so it can be searched for and spliced into header
	 * values.
	 */
	protected String proxyIp = null;
	protected String proxyPort = null;

	/**
	 * The single UAS shared by all calls, set by setServer; each UAC address lives in its session
	 * instead. uasIp and uasPort are compared with From or To to tell direction, and uasIsa is
	 * where UAC-side messages are sent.
	 */
	protected String uasIp = null;
	protected String uasPort = null;
	protected InetSocketAddress uasIsa = null;

	/**
	 * Constructor of SIP Proxy
	 */
	public BasicProxy()
	{
		if (SIPServer.logger == null)
		{
		}

	}

	/**
	 * Rewrites the request in place through updateRequestHeaders, points Contact at the proxy and
	 * sends it; a send failure is rethrown unchecked, and requestReceived catches and logs it.
	 */
	protected void forwardRequest(SIPProxySession session, SIPRequest request)
	{
		// save the original contact header
		String proxyContact = request.getHeader("Contact");

		String destIp = null;
		String destPort = null;
		String srcIp = null;
		String srcPort = null;
		InetSocketAddress destIsa = null;

		// After this branch destIp/destPort hold the sender's own address, the one replaced by the
		// proxy's, srcIp/srcPort hold the receiver's address, and destIsa is the socket actually
		// sent to: the session's UAC for UAS requests, otherwise uasIsa.
		if (isRequestFromUAS(request))
		{
			destIp = uasIp;
			destPort = uasPort;
			destIsa = session.getUacIna();
			srcIp = session.getUacIp();
			srcPort = session.getUacPort();
		}
		else
		{
			destIp = session.getUacIp();
			destPort = session.getUacPort();
			destIsa = uasIsa;
			srcIp = uasIp;
			srcPort = uasPort;
		}

		// copy the adjusted header to the request
		SIPRequest newRequest = updateRequestHeaders(request, destIp, destPort, srcIp, srcPort);

		// restore/update the contact header
		if (proxyContact != null)
		{
			// Putting the proxy's host and port in Contact makes the far side address later
			// in-dialog requests to the proxy rather than to the sender.
			proxyContact = proxyContact.replaceFirst(destIp, proxyIp);
			proxyContact = proxyContact.replaceFirst(destPort, proxyPort);

			newRequest.setHeader("Contact", proxyContact);
		}

		if (logger.isLoggable(Level.FINE))
		{
			String cseq = newRequest.getHeader("cseq");
			// Keeps only the CSeq number, e.g. "314 INVITE" gives "314"; the To trace line shows
			// the receiver's address.
			String seq = cseq.substring(0, cseq.indexOf(' '));
			logger.fine("FWD: " + newRequest.getStartLine() + " CSeq:" + seq);
			logger.fine("     To: " + srcIp + ":" + srcPort);
		}

		try
		{
			server.send(newRequest.getBytes(), destIsa);
		}
		catch (MessageException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Follows the same flow as forwardRequest, but direction comes from the To header, and Contact
	 * is read after the other headers are rewritten.
	 */
	protected void forwardResponse(SIPProxySession session, SIPResponse response)
	{
		String destIp = null;
		String destPort = null;
		String srcIp = null;
		String srcPort = null;
		InetSocketAddress destIsa = null;

		// Here too destIp/destPort is the sender and srcIp/srcPort the receiver. They are passed
		// to updateResponseHeaders in swapped order to fit its parameters; for a UAS response,
		// From goes proxy to UAC, To goes UAS to proxy, and Via goes proxy to UAC.
		if (isResponseFromUAC(response))
		{
			destIp = session.getUacIp();
			destPort = session.getUacPort();
			srcIp = uasIp;
			srcPort = uasPort;
			destIsa = uasIsa;
		}
		else
		{
			destIp = uasIp;
			destPort = uasPort;
			srcIp = session.getUacIp();
			srcPort = session.getUacPort();
			destIsa = session.getUacIna();
		}

		// copy the adjusted header to the response
		SIPResponse newResponse = updateResponseHeaders(response, srcIp, srcPort, destIp, destPort);

		// restore/update contact
		String proxyCtct = newResponse.getHeader("Contact");
		if (proxyCtct != null)
		{
			proxyCtct = proxyCtct.replaceFirst(destIp, proxyIp);
			proxyCtct = proxyCtct.replaceFirst(destPort, proxyPort);

			newResponse.setHeader("Contact", proxyCtct);
		}

		if (logger.isLoggable(Level.FINE))
		{
			String cseq = newResponse.getHeader("cseq");
			String seq = cseq.substring(0, cseq.indexOf(' '));
			logger.fine("FWD: " + newResponse.getStartLine() + " CSeq:" + seq);
			logger.fine("     To: " + srcIp + ":" + srcPort);
		}

		if (logger.isLoggable(Level.FINE))
		{
		}

		try
		{
			server.send(newResponse.getBytes(), destIsa);
		}
		catch (MessageException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * A request counts as from the UAS only when the From host matches case-insensitively and the
	 * port matches exactly; a From without a port is compared as 5060.
	 */
	private boolean isRequestFromUAS(SIPRequest request)
	{
		String fromHdr = request.getHeader("From");
		String[] fromHostPort = getHostPort(fromHdr);

		String fromHost = fromHostPort[0];
		String fromPort = fromHostPort[1];

		boolean fromUas = fromHost.equalsIgnoreCase(uasIp) && fromPort.equals(uasPort);

		return fromUas;
	}

	/**
	 * A response carries the To of the request the proxy forwarded, so a To equal to the UAS
	 * address means the response comes from the UAS; any other To counts as the UAC side.
	 */
	private boolean isResponseFromUAC(SIPResponse response)
	{
		boolean fromUac = true;

		String toHdr = response.getHeader("To");
		String[] toHostPort = getHostPort(toHdr);

		String toHost = toHostPort[0];
		String toPort = toHostPort[1];

		if (toHost.equalsIgnoreCase(uasIp) && toPort.equals(uasPort))
		{
			fromUac = false;
		}

		return fromUac;
	}

	/**
	 * Process SIP Request INFO message
	 */

	protected void doInfo(SIPRequest request)
	{
		// The session is only looked up here, never created.
		String key = getCallId(request);

		SIPProxySession session = (SIPProxySession) getSession(key);

		forwardRequest(session, request);
	}

	/**
	 * Process SIP Request INVITE message
	 */
	protected void doInvite(SIPRequest request)
	{
		String key = getCallId(request);

		// INVITE is the only request here that creates a session; a repeated INVITE with the same
		// Call-ID, such as a re-INVITE, reuses the stored one.
		SIPProxySession session = getSession(key, request);

		// status 3: disconnected
		if (session.getStatus() == 3)
		{
			// status 0: connecting
			session.setStatus(0);

			// Reached only when a session in status 3 was just reopened as 0; in any other status
			// the INVITE leaves the status alone, so a re-INVITE on a connected call raises no
			// connecting event.
			if (proxyListener != null)
			{
				proxyListener.connecting(key);
			}
		}

		// insert ibm-toolkit information and ibm-uri of the document
		if (proxyListener != null)
		{
			// SDP i-lines are added only to UAC-side INVITEs, and only with a positive
			// Content-Length and at least one non-null value. A non-numeric Content-Length throws
			// here; requestReceived logs it and the INVITE is not forwarded.
			if (!isRequestFromUAS(request))
			{
				String lenKey = "content-length".toLowerCase();

				String toolkit = proxyListener.getToolkitMode(key);
				String docURI = proxyListener.getDocumentURI(key);

				String lenHdr = request.getHeader(lenKey);
				int contentLen = (lenHdr == null) ? 0 : Integer.parseInt(lenHdr.trim());

				if (contentLen > 0 && (toolkit != null || docURI != null))
				{
					logger.finest("INVITE from UAC, update SDP with i-lines");

					byte[] body = request.getBody();
					SessionDescription sdp = SessionDescription.create(body);

					if (docURI != null && docURI.length() > 0)
					{
						sdp.add("i=ibm-uri " + docURI);
					}

					if (toolkit != null && toolkit.length() > 0)
					{
						sdp.add("i=ibm-toolkit " + toolkit);
					}

					// Content-Length is recomputed from the new bytes, encoded in the platform
					// default charset, so it matches the longer body.
					body = sdp.toString().getBytes();

					request.setBody(body);
					request.setHeader(lenKey, String.valueOf(body.length));
				}
			}
		}

		forwardRequest(session, request);
	}

	/**
	 * Process SIP Request ACK message
	 */
	protected void doAck(SIPRequest request)
	{
		String key = getCallId(request);

		SIPProxySession session = (SIPProxySession) getSession(key);

		// Forwarding comes before removal because the session supplies the UAC address the ACK may
		// be sent to.
		forwardRequest(session, request);

		// status 3: the call was refused, so its ACK ends the session
		if (session.getStatus() == 3)
		{
			removeSession(key);
		}
	}

	/**
	 * Process SIP Request BYE message
	 */
	protected void doBye(SIPRequest request)
	{
		String key = getCallId(request);

		SIPProxySession session = (SIPProxySession) getSession(key);

		// Unlike the other request handlers, a BYE for an unknown Call-ID is dropped without being
		// forwarded.
		if (session != null)
		{
			// status 2: disconnecting
			if (session.getStatus() != 2)
			{
				if (proxyListener != null)
				{
					proxyListener.disconnecting(session.getCallId());
				}

				session.setStatus(2);
			}

			forwardRequest(session, request);
		}
	}

	/**
	 * Process SIP Request CANCEL message
	 */
	protected void doCancel(SIPRequest request)
	{
		// CANCEL sets status 2 without notifying the listener; the disconnected event comes with
		// the response to the CANCEL.
		String key = getCallId(request);

		SIPProxySession session = (SIPProxySession) getSession(key);
		// status 2: disconnecting
		session.setStatus(2);

		forwardRequest(session, request);
	}

	/**
	 * Process SIP PROVISIONAL RESPONSE message
	 */
	protected void doProvisionalRespone(SIPResponse response)
	{
		// Provisional responses change no state and are only relayed.
		String key = getCallId(response);

		SIPProxySession session = (SIPProxySession) getSession(key);

		forwardResponse(session, response);
	}

	/**
	 * Process SIP SUCCESS RESPONSE message
	 */
	protected void doSuccessResponse(SIPResponse response)
	{
		String callID = getCallId(response);

		SIPProxySession session = (SIPProxySession) getSession(callID);
		// The method is found by substring search in CSeq, and INVITE is checked first.
		String cseq = response.getHeader("cseq");

		// METHODS[0]: INVITE
		if (cseq.indexOf(METHODS[0]) != -1)
		{
			// status 1: connected
			if (session.getStatus() == 1)
			{
				if (proxyListener != null)
				{
					// A 200 to an INVITE on a session already connected is reported as changed
					// media; any other 200 to an INVITE connects the call.
					proxyListener.mediaChanged(callID);
				}
			}
			else
			{
				session.setStatus(1);

				if (proxyListener != null)
				{
					proxyListener.connected(callID);
				}
			}
		}
		// METHODS[3]: BYE, METHODS[4]: CANCEL
		else if (cseq.indexOf(METHODS[3]) != -1 || cseq.indexOf(METHODS[4]) != -1)
		{
			if (proxyListener != null)
			{
				proxyListener.disconnected(callID);
			}

			// status 3: disconnected
			session.setStatus(3);
			// A cancelled INVITE still gets its final response and ACK, and the ACK removes the session
			if (cseq.indexOf(METHODS[3]) != -1)
			{
				removeSession(callID);
			}
		}

		// The session was fetched before any removal, so the response is still routed after a
		// BYE's 200 removes it from the manager.
		forwardResponse(session, response);
	}

	/**
	 * Process SIP ERROR RESPONSE message
	 */
	protected void doErrorResponse(SIPResponse response)
	{
		// Every error response is logged in full at SEVERE before it is handled.
		logger.severe("\n" + response);

		String callID = getCallId(response);
		SIPProxySession session = (SIPProxySession) getSession(callID);
		String cseq = response.getHeader("cseq");

		// METHODS[0]: INVITE refused while connecting (status 0); its ACK removes the session
		if (cseq.indexOf(METHODS[0]) != -1 && session.getStatus() == 0)
		{
			// An INVITE error in any status other than 0, such as a failed re-INVITE on a
			// connected call, changes no state and is only relayed.
			if (proxyListener != null)
			{
				proxyListener.disconnected(callID);
			}

			// status 3: disconnected
			session.setStatus(3);
		}
		// METHODS[3]: BYE, METHODS[4]: CANCEL
		else if (cseq.indexOf(METHODS[3]) != -1 || cseq.indexOf(METHODS[4]) != -1)
		{
			if (proxyListener != null)
			{
				proxyListener.disconnected(callID);
			}

			// status 3: disconnected
			session.setStatus(3);

			// A failed BYE or CANCEL ends the session at once, without waiting for an ACK.
			removeSession(callID);
		}

		forwardResponse(session, response);
	}

	/**
	 * Process SIP Request receieved from UAC or UAS
	 */
	public void requestReceived(SIPRequest request)
	{
		// Every exception from handling, including send failures, is caught and logged here;
		// responseReceived has no such guard.
		try
		{
			if (logger.isLoggable(Level.FINE))
			{
				String cseq = request.getHeader("cseq");
				String seq = cseq.substring(0, cseq.indexOf(' '));

				logger.fine("IN : " + request.getStartLine() + " CSeq:" + seq);
				logger.fine("     Call-ID: " + request.getHeader("call-id"));
			}

			// Unlisted methods are logged and not forwarded.
			switch (request.getMethod())
			{
				case 0: // INVITE
					doInvite(request);
					break;

				case 1: // ACK
					doAck(request);
					break;

				case 10: // INFO
					doInfo(request);
					break;

				case 4: // CANCEL
					doCancel(request);
					break;

				case 3: // BYE
					doBye(request);
					break;

				default:
					logger.severe("Unexpected Request: " + request.getStartLine());
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception", e);
		}
	}

	/**
	 * Process SIP Response receieved from UAC or UAS
	 */
	public void responseReceived(SIPResponse response)
	{
		if (logger.isLoggable(Level.FINE))
		{
			String cseq = response.getHeader("cseq");
			String seq = cseq.substring(0, cseq.indexOf(' '));

			logger.fine("IN : " + response.getStartLine() + " CSeq:" + seq);
			logger.fine("     Call-ID: " + response.getHeader("call-id"));
		}

		// 200 is the only success code handled; any unlisted code, including other 1xx or 2xx, is
		// logged and not forwarded.
		switch (response.getStatusCode())
		{
			case 100:
			case 180:
			case 183:
				doProvisionalRespone(response);
				break;

			case 200:
				doSuccessResponse(response);
				break;

			case 400:
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
			case 408:
			case 409:
			case 410:
			case 411:
			case 412:
			case 413:
			case 415:
			case 420:
			case 480:
			case 481:
			case 482:
			case 483:
			case 484:
			case 485:
			case 486:
			case 487:
			case 500:
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
			case 600:
			case 603:
			case 604:
			case 606:
				doErrorResponse(response);
				break;

			default:
				logger.severe("Unexpected Response: " + response.getStartLine());
		}
	}

	/** characters that end a host or port value **/
	private final static char[] separators = { ';', '>', '(', ')', '<', '@', ',', ':', '\\', '/', '\"', '[', ']', '?',
			'=', ' ' };

	/**
	 * Holds at most one listener: adding replaces it, and removing clears it whatever argument is
	 * given.
	 */
	protected SIPProxyListener proxyListener = null;

	public void addSIPProxyListener(SIPProxyListener l)
	{
		proxyListener = l;
	}

	public void removeSIPProxyListener(SIPProxyListener l)
	{
		proxyListener = null;
	}

	public static String[] getHostPort(String value)
	{
		String hostPort = null;
		String host = null;
		String port = null;

		// value could be "sip:user@host" or "<user@host>"
		if (value.indexOf('@') != -1)
		{
			hostPort = value.substring(value.indexOf('@') + 1);
		}
		else if (value.indexOf("sip") != -1) // or just "sip:host:port"
		{
			hostPort = value.substring(value.indexOf("sip"));
			if (hostPort.indexOf(":") != -1)
			{
				hostPort = hostPort.substring(hostPort.indexOf(":") + 1);
			}
		}

		if (hostPort != null)
		{
			if (hostPort.indexOf(":") != -1)
			{
				host = hostPort.substring(0, hostPort.indexOf(":"));
				port = hostPort.substring(hostPort.indexOf(":") + 1);

				// Each separator in turn cuts the port at its first occurrence, so "5070>;tag=1"
				// becomes "5070".
				for (int i = 0; i < separators.length; i++)
				{
					if (port.indexOf(separators[i]) != -1)
					{
						port = port.substring(0, port.indexOf(separators[i]));
					}
				}
			}
			else
			{
				port = String.valueOf(SIP_PORT);
				host = hostPort;
			}

			for (int i = 0; i < separators.length; i++)
			{
				if (host.indexOf(separators[i]) != -1)
				{
					host = host.substring(0, host.indexOf(separators[i]));
				}
			}
		}

		String[] pair = {
				host,
				port };

		return pair;
	}

	/**
	 * The Call-ID header is the key of every session in the manager.
	 */
	protected final String getCallId(SIPMessage message)
	{
		return message.getHeader("call-id");
	}

	/**
	 * On the first message with a Call-ID, creates and registers a session that receives that
	 * message's raw From header; later calls with the same key return the stored session
	 * unchanged.
	 */
	protected SIPProxySession getSession(String key, SIPMessage message)
	{
		if (!isSessionCreated(key))
		{
			SIPProxySession session = new SIPProxySession();
			session.setCallId(key);
			session.setUacIna(message.getHeader("From"));
			addSession(key, session);
		}

		return (SIPProxySession) getSession(key);
	}

	private static final int SIP_PORT = 5060;

	/**
	 * From and Via have destIp/destPort replaced by the proxy's address, while the start line and
	 * To have the proxy's address replaced by srcIp/srcPort. A failure part-way is only logged,
	 * and the partly rewritten request is still returned and sent.
	 */
	private SIPRequest updateRequestHeaders(SIPRequest request, String destIp, String destPort, String srcIp,
			String srcPort)
	{
		try
		{
			String fromHdr = request.getHeader("From");
			String toHdr = request.getHeader("To");

			// The port is replaced before the IP, so the port search never runs over the newly
			// inserted IP's digits.
			request.setStartLine(replaceFirst(replaceFirst(request.getStartLine(), proxyPort, srcPort), proxyIp, srcIp), true);

			request.setHeader("From", replaceHostPort(fromHdr, destIp, destPort, proxyIp, proxyPort));
			request.setHeader("To", replaceHostPort(toHdr, proxyIp, proxyPort, srcIp, srcPort));
			request.setHeader("Via", replaceHostPort(request.getHeader("Via"), destIp, destPort, proxyIp, proxyPort));
		}
		catch (Exception e)
		{
			logger.severe("SIPProxy::updateRequest " + e);
		}

		return request;
	}

	/**
	 * From and Via have the proxy's address replaced by destIp/destPort, and To has srcIp/srcPort
	 * replaced by the proxy's; responses have no start line to rewrite.
	 */
	private SIPResponse updateResponseHeaders(SIPResponse response, String destIp, String destPort, String srcIp,
			String srcPort)
	{
		try
		{
			response.setHeader("From", replaceHostPort(response.getHeader("From"), proxyIp, proxyPort, destIp, destPort));
			response.setHeader("To", replaceHostPort(response.getHeader("To"), srcIp, srcPort, proxyIp, proxyPort));
			response.setHeader("Via", replaceHostPort(response.getHeader("Via"), proxyIp, proxyPort, destIp, destPort));
		}
		catch (Exception e)
		{
			logger.severe("SIPProxy::updateResponse " + e);
		}

		return response;
	}

	protected final String replaceFirst(String target, String search, String replace)
	{
		String buf = null;
		int index = target.indexOf(search);

		if (index != -1)
		{
			buf = target.substring(0, index) + replace + target.substring(index + search.length());
		}
		else
		{
			buf = target;
		}

		return buf;
	}

	protected final String replaceHostPort(String target, String targetHost, String targetPort, String replaceHost,
			String replacePort)
	{
		String buf = target;
		int host = target.indexOf(targetHost);

		if (host != -1)
		{
			buf = target.substring(0, host) + replaceHost;

			int port = target.indexOf(":" + targetPort, host);
			if (port == -1)
			{
				buf = buf + ":" + replacePort + target.substring(host + targetHost.length());
			}
			else
			{
				buf = buf + ":" + replacePort + target.substring(port + 1 + targetPort.length());
			}
		}
		else
		{
			logger.warning("URI host didn't match registered value: uri=[" + target + "] host=[" + targetHost + "]");
		}

		return buf;
	}

	/**
	 * A host name is still stored; only a warning is logged.
	 */
	public void setProxy(String ip, int port)
	{
		proxyIp = ip;
		proxyPort = String.valueOf(port);

		if (!isNumberNotation(ip))
		{
			logger.warning("Provided address is not in number format: " + ip);
		}
	}

	/**
	 * InetSocketAddress tries to resolve the name at this point.
	 */
	public void setServer(String ip, int port)
	{
		uasIsa = new InetSocketAddress(ip, port);

		if (!isNumberNotation(ip))
		{
			logger.warning("Provided address is not in number format: " + ip);
		}

		uasIp = ip;
		uasPort = String.valueOf(port);
	}

	private boolean isNumberNotation(String addr)
	{
		boolean isNumber = true;
		StringTokenizer toks = new StringTokenizer(addr, ".");

		try
		{
			while (toks.hasMoreTokens())
			{
				Integer.valueOf(toks.nextToken());
			}
		}
		catch (NumberFormatException e)
		{
			isNumber = false;
		}

		return isNumber;
	}

	/**
	 * requestReceived and responseReceived are called only after this registration; setProxy must
	 * run first because proxyPort is parsed here.
	 */
	public synchronized void start()
	{
		server = new SIPServer(proxyIp, Integer.valueOf(proxyPort), 0);
		server.addSIPListener(this);
	}

	public synchronized void stop()
	{
		if (server != null)
		{
			server.shutdown();
		}
	}

	/**
	 * Blocks the caller until the session disappears, through a BYE's 200, a failed BYE or CANCEL,
	 * or an ACK in status 3, or until time seconds pass; time 5 allows at most 20 polls. An
	 * interrupt ends the wait early with a log entry.
	 */
	protected final void waitForDisconnectResponse(String callId, int time)
	{
		// poll every 250 ms for up to the given number of seconds
		int i = time * 4;

		try
		{
			while (i-- > 0)
			{
				Thread.sleep(250);

				if (getSession(callId) == null)
				{
					break;
				}
			}
		}
		catch (InterruptedException e)
		{
			logger.log(Level.INFO, "Exception", e);
		}
	}
}
