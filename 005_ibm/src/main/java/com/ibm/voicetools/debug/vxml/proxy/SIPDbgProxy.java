/*
 * Connects the Eclipse debug model to a voice server through a SIP proxy. Debug requests are sent
 * as VXMLEV messages in SIP INFO bodies, and the server's INFO messages become model-specific
 * DebugEvents. For an outgoing request, eval and getPropertyNames take a number from nextCSeq,
 * register a SIPResponseBlocker under it in seqMap, send, and block; resume takes a number from
 * nextCSeq and sends without waiting. infoReceived runs on the proxy's callback thread: it hands
 * VXMLEV/1.0 replies to the matching blocker and passes other methods to per-type handlers.
 * Requests use the call id stored by connected, and each event is fired on its own new thread.
 */
package com.ibm.voicetools.debug.vxml.proxy;

import com.ibm.voice.server.common.message.MessageException;
import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;
import com.ibm.voice.server.sip.proxy.SIPProxy;
import com.ibm.voice.server.sip.proxy.SIPProxyListener;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLLocation;
import com.ibm.voicetools.sipclient.views.SIMPhone;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;

/**
 * Debug proxy that exchanges VXMLEV messages with the voice server over SIP INFO.
 */

public class SIPDbgProxy implements IDebugProxy, SIPProxyListener {

    /**
     * Created in the constructor, so every method uses it without a null check.
     */
    private SIPProxy proxy = null;
    /**
     * Only the value "debug" makes breakpoint messages produce location events; any other value,
     * null included, makes them resume at once.
     */
    private String dbgMode = null;
    /**
     * Returned by getDocumentURI whatever argument is passed.
     */
    private String dbgURI = null;
    private List listeners = Collections.EMPTY_LIST;
    private Map docMap = null;
    
    /**
     * Pending requests keyed by the decimal string of their CSeq, each holding the blocker that
     * waits for the reply; checkForResponse removes an entry when its reply arrives.
     */
    private HashMap seqMap = null;
    /**
     * Set by connected; every INFO this class sends goes on this call, so a request sent before
     * connecting uses a null id.
     */
    private String callId;
    /**
     * Shared counter: nextCSeq increments it and infoReceived overwrites it with each incoming
     * message's number, so outgoing numbers continue from the last message seen either way. After
     * receiving seq 7, nextCSeq returns 8.
     */
    private int lastCSeq = -1;
    /**
     * Set when a breakpoint message arrives and cleared once a RESUME is sent, so at most one
     * RESUME is sent per breakpoint.
     */
    private boolean fCanResume = false;
    
    public SIPDbgProxy() {
        super();
        docMap = new HashMap(5);
        seqMap = new HashMap(5);
        // The property is set before the SIPProxy is constructed.
        System.setProperty("wvs.runtime.mode","j2se");
        proxy = new SIPProxy();
    }

    /**
     * The proxy host and port also become the phone view's dial address: host "localhost" and port
     * 5060 give "localhost:5060".
     */
    public void setProxy(String proxyhost, int proxyport) throws DebugException {
        proxy.setProxy(proxyhost,proxyport);
        SIMPhone.setDialAddress(proxyhost + ":" + proxyport);
    }
    
    public void setServer(String serverhost, int serverport) throws DebugException {
        proxy.setServer(serverhost,serverport);
    }
    
    /**
     * The listener is added before start so that callbacks such as connecting and connected are
     * received.
     */
    public void start() throws DebugException {
        proxy.addSIPProxyListener(this);
        proxy.start();
    }
    
    public void stop() throws DebugException {
        proxy.stop();
        proxy.removeSIPProxyListener(this);
    }
    
    /**
     * Returns the reply's content for the expression sent as a VXML-DBG-EVALUATE body.
     * ParseException and MessageException become DebugException with code 4.
     */
    public Object eval(String expression) throws DebugException {
        
        int attempts = 0;
        VXMLEVMessage mout = null;
        VXMLEVMessage mresp = null;
        
        try {
            // Each pass sends a fresh request with a new CSeq and waits for that number only. A
            // null from the waiter leads to a resend, for at most three sends; after three
            // nulls the result is null.
            while (attempts < 3) {
                attempts++;
                // A new number on every pass, so a resend never reuses the previous pass's key.
                int cseq = nextCSeq();
                mout = new VXMLEVMessage("VXML-DBG-EVALUATE",cseq);
                mout.setBody(expression);
                SIPResponseBlocker tb = expectResponse(cseq);
    
                // Send request to server, if possible 
                ConsoleMessage(
                    "SIPPROXY: Sending EVAL request to Server. CSeq=" 
                    + lastCSeq 
                    + "\r\n" 
                    + mout.toString() 
                    + "\r\nEND OF INFO MESSAGE\r\n"
                );
                proxy.sendInfo(
                    callId,
                    "x-application/ibm-vxmlev",
                    mout.getBytes()
                );
                
                mresp = tb.waitOnResponse(cseq);
                if (mresp != null) {
                    break;
                }
            }
            if (mresp != null) {
                return mresp.getContent();
            } else 
                return null;
        } catch (ParseException pe) {
            // Code 4 is the one every failure path in this class passes to the plugin helper.
            VoiceXMLDebugModelPlugin.throwDebugException(null, 4, pe);
        } catch (MessageException me) {
            VoiceXMLDebugModelPlugin.throwDebugException(null, 4, me);
        }
        return null;
    }
    
    /**
     * Uses the same three-send loop as eval with VXML-DBG-GET-PROPERTY-NAMES. The reply's "result"
     * header is split into names: "a, b,c" gives {"a","b","c"}, a missing header gives an empty
     * array, and no reply after three sends gives null.
     */
    public String[] getPropertyNames(String property) throws DebugException {
        int attempts = 0;
        VXMLEVMessage mout = null;
        VXMLEVMessage mresp = null;
        String strResult = null;
        StringTokenizer st = null;
        String[] names = null;
        
        try {
            while (attempts < 3) {
                attempts++;
                int cseq = nextCSeq();
                mout = new VXMLEVMessage("VXML-DBG-GET-PROPERTY-NAMES",cseq);
                // The empty-string replacement stays in the parameter, so later passes send the
                // same body.
                if (property == null)
                    property = "";
                mout.setBody(property);
                SIPResponseBlocker tb = expectResponse(cseq);
    
                // Send request to server, if possible 
                ConsoleMessage(
                    "SIPPROXY: Sending GET_PROPERTY_NAMES request to Server. CSeq=" 
                    + lastCSeq 
                    + "\r\n" 
                    + mout.toString() 
                    + "\r\nEND OF INFO MESSAGE\r\n"
                );
                proxy.sendInfo(
                    callId,
                    "x-application/ibm-vxmlev",
                    mout.getBytes()
                );
                
                mresp = tb.waitOnResponse(cseq);
                if (mresp != null) {
                    break;
                }
            }
            if (mresp != null) {
                strResult = mresp.getHeader("result");
                if (strResult == null)
                    strResult = "";
                // Space and comma both split, and runs of them yield no empty names.
                st = new StringTokenizer(strResult," ,");
                // Sized by countTokens, so the loop fills every slot exactly once.
                names = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    names[i++] = st.nextToken();
                }
                return names;
            } else 
                return null;
        } catch (ParseException pe) {
            VoiceXMLDebugModelPlugin.throwDebugException(null, 4, pe);
        } catch (MessageException me) {
            VoiceXMLDebugModelPlugin.throwDebugException(null, 4, me);
        }
        return null;
    }
    
    /**
     * Sends VXML-DBG-RESUME only if a breakpoint arrived since the last resume; otherwise does
     * nothing. It locks the same monitor as infoReceived, so the flag cannot change between the
     * check and the clear. Any exception becomes DebugException code 4.
     */
    public void resume() throws DebugException {
    
        synchronized(this) {
            try {
                if (fCanResume) {
                    VXMLEVMessage logMessage = 
                        new VXMLEVMessage("VXML-DBG-RESUME",nextCSeq());
                    ConsoleMessage(
                        "\nSIPPROXY: Sending RESUME request to Server\n  " 
                        + logMessage.toString()
                    );
                    proxy.sendInfo(
                        callId,
                        "x-application/ibm-vxmlev",
                        logMessage.getBytes()
                    );
                    
                    // Cleared only after sendInfo returns; if sending throws, the flag stays set
                    // and a later resume tries again.
                    fCanResume = false;
                }
            } catch (Exception e) {
                VoiceXMLDebugModelPlugin.throwDebugException(null,
                    4, e);
            }
        }
    }
    
    public void setToolkitMode(String mode) {
        dbgMode = mode;
    }
    
    public void setBaseDocumentURI(String uri) {
        dbgURI = uri;
    }
    
    /**
     * The client argument is only logged.
     */
    public String getToolkitMode(String client) {
        ConsoleMessage(
            "\nSIPProxy: getToolkitMode("
            + client
            + ") returns "
            + dbgMode
        );
        return dbgMode;
    }
    
    public String getDocumentURI(String throwAway) {
        ConsoleMessage(
            "\nSIPProxy: getDocumentURI("
            + throwAway
            + ") returns "
            + dbgURI
        );
        return dbgURI;
    }


    /**
     * Called by the SIP proxy with each incoming INFO body; the content type is not examined.
     * Holding the lock on this excludes resume, nextCSeq and the seqMap update in expectResponse.
     * A ParseException is printed and the message is dropped.
     */
    public synchronized void infoReceived(byte[] content, String contentType) {
        try {
            VXMLEVMessage logMessage = new VXMLEVMessage();
            logMessage.parse(content);

            // The incoming number becomes the base for the next outgoing request.
            lastCSeq = logMessage.getSeqNbr();
    
            // responses to pending requests are handed to the waiting blocker
            if (logMessage.getMethod().equals("VXMLEV/1.0")) {
                // A reply whose number has no waiter falls through to the dispatch below, where
                // the method VXMLEV/1.0 matches no handler.
                if (checkForResponse(logMessage))
                    return;
            }
            
            if ("VXML-DBG-BREAKPOINT".equals(logMessage.getMethod())) {
                // Set here, before dispatch, so the flag is already true when processBreakpointMsg
                // calls resume outside debug mode.
                fCanResume = true;
            }
            
            infoReceived(logMessage);
                            
        } catch (ParseException pe) {
            pe.printStackTrace(System.out);
        }
    }

    /**
     * Each recognised method goes to exactly one handler; unrecognised methods are ignored.
     */
    public void infoReceived(VXMLEVMessage message) {
        String type = message.getMethod();

        if ("VXML-RUNNING".equals(type)) {
            processRunningMsg(message);
        } else if ("VXML-STOPPED".equals(type)) {
            processStoppedMsg(message);
        } else if ("VXML-ERROR".equals(type)) {
            processErrorMsg(message);
        } else if ("VXML-LOG".equals(type)) {
            processLogMsg(message);
        } else if ("VXML-DBG-BREAKPOINT".equals(type)) {
            processBreakpointMsg(message);
        } else if ("VXML-TURN-OUTPUT".equals(type)) {
            processTurnOutputMsg(message);
        } else if ("VXML-TURN-INPUT".equals(type)) {
            processTurnInputMsg(message);
        } else if ("VXML-DOC-LOADED".equals(type)) {
            processDocLoadedMsg(message);
        } else if ("VXML-DOC-UNLOADED".equals(type)) {
            processDocUnloadedMsg(message);

        }

    }

    /**
     * The connection callbacks log and then fire codes 100 to 104; the message handlers use 105 to
     * 113.
     */
    public void connecting(String hostport) {
        ConsoleMessage("\nSIPPROXY: Connecting to Voice Server");
        fireBrowserEvent(this, 100, hostport);
    }

    public void connected(String callid) {
        ConsoleMessage("\nSIPPROXY: Connected to Voice Server");
        // Stored before the event fires, so listeners reacting to code 101 can already send
        // requests on this call.
        callId = callid;
        fireBrowserEvent(this, 101, callid);
    }

    public void mediaChanged(String data)
    {
        ConsoleMessage("\nSIPPROXY: Media changed");
        fireBrowserEvent(this, 102, data);
    }
    
    public void disconnecting(String callId) {
        ConsoleMessage("\nSIPPROXY: Disconnecting from Voice Server");
        fireBrowserEvent(this, 103, callId);
    }
    
    public void disconnected(String callId) {
        ConsoleMessage("\nSIPPROXY: Disconnected from Voice Server");
        fireBrowserEvent(this, 104, callId);
    }
    
    private boolean isDebugMode() {
        return "debug".equals(dbgMode);
    }
    
    /**
     * Log text goes to listeners as event 108, not to the console.
     */
    private void LogMessage(String strmsg) {
        fireBrowserEvent(this, 108, strmsg);
    }
    
    private void ConsoleMessage(String strmsg) {
        System.out.println(strmsg);
    }
    
    private void processRunningMsg(VXMLEVMessage message) {
        ConsoleMessage("\r\nSIPPROXY: Received RUNNING msg from Server");
        fireBrowserEvent(this, 105, callId);
    }
    
    private void processStoppedMsg(VXMLEVMessage message) {
        ConsoleMessage("\nSIPPROXY: Received STOPPED msg from Server");
        fireBrowserEvent(this, 106, callId);
    }
    
    /**
     * A missing "cause" or "additional-info" header leaves a null value under its key in the event
     * map.
     */
    private void processErrorMsg(VXMLEVMessage message) {
        String cause = null;
        String extraInfo = null;

        HashMap headers = message.getHeaders();
        cause = (String)headers.get("cause");
        extraInfo = (String)headers.get("additional-info");
        
        ConsoleMessage(
            "\nSIPPROXY: Received ERROR msg from Server"
            + "\n  CAUSE: " 
            + cause + "\n  INFO: " 
            + extraInfo
        );
        
        Map info = new HashMap(2);
        info.put("CAUSE", cause);
        info.put("EXTRA_INFO", extraInfo);
        fireBrowserEvent(this, 107, info); 
    }
    
    private void processLogMsg(VXMLEVMessage message) {
        String logContent = null;
        logContent = (String)message.getContent();
        LogMessage(logContent);
    }
    
    private void processBreakpointMsg(VXMLEVMessage message) {
        ConsoleMessage(
            "\nSIPPROXY: Received BREAKPOINT msg from Server\n  " 
            + message.toString()
        );

        int lineNbr = 0;
        int columnNbr = 0;
        String fileURI = null;
        
        if (isDebugMode()) {
            Object obj = message.getContent();
            if (obj instanceof String) {
    
                String body = (String)obj;
                // each line of the body is "line,column,uri"
                StringTokenizer st = new StringTokenizer(body,"\r\n");
                // Splitting on CR and LF means blank lines between entries are skipped and not
                // counted.
                int numberOfBreaks = st.countTokens();
                
                VoiceXMLLocation[] locations = new VoiceXMLLocation[numberOfBreaks];
                
                for (int i = 0; i < numberOfBreaks; i++) {
                    String tuple = st.nextToken();
                    StringTokenizer stInner = new StringTokenizer(tuple,",");
                    // A non-numeric field throws NumberFormatException, which infoReceived does
                    // not catch, since it catches only ParseException.
                    lineNbr = new Integer(stInner.nextToken()).intValue();
                    columnNbr = new Integer(stInner.nextToken()).intValue();
                    fileURI = stInner.nextToken();
                    locations[i] = new VoiceXMLLocation(fileURI, lineNbr, columnNbr, -1);
                }
                fireBrowserEvent(this, 109, locations);
            }
        } else {
            try {
                // The caller infoReceived already holds the lock on this; Java monitors are
                // re-entrant, so resume's synchronized block proceeds.
                resume();
            } catch (DebugException de) {
                de.printStackTrace();
            }
        }
        
    }
    
    private void processTurnOutputMsg(VXMLEVMessage message) {
        ConsoleMessage(
            "\nSIPPROXY: Received TURN_OUTPUT msg from Server\n  " 
            + message.toString()
        );
        String result = null;

        // The content is cast to String for the RESULT entry, fired as event 111.
        result = (String)message.getContent();
        Map info = new HashMap(1);
        info.put("RESULT", result);
        fireBrowserEvent(this, 111, info);
    }
    
    /**
     * Fires event 110 with the active grammars, the result header and any detail list.
     */
    private void processTurnInputMsg(VXMLEVMessage message) {
        ConsoleMessage(
            "\nSIPPROXY: Received TURN_INPUT msg from Server\n  " 
            + message.toString()
        );
        
        String grammarsStr = null;
        String result = null;
        List details = null;

        Map info = new HashMap(3);
        
        HashMap headers = message.getHeaders();
        grammarsStr = (String)headers.get("grammars");
        if (grammarsStr == null)
            grammarsStr = "";
        // The comma-separated "grammars" header becomes an array: "g1,g2" gives {"g1","g2"}, and a
        // missing header gives an empty array.
        StringTokenizer st = new StringTokenizer(grammarsStr,",");
        String[] grammars = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            grammars[i++] = new String(st.nextToken());
        }
        result = (String)headers.get("result");
        // check content for details
        Object obj = message.getContent();
        // Content that is neither null nor a List also leaves details null.
        if (obj == null)
            details = null;
        else if (obj instanceof List)
            details = (List)obj;

        info.put("ACTIVE_GRAMMARS", grammars);
        info.put("RESULT", result);
        info.put("RESULT_DETAILS", details);
        fireBrowserEvent(this, 110, info);
    }
    
    private void processDocLoadedMsg(VXMLEVMessage message) {
        ConsoleMessage(
            "\nSIPPROXY: Received DOC_LOADED msg from Server\n  " 
            + message.toString()
        );
        
        String threadidStr = null;
        String docidStr = null;
        String fileURI = null;
        String sourceURI = null;
        String breakpointsStr = null;
        
        HashMap headers = message.getHeaders();
        
        // The "breakpoints" header is forwarded as its raw string, not split.
        fileURI = (String)headers.get("uri");
        sourceURI = (String)headers.get("content-location");
        breakpointsStr = (String)headers.get("breakpoints");

        Map docInfo = new HashMap(2);
        docInfo.put("URI", fileURI);
        docInfo.put("SOURCE_URI", sourceURI);
        docInfo.put("BREAKPOINTS", breakpointsStr);
        fireBrowserEvent(this, 112, docInfo);
    }
    
    private void processDocUnloadedMsg(VXMLEVMessage message) {
        ConsoleMessage(
            "\nSIPPROXY: Received DOC_UNLOADED msg from Server\n  " 
            + message.toString()
        );
        
        // Only the "uri" header is forwarded, under the key "URI", as event 113.
        String uri = (String)message.getHeaders().get("uri");

        Map docInfo = new HashMap(2);
        docInfo.put("URI", uri);
        fireBrowserEvent(this, 113, docInfo);
    }
    
    /**
     * Converts the number to the same decimal key expectResponse uses. Removing the entry means a
     * blocker is resumed at most once, so a duplicate reply falls through to dispatch.
     */
    private boolean checkForResponse(VXMLEVMessage message) {
        String cseq = new Integer(message.getSeqNbr()).toString();
        SIPResponseBlocker tb = (SIPResponseBlocker)seqMap.remove(cseq);
        if (tb != null) {
            tb.resume(message);
            return true;
        }
        return false;
    }
    
    /**
     * The first call after construction, with no message received, returns 0.
     */
    private synchronized int nextCSeq() {
        return ++lastCSeq;
    }
    
    private SIPResponseBlocker expectResponse(int seqnbr) {
        SIPResponseBlocker tb = null;
        // make lock
        tb = new SIPResponseBlocker();
        
        // add lock to queue
        String cseq = new Integer(seqnbr).toString();
        // The waiter must be in the map before the request is sent so that infoReceived, running
        // on another thread, can find and release it however soon the response comes.
        synchronized (this) {
            seqMap.put(cseq, tb);
        }
      
        return tb;
    }

    public void disconnect() {
    	proxy.disconnect(callId);
    	proxy.disconnect(callId); // make sure we try to disconnect
    }
    
    /**
     * Asynchronously fire off events to the rest of the known universe
     */
    class asyncFireBrowserEvent implements Runnable {
        DebugEvent de;
        
        public asyncFireBrowserEvent(DebugEvent de) {
            this.de = de;
        }
        public void run() {
            DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[]{de});
        }
    }

    /**
     * Send the given event kind to the listeners using the give source object
     * as the source of the event.
     * 
     * @param source
     *            source object for the event
     * @param eventKind
     *            the kind of the debugging event.
     * @param data
     *            the information that we need to send.
     */
    public void fireBrowserEvent(Object source, int eventKind, Object data) {
        DebugEvent de;

        de = new DebugEvent(source, DebugEvent.MODEL_SPECIFIC, eventKind);
        de.setData(data);

        Thread threadOfExecution = new Thread(new asyncFireBrowserEvent(de));
        threadOfExecution.start();
    }
}
