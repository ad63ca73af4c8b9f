/*
 * Acts as a SIP proxy that handles one kind of call itself (requests whose URI contains
 * "sip:ibm-toolkit@") and passes everything else to BasicProxy. An INVITE of that kind gets a 200
 * reply and a ToolkitSession, stored under "TK." plus the Call-ID, which holds a request template
 * built from the INVITE. The session moves through status 0, 1, 2 and 3. Outgoing INFO and BYE
 * requests are copies of that template, each with a new CSeq number and a new via branch.
 * Responses are matched by CSeq: INFO responses control retransmission, and the BYE response
 * removes the session.
 */
package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.message.MessageException;
import com.ibm.voice.server.common.message.ParseException;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SIPProxy extends BasicProxy {
	private static Logger logger = Logger.getLogger(SIPProxy.class.getName());
	/**
	 * Counter shared by every instance and guarded by the class lock, so two proxies never hand
	 * out the same suffix at the same moment.
	 */
	private static long uniqueNumber = 0;

	/**
	 * Builds a via branch parameter from the current time and a counter
	 * that wraps after 99999.
	 */
	private final String getUniqueBranch() 
	{
		long unique;
		synchronized (SIPProxy.class) {
			// The counter runs 1 to 99999 and then restarts at 0, so a suffix repeats only if the
			// millisecond clock also repeats.
			if (uniqueNumber < 99999) {
				unique = ++uniqueNumber;			
			}	
			else {
				unique = uniqueNumber = 0;
			}	
		}
		// create given branch, but unique as well.
		StringBuffer sb = new StringBuffer(30);
		sb.append("branch=z9hG4bKibmtk"); 
		sb.append(Long.toHexString(System.currentTimeMillis()));
		String strUnique = String.valueOf(unique);
		int max = 5;
		// Left-pads the counter to five digits; for example, unique 42 gives "00042", and the
		// reset value 0 gives "00000".
		for (int i = max; i > strUnique.length(); i--) {
			sb.append('0');
		}	
		sb.append(unique);
		return sb.toString();
	}
	
	/** {@inheritDoc} */
	public void disconnect(String callId) {
		// The plain session is only checked to log a warning; the BYE is built entirely from the
		// toolkit session.
		SIPProxySession m_session = (SIPProxySession)getSession(callId);
		ToolkitSession sipToolkit = getToolkitSession(callId);
		if (sipToolkit == null) {
			return;
		}
		if (m_session != null) {
        	int status = m_session.getStatus();
        	// 3: disconnected
        	if (status != 3) 
        		logger.fine("Phone still connected.");
		}
        	
    		SIPRequest reqTemplate = sipToolkit.getRequestTemplate();
    		
            	try {
            	    int sequenceNumber = sipToolkit.incrementLastInfoSequence();
			StringBuffer sb = new StringBuffer();
		        sb.append(sequenceNumber).append(" ").append(SIPConstants.METHODS[3]);	    		
			String cseq = sb.toString();
            	
			SIPRequest reqBye = new SIPRequest(reqTemplate);
	                String line = reqTemplate.getStartLine();
	                // The template's start line names the method the template was built with, so
	                // replacing the first "INFO" turns the copy into a BYE aimed at the same URI.
	                line = line.replaceFirst("INFO", "BYE");
		        reqBye.setStartLine(line,false);
                        reqBye.setHeader("content-length", "0");	
		        reqBye.setHeader("cseq",cseq);
			String branch = getUniqueBranch();
			String via = reqBye.getHeader("via");
			// Swaps in the fresh branch: "SIP/2.0/UDP h;branch=old;rport" becomes
			// "...;branch=new;rport", a via without a branch gets ";branch=new" appended, and a
			// trailing branch is replaced to the end.
			int bindex = via.indexOf("branch");
			if (bindex == -1) {
				via = via + ';' + branch;
			}
			else {
				int eindex = via.indexOf(';',bindex);
				if (eindex != -1) {
					via = via.substring(0, bindex) + branch + via.substring(eindex);
				}
				else {
					via = via.substring(0, bindex) + branch;
				}
			}
			reqBye.setHeader("via",via);
		        // The CSeq is stored before the status becomes 2, so any response handler that
		        // sees status 2 also finds a CSeq to compare against.
		        sipToolkit.setByeCSeq(cseq);
					
             	    // 2: disconnecting
             	    sipToolkit.setStatus(2);
        	    sendMessage(reqBye, uasIsa);
		} catch (ParseException pex) {
            	    throw new RuntimeException(pex);
       	    	} catch (MessageException mex) {
               	    throw new RuntimeException(mex);
		} 
    }

 private boolean sendMessage(SIPMessage message, InetSocketAddress isa) throws MessageException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("OUT: " + message.getStartLine() + " : " + message.getHeader("cseq") + " TO " + isa);
        }  
        return server.send(message.getBytes(), isa);
    }    

    private boolean isToolkitRequest(SIPRequest req) {
	String strRequestURI = req.getRequestURI();
	return strRequestURI.indexOf("sip:ibm-toolkit@") > -1;
    }
    
    /**
     * Toolkit sessions share the session table with ordinary ones but use the "TK." key prefix,
     * which stop() relies on to find them.
     */
    private ToolkitSession getToolkitSession(String callId) {
        return (ToolkitSession) getSession("TK." + callId);
    }
    
    protected void doInfo(SIPRequest req) {
        String callId = getCallId(req);
        ToolkitSession m_session = getToolkitSession(callId);
        if (m_session != null) {
        	String cseq = req.getHeader("cseq");
        	StringTokenizer st = new StringTokenizer(cseq, " ");
        	String seq = st.nextToken();
        	// Records the peer's CSeq number as the last INFO sequence, so the next
        	// incrementLastInfoSequence for an outgoing request continues from it. An INFO with no
        	// toolkit session gets no reply at all.
        	m_session.setLastInfoSequence(Integer.parseInt(seq));
        	// The 200 is sent before the listener sees the body, so a slow or throwing listener
        	// does not delay the acknowledgement.
        	sendInfoResponse(req, true);
        	byte[] body = req.getBody();
        	proxyListener.infoReceived(body, callId);
        }
    }	
    protected void doInvite(SIPRequest req) {
    	if (isToolkitRequest(req)) {
        	toolkitInvited(req);
    	} else
			super.doInvite(req);
    }

    /**
     * Override to disregard an ACK from the UAC.
     * 
     * @param req the SIP request
     */
    protected void doAck(SIPRequest req) {
    	if (isToolkitRequest(req)) {
    		logger.fine("ACK received: " + req.getRequestURI());
    	} else {
    		super.doAck(req);
    	}
    }
	
	protected void doSuccessResponse(SIPResponse status) {
		String cseq = status.getHeader("CSeq".toLowerCase());
		ToolkitSession toolkitSession = getToolkitSession(getCallId(status));
		if (toolkitSession == null) {
			super.doSuccessResponse(status);
		} else {
			// Checks for the method name that sendInfoRequest puts in its CSeq values; such
			// responses only drive retransmission and never close the session.
			if (cseq.indexOf(SIPConstants.METHODS[10]) > -1) {
				infoMessageSequencing(status, toolkitSession);
			} else if (toolkitSession.getStatus() == 2) {
				// Uses exact string equality with the stored BYE CSeq, unlike the trimmed,
				// case-insensitive match in infoMessageSequencing.
				if (cseq.equals(toolkitSession.getByeCSeq())) {
					toolkitSession.setStatus(3);
					toolkitSession.setByeCSeq(null);
					// The stored call id already carries the "TK." prefix, so this removes the
					// toolkit entry.
					removeSession(toolkitSession.getCallId());
				} else {
					super.doSuccessResponse(status);
				}
			} else {
				super.doSuccessResponse(status);
			}
		}
	}

	protected void doErrorResponse(SIPResponse response) {
		ToolkitSession toolkitSession = getToolkitSession(getCallId(response));
		String cseq = response.getHeader("cseq");
		// A failed BYE still ends the session, the same way a successful one does, so stop() is
		// not left waiting on it.
		if (toolkitSession != null 
				&& (toolkitSession.getStatus() == 2)
				&& toolkitSession.getByeCSeq().equals(cseq)) {
			logger.severe("BYE request failed: \n" + response);
			toolkitSession.setStatus(3);
			toolkitSession.setByeCSeq(null);
			removeSession(toolkitSession.getCallId());
		} else {
			super.doErrorResponse(response);
		}
	}
	
	private void toolkitInvited(SIPRequest message) {
		String callId = message.getHeader("Call-ID".toLowerCase());
		// A repeated INVITE for an existing toolkit session is dropped without a second 200.
		if (getToolkitSession(callId) != null) {
			logger.fine("Ignoring INVITE from WVX... already processed... " + callId);
			return;
		}

		String uasIp = this.uasIp;
		String uasPort = this.uasPort;
		String phoneIp = this.proxyIp;
		String proxyPort = this.proxyPort;
		String strContact = "Contact".toLowerCase();
		String contactURI = message.getHeader(strContact);
		String strVia = "Via".toLowerCase();
		String via = message.getHeader(strVia);
		// Rewrites the via so the UAS address and port become the proxy's before the via is echoed
		// in the 200.
		via = replaceFirst(via, uasIp, phoneIp);
		via = replaceFirst(via, uasPort, proxyPort);
		SIPResponse status = new SIPResponse(200);
		HashMap headers = message.getHeaders();
		// The reply reuses the INVITE's own headers; only Contact, Via and the removed
		// content-type differ.
		status.setHeaders(headers);
		status.setHeader(strContact,"<" + message.getRequestURI() + ">");
		status.setHeader(strVia,via);
		status.getHeaders().remove("content-type".toLowerCase());

		ToolkitSession m_session = new ToolkitSession();
		m_session.setCallId("TK." + callId);
		// The session is registered before the 200 goes out, so a repeated INVITE that arrives
		// during the send is already caught by the check above.
		addSession(m_session.getCallId(), m_session);
		m_session.setAddress(message.getRequestURI());
		// 0: call pending
		m_session.setStatus(0);
		try {
			sendMessage(status, uasIsa);
		} catch (MessageException ex) {
			throw new RuntimeException(ex);
		}
		setRequestTemplate(m_session, contactURI, status.getHeaders());
		// 1: call initiated
		m_session.setStatus(1);
	}

    /**
     * Builds the template for later in-dialog requests, which are sent to the INVITE's Contact.
     * For example, contact "<sip:a@h:5060>" gives the request URI "sip:a@h:5060", and a contact
     * without angle brackets is used whole.
     */
    private void setRequestTemplate(ToolkitSession m_session, String contactURI,HashMap headers) {
        SIPRequest request = new SIPRequest(10);
        String requestURI = contactURI;
        int loc = contactURI.indexOf('<');
	if (loc == -1) {
           requestURI = contactURI;
	} else {
        int start = contactURI.indexOf('<') + 1;
        int end = contactURI.indexOf('>', start);
        requestURI = contactURI.substring(start, end);
	}
        try {
            request.setStartLine(SIPConstants.METHODS[10] + 
                                 " "   + 
                                 requestURI         + 
                                 " " + 
                                 "SIP/2.0",
                                 false);
        } catch (ParseException pex) {
        	throw new RuntimeException(pex);
        }
        HashMap map = new HashMap(headers);
        map.remove("content-type".toLowerCase());
        map.remove("Subject".toLowerCase());
        map.remove("User-Agent".toLowerCase());
        map.put("content-length".toLowerCase(), "0");
		// Keeps only the tag of the INVITE's From; for example, "<sip:x@y>;tag=abc" gives
		// ";tag=abc", which is then attached to the new To. From and To are swapped so the
		// template speaks from the toolkit's address.
		String tof = (String)map.get("From".toLowerCase());
		int eqind = tof.indexOf(";tag=");
		String tval = "";
		if (eqind > -1) {
			tval = tof.substring(eqind);
		}
        map.put("From".toLowerCase(), m_session.getAddress());
        map.put("To".toLowerCase(), contactURI + tval);
        request.setHeaders(map);
        m_session.setRequestTemplate(request);
    }
    
    private void sendInfoRequest(String callId, String mimeType, byte[] body) {
		ToolkitSession m_session = getToolkitSession(callId);
		try {
	    		SIPMessage template = m_session.getRequestTemplate();
	    		SIPRequest req = new SIPRequest(template);
	    		HashMap map = req.getHeaders();
	    		// A body-less INFO keeps the template's content-length of 0 and carries no
	    		// content-type.
	    		map.remove("content-type".toLowerCase());
	    		req.setHeaders(map);
	    		if (body != null) {
	        		req.setBody(body);
	        		req.setHeader("content-type",mimeType);
	        		req.setHeader("content-length", String.valueOf(body.length));
	    		}
		    	int sequenceNumber = m_session.incrementLastInfoSequence();
			StringBuffer sb = new StringBuffer();
		    	sb.append(sequenceNumber).append(" ").append(SIPConstants.METHODS[10]);
		    	req.setHeader("cseq",sb.toString());
		    	String branch = getUniqueBranch();
			sb.setLength(0);
		    	String via = req.getHeader("via");
		    	int bindex = via.indexOf("branch");
			if (bindex == -1) {
		    		via = via + ';' + branch;
			}
		    	else {
		    		sb.append(via.substring(0,bindex));
				sb.append(branch);
				int eindex = via.indexOf(';',bindex);
				if (eindex != -1) {
		    			sb.append(via.substring(eindex));
				}
		    		via = sb.toString();
			}
			req.setHeader("via",via);
		    	// The request is stored only after it is sent, so infoMessageSequencing can resend
		    	// it. Any failure, including a missing session, is logged and not rethrown.
		    	sendMessage(req, uasIsa);
		    	m_session.setLastInfoRequestSent(req);
		} catch (Exception exc) { 
	    		logger.log(Level.SEVERE,"Exception",exc);	
		}
	}
    
    private void sendInfoResponse(SIPRequest request, boolean ok) {
    	try {
		SIPResponse resp = new SIPResponse(1);
       		HashMap map = request.getHeaders();
       		map.remove("content-type".toLowerCase());
       		map.remove("content-length".toLowerCase());
       		resp.setHeaders(map);
		if (ok) {
        		resp.setStartLine("SIP/2.0 200 " +
                                	SIPConstants.RESPONSES[2], false);
		} else {
        		// Both branches replace the start line that the constructor argument 1 produced.
        		resp.setStartLine("SIP/2.0 400 BAD",false);
		}
		sendMessage(resp, uasIsa);
	} catch (Exception exc) { 
	    	logger.log(Level.SEVERE,"Exception",exc);	
	}
    }
    
    public void sendInfo(String callId, String mimeType, byte[] body) {
    	sendInfoRequest(callId, mimeType, body);
    }
    
    // Retransmits the last INFO request when the response does not match its cseq and is not for an earlier INFO
    private void infoMessageSequencing(SIPResponse status, ToolkitSession m_session) {
		try {
	    	SIPRequest lastRequest = m_session.getLastInfoRequestSent();
	    	if (lastRequest != null) {
				if (status.getHeader("cseq").trim().equalsIgnoreCase(lastRequest.getHeader("cseq").trim())) {
		    		m_session.setLastInfoRequestSent(null);
				} else if (cseqNumber(status.getHeader("cseq")) < cseqNumber(lastRequest.getHeader("cseq"))) {
					logger.fine("Response to an earlier INFO: " + status.getHeader("cseq"));
				} else {
					Thread.sleep(3000);
					sendMessage(lastRequest, uasIsa);
				}
	    	}
		} catch (Exception exc) { 
	    		logger.log(Level.SEVERE,"Exception",exc);	
		}
    }


    private static int cseqNumber(String cseq) {
		// Takes the leading number, so " 12 INFO" gives 12; a non-numeric value throws, and the
		// caller's catch logs it.
		return Integer.parseInt(new StringTokenizer(cseq.trim(), " ").nextToken());
    }

    public synchronized void stop() {
		Set keys = super.getSessions().keySet();
		if (!keys.isEmpty()) {
	    	// The keys are copied into an array first, so the loop does not walk the live key set
	    	// while response handlers remove sessions.
	    	String[] keyval = (String[])keys.toArray(new String[keys.size()]);
	    	for (int i = 0; i < keyval.length; i++) {
				if (keyval[i].startsWith("TK.")) { 
		    		this.disconnect(keyval[i].substring(3));
		    		waitForDisconnectResponse(keyval[i], 5);
				}
	    	}
		}
		super.stop();
    }
}
