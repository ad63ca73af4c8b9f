/*
 * Client side of an RTSP connection that carries MRCP requests to a speech recognizer and a speech
 * synthesizer. connect opens the socket and starts a receiver thread. That thread parses each
 * incoming RTSP message, whether a reply or a server ANNOUNCE event, through receive and queues it
 * in rrq. The request methods build an MRCP message and wrap it in an RTSP ANNOUNCE that takes the
 * next CSeq. They send it, then block in waitForReply until a queued message with the matching
 * CSeq or request id appears. A resource must be set up before requests go to it; speak,
 * recognize, define and setupService call setup lazily, which creates the RTP stream for the mode
 * and points it at the server port from the SETUP reply. disconnect tears down the resources that
 * were set up, closes the socket, and stops the streams and the receiver thread.
 */
package com.ibm.voice.server.pt;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relies on AudioQueue for setAudioSink, setAudioSource, startSourceThread, startSinkThread and
 * stopAll, which move audio between callers and the RTP streams created here.
 */
public class MrcpConnection extends AudioQueue {
    private ILogger             log;
    /**
     * Another connection whose session id setup borrows when this one has none yet, so both
     * resources share one RTSP session.
     */
    private MrcpConnection      link;
    
    /**
     * Null while not connected; disconnect returns at once when it is null.
     */
    private Socket              rtspSocket;
    /**
     * RTP stream for the current mode, set to rtpOut or rtpIn by setup; its port and host go into
     * the Transport header and the SDP body.
     */
    private Rtp                 rtp;
    /**
     * Optional hook: every outgoing request passes through filter.request, which may rewrite it,
     * and every received message is shown to reply or eventRequest.
     */
    private RtspFilter          filter;
    /**
     * Created once by the first play-mode setup and reused by later ones until disconnect clears
     * it.
     */
    private Rtp                 rtpIn;
    /**
     * Created once by the first record-mode setup and reused by later ones until disconnect clears
     * it.
     */
    private Rtp                 rtpOut;
    
    private String              hostname;
    private int                 port;
    /**
     * CSeq returned by the SETUP of recognizerUrl; -1 means the recognizer is not set up, which
     * makes the next recognizer request run setup first.
     */
    protected int               recognizerCSeq = -1;
    protected String            recognizerUrl;
    protected int               synthesizerCSeq = -1;
    protected String            synthesizerUrl;
    /**
     * Next MRCP request id; setup raises it to at least 100, so ids used for requests stay above
     * zero.
     */
    private volatile int        mrcpRequestId;
    /**
     * Next RTSP sequence number: -1 means not connected, connect sets 0, and each SETUP, TEARDOWN
     * and ANNOUNCE advances it.
     */
    private volatile int        CSeq;
    /**
     * Taken from the first Session header received, or from link in setup; sent back in later
     * requests.
     */
    private volatile String     Session;
    /**
     * Kept at 0 between sending a SETUP and parsing its reply, because receive reads the Transport
     * header only while this is 0.
     */
    private volatile int        rtpServerPort;
    private volatile String     rtpServerHost;
   
    /**
     * Parsed messages that the receiver thread produces and waitForReply consumes; the list is
     * also the monitor both sides wait and notify on.
     */
    private LinkedList          rrq; // receiver_result_queue
    /**
     * Set by disconnect so the receiver loop ends and the read failure caused by closing the
     * socket is not stored as receiverEx.
     */
    private volatile boolean    exitReceiver;
    private volatile Thread     receiver;
    private DataOutputStream    out;
    /**
     * Serializes writes so a message and its body are never interleaved with another thread's
     * message.
     */
    private final Object        sendLock = new Object();
    private DataInputStream     in;
    
    /**
     * Read buffer shared by rtspReadln and rtspReadBuffer; bytes from bufferIndex up to
     * bufferLength are received but unread, and the array grows when a line does not fit.
     */
    byte[]                      buffer = new byte [16384];
    int                         bufferIndex = 0;
    int                         bufferLength = 0;
    /**
     * True while the last byte scanned was a \r whose line has not yet been returned.
     */
    boolean                     afterCr = false;
    /**
     * Whether the last line rtspReadln returned ended in \r\n; receive stops reading headers only
     * at an empty line ended this way.
     */
    boolean                     crlfLine = false;

    /**
     * Request id of the speak whose audio is streaming, -1 when none; recognize reads it to send
     * speechEvent to that request.
     */
    volatile int                speakRequestId = -1;

    /**
     * RECORD or PLAY for the setup in progress; it goes into the Transport header and connect
     * refuses to run while it is null.
     */
    private String              mode;
    /** Character set of the text this connection sends when a request names none. */
    private String              encoding;
    /**
     * Body of the last SETUP reply when that reply's Content-Type is application/sdp, otherwise
     * null.
     */
    private String              SDP;
    /**
     * Last value given to shipSilence, applied again to rtpOut on each record-mode setup.
     */
    private boolean             streamSilence;
    /**
     * Payload format for the SDP that setup adds; -1 means no SDP is sent unless the caller passes
     * one, and makeSDP maps only 0 and 8.
     */
    private int                 sdpAudioFormat;
    
    {
        sdpAudioFormat = -1;
    }

    static final String  CRLF = "\r\n";
    /* Modes for recognizer and synthesizer */
    public static final String RECORD = "record";
    public static final String PLAY = "play";
    
    /**
     * Group 1 is the three-digit status code and group 2 the reason text.
     */
    static final Pattern pRtspReply = Pattern.compile("RTSP/1\\.0\\s+(\\d{3})\\s+(.*)");
    /**
     * Group 1 is the header name, which has no colon or whitespace, and group 2 its value.
     */
    static final Pattern pHeader = Pattern.compile("([^:\\s]+)\\s*:\\s*(.*)\\s*");
    /**
     * Captures the digits after server_port= anywhere in a Transport value, ignoring case.
     */
    static final Pattern pServerPort = Pattern.compile(".*server_port=(\\d+).*", Pattern.CASE_INSENSITIVE);
    /**
     * Captures a destination that is either four dot-separated groups of one to three digits, or a
     * name that starts with a letter or underscore.
     */
    static final Pattern pDestination = Pattern.compile(".*destination=((?:\\d{1,3}(?:\\.\\d{1,3}){3})|(?:[a-z_]\\w*(?:\\.\\w+)*)).*", Pattern.CASE_INSENSITIVE);
    /**
     * Request line of an ANNOUNCE sent by the server, which carries an MRCP event rather than a
     * reply.
     */
    static final Pattern pAnnounce = Pattern.compile("ANNOUNCE\\s+.*\\s+RTSP/1\\.0");
    static final Pattern pMrcpMethod = Pattern.compile("([^\\s]+)\\s+(\\d+)\\s+((?:IN-PROGRESS)|(?:PENDING)|(?:COMPLETE)|(?:OK))\\s+MRCP/1\\.0", Pattern.CASE_INSENSITIVE);
    static final Pattern pMrcpReply = Pattern.compile("MRCP/1\\.0\\s+(\\d+)\\s+(\\d+)\\s+((?:IN-PROGRESS)|(?:PENDING)|(?:COMPLETE)|(?:OK))", Pattern.CASE_INSENSITIVE);
    
    /**
     * Failure that ended the receiver thread; null while it runs normally, and waitForReply
     * rethrows it to every waiter.
     */
    private volatile VtEx       receiverEx;
    
    /* -------------------- receiver process -------------------- */

    private void receiverProc() {
        receiverEx = null;
        MrcpReply msg;

        try {
            for (;;) {
                if (exitReceiver) {
                    break;
                }
                // receive blocks on the socket until a whole message arrives, or throws when the
                // stream fails or the data cannot be parsed.
                msg = receive();
                if (msg == null) {
                    continue;
                }
                // The message is added under the lock and all waiters are woken, since each waiter
                // checks the queue for its own CSeq or request id.
                synchronized (rrq) {
                    rrq.add(msg);
                    msg = null;
                    rrq.notifyAll();
                }
            }
        }
        catch (VtEx ok) {
            // A failure after disconnect set exitReceiver comes from closing the socket, so only a
            // failure during normal running is kept.
            if (!exitReceiver) {
                receiverEx = ok;
            }
        }

        // Wakes every waiter once more so that none keeps waiting after the thread ends; each sees
        // receiverEx or its own timeout.
        synchronized (rrq) {
            rrq.notifyAll();
        }
    }

    /* -------------------- waiting for replies -------------------- */

    private MrcpReply waitForReply(int cseq, int rid, int timeLimit) throws VtEx {
        long timeStart;
        long timeWaited;
        int i;
        MrcpReply msg;
        String sid, sic;

        timeStart = Rtp.timeNow();
        timeWaited = 0;

        // Zero is turned into -1, so 0 and any negative limit both mean wait without a limit.
        if (timeLimit == 0) {
            timeLimit = -1;
        }

        sid = null;
        if (rid >= 0) {
            sid = new String() + rid;
        }
        sic = null;
        if (cseq >= 0) {
            sic = new String() + cseq;
        }

        try {
            synchronized (rrq) {
                while (receiverEx == null) {
                    // The whole queue is scanned after every wake-up, because messages meant for
                    // other waiters stay queued until those waiters take them.
                    for (i = 0; i < rrq.size(); i++) {
                        msg = (MrcpReply) rrq.get(i);
                        if ((sic != null && msg.cSeq != null && msg.cSeq.equals(sic))
                                || (sid != null && msg.requestId != null && msg.requestId.equals(sid))) {
                            rrq.remove(i);
                            return msg;
                        }
                    }

                    // With timeLimit 2000, a wake-up at 2005 ms gives timeWaited 2005, which ends
                    // the loop and makes the method return null.
                    if (timeLimit > 0 && timeWaited >= timeLimit) {
                        break;
                    }

                    if (timeLimit > 0) {
                        // Waits only for the time that remains, and is woken early by the
                        // receiver's notifyAll.
                        rrq.wait(timeLimit - timeWaited);
                    }
                    else {
                        rrq.wait();
                    }
                    timeWaited = (int) (Rtp.timeNow() - timeStart);
                }
            }
        }
        catch (IllegalArgumentException ok) {
        }
        catch (IllegalMonitorStateException ok) {
        }
        catch (InterruptedException ok) {
        }

        // Checked after the loop so that a receiver failure is reported in place of a null result.
        if (receiverEx != null) {
            throw receiverEx;
        }

        return null;
    }

    /* -------------------- accessors -------------------- */

    synchronized public String getSession() {
        return Session;
    }

    /**
     * With local port 5000 and mode play, the result is "Transport:
     * rtp/avp;unicast;client_port=5000;mode=play"; a negative port gives null, and setup then
     * sends no Transport header.
     */
    public String makeTransport() {
        int port;
        String transport;

        if ((port = rtp.getPort()) < 0) { // no port allocated
            return null;
        }
        transport = new String();
        transport += "Transport: rtp/avp;unicast;client_port=" + port + ";mode=" + mode;
        return transport;
    }
    
    /**
     * Returns its argument, so the caller can keep using the new link.
     */
    public MrcpConnection setLink(MrcpConnection newLink) {
        link = newLink;
        return newLink;
    }
    
    private static String checkUrl(String url) throws VtEx {
        if (url == null) {
            return url;
        }
        if (url.length() > 7 && url.substring(0,7).compareToIgnoreCase("rtsp://") == 0) {
            return url;
        }
        throw new VtEx("CWVPT0017E", url);
    }
    
    /* ==================== Client side ==================== */

    public MrcpConnection(ILogger newLog, RtspFilter newFilter, String newRecognizerUrl, String newSynthesizerUrl, MrcpConnection newLink, String newEncoding) throws VtEx {
      
        log = newLog;
        encoding = newEncoding;
        link = newLink;
        filter = newFilter;
        CSeq = -1;
        recognizerUrl = checkUrl(newRecognizerUrl);
        synthesizerUrl = checkUrl(newSynthesizerUrl);
        rrq = new LinkedList();
    }


    /* -------------------- Create SDP -------------------- */

    public String makeSDP(int audioFormat) throws VtEx {
        String sdp, m=null;
        String audioParams;
        int port;
        String hostname;

        if (audioFormat == 0) {
            audioParams = "pcmu/8000";
        }
        else if (audioFormat == 8) {
            audioParams = "pcma/8000";
        }
        else {
            return null;
        }
        // Create sdp
        port=rtp.getPort();
        sdp = new String();
        long msTime = Rtp.timeNow();
        long msClock = 1164447360000L;
        // The origin's session id and version are both the sum of Rtp.timeNow and msClock, divided
        // by 1000.
        long n = (msTime + msClock) / 1000;
        hostname=rtp.getHost();
        sdp += "v=0"+CRLF;
        sdp += "o=- "+n+" "+n+" IN IP4 "+hostname+CRLF;
        sdp += "s=MRCP Client"+CRLF;
        sdp += "t=0 0"+CRLF;
        // For format 0 on port 5000 this gives "m=audio 5000 rtp/avp 0" followed by "a=rtpmap:0
        // pcmu/8000".
        sdp += "m=audio "+port+" rtp/avp "+audioFormat+CRLF;
        sdp += "a=rtpmap:"+audioFormat+" "+audioParams+CRLF;
        return sdp;
    }
    
    /* -------------------- Send a message -------------------- */
    public void send(String msg, byte[] data) throws VtEx {
        byte[] b;
        try {
            b = msg.getBytes("UTF-8");
            synchronized (sendLock) {
                out.write(b, 0, b.length);
                if ( data != null ) {
                    out.write(data, 0, data.length);
                }
                out.flush();
            }
        }
        catch (IOException ioex) {
            disconnect();
            throw new VtEx( "CWVPT0023E" );
        }
    }

    /* -------------------- read line -------------------- */

    private String rtspReadln() throws VtEx {
        String s = null;
        int i;
          
        try {
            for(;;) {
                for (i = bufferIndex; i < bufferLength; i++) {
                    switch(buffer[i]) {
                    // A first \r only sets afterCr; break leaves the switch and the scan goes on.
                    // A second \r in a row falls through to default and ends the line before it.
                    case '\r':
                        if (!afterCr) {
                            afterCr = true;
                            break;
                        }
                    default:
                        // A byte after \r that is not \n means the line ended at a lone \r. For
                        // "ab\rc" at i=3 the line is 3-0-1=2 bytes, "ab", and bufferIndex stays at
                        // 3 so that c starts the next line.
                        if (afterCr) {
                            s = new String(buffer, bufferIndex, i - bufferIndex - 1, "UTF-8");
                            bufferIndex = i;
                            afterCr = false;
                            crlfLine = false;
                            return s;
                        }
                        break;
                    case '\n':
                        // For "ab\r\n" at i=3, the \r is dropped, giving 2 bytes, "ab";
                        // bufferIndex becomes 4 and crlfLine becomes true.
                        s = new String(buffer, bufferIndex, i - bufferIndex - (afterCr ? 1 : 0), "UTF-8");
                        bufferIndex = i + 1;
                        crlfLine = afterCr;
                        afterCr = false;
                        return s;
                    }
                }
                // No terminator is buffered, so the unread partial line is moved to the front of a
                // new array with 16384 spare bytes; a line longer than the buffer can then still
                // grow.
                if (bufferLength != bufferIndex) {
                    byte[] nb = new  byte[bufferLength - bufferIndex + 16384];
                    System.arraycopy(buffer, bufferIndex, nb, 0, bufferLength-bufferIndex);
                    buffer = nb;
                    nb = null;
                }
                bufferLength -= bufferIndex;
                bufferIndex = 0;
                // The partial line is scanned again from its start after the refill, so afterCr
                // must start false and be recomputed.
                afterCr = false;
                i = in.read(buffer, bufferLength, buffer.length - bufferLength);
                // End of stream in the middle of a message is reported as a VtEx.
                if (i < 0) {
                    throw new VtEx( "CWVPT0022E" );
                }
                bufferLength += i;
            }
        }
        catch(IOException e) {
            throw new VtEx( "CWVPT0022E" );
        }
    }

    /**
     * Returns exactly length bytes, taken first from the unread part of buffer and then from the
     * stream in chunks of up to 16384. With length 100 and 30 bytes buffered, 30 are copied and 70
     * are read from the socket.
     */
    private byte[] rtspReadBuffer(int length) throws VtEx {
         ByteArrayOutputStream b;
         byte[] chunk;
         int i;
        
         b = new ByteArrayOutputStream(java.lang.Math.min(length, 16384));
         try {
             i = java.lang.Math.min(length, bufferLength-bufferIndex);
             if (i != 0) {
                 b.write(buffer, bufferIndex, i);
                 bufferIndex += i;
                 length -= i;
             }
             if (length > 0) {
                 chunk = new byte[16384];
                 while (length > 0) {
                     i = in.read(chunk, 0, java.lang.Math.min(length, chunk.length));
                     if (i < 0) {
                         throw new EOFException();
                     }
                     b.write(chunk, 0, i);
                     length -= i;
                 }
             }
         }         
         catch(IOException e) {
             throw new VtEx( "CWVPT0022E" );
         }    
         return b.toByteArray();
    }
        
    /**
     * Reads one complete RTSP message: the status line or ANNOUNCE line, the headers up to an
     * empty CRLF line, then Content-Length bytes of body. A reply that is not 200 throws. An
     * ANNOUNCE is answered with 200 OK, and the result is wrapped in an MrcpReply.
     */
    public MrcpReply receive() throws VtEx {
        String message = new String();
        MrcpReply reply;
        Matcher m;
        byte contents[] = null;
        String cs, line, contentType, cSeq;
        int contentLength;
        boolean response;

        cs = null;
        line = "";

        // Empty lines between messages are skipped before the first line is matched.
        while (line.equals("")) {
            line = rtspReadln();
        }

        m = pRtspReply.matcher(line);
        response = true;
        if (!m.matches()) {
            m = pAnnounce.matcher(line);
            if (!m.matches()) {
               throw new VtEx( "CWVPT0011E", line);
            }
            response = false;
        }
        else if (!m.group(1).equals("200")) {
            throw new VtEx("CWVPT0010E", m.group(1), m.group(2));
        }
        else {
            log.msg(null, 1, "", "", "CWVPT0029I");
        }

        message = message + line + CRLF;
        contentType = null;
        contentLength = -1;
        cSeq = null;

        // Only an empty line ended by \r\n ends the headers; an empty line ended by a bare \n is
        // kept in message and skipped.
        for (line = rtspReadln(); !(line.equals("") && crlfLine); line = rtspReadln()) {
            if (line.equals("")) {
                message += line + "\n";
                continue;
            }

            m = pHeader.matcher(line);
            if (!m.matches()) {
                throw new VtEx("CWVPT0012E", line);
            }
            if (m.group(1).compareToIgnoreCase("Content-Type") == 0) {
                contentType = m.group(2);
            }
            else if (m.group(1).compareToIgnoreCase("Content-Length") == 0) {
                contentLength = Integer.valueOf(m.group(2));
            }
            else if (rtpServerPort == 0 && m.group(1).compareToIgnoreCase("Transport") == 0) {
                String portNumber=m.group(2);
                m = pServerPort.matcher(portNumber);
                if (!m.matches()) {
                    throw new VtEx("CWVPT0013E",  line);
                }
                rtpServerPort = Integer.valueOf(m.group(1));
                m = pDestination.matcher(portNumber);
                if (m.matches()) { // normal case
                    rtpServerHost = m.group(1);
                }
                else {
                    // With no destination, RTP goes to the host of the RTSP connection.
                    rtpServerHost = hostname;
                }
                // A server port below 1024 is refused.
                if (rtpServerPort < 1024) {
                    throw new VtEx ("CWVPT0053E", new String() + rtpServerPort, portNumber);
                }
            }
            else if (Session == null && m.group(1).compareToIgnoreCase("Session") == 0) {
                if (Session == null) {
                    Session = m.group(2);
                }
                log.msg(null, 1, "", "", "CWVPT0030I", new String() + Session);
            }
            else if (m.group(1).compareToIgnoreCase("CSeq") == 0) {
                cSeq = m.group(2);
            }
            // Each header is added back with its own line ending, so the filter sees the header
            // text as it was received.
            message = message + line + (crlfLine ? CRLF : "\n");
        }

        message = message + CRLF;

        contents = null;
        // With no Content-Length header, contents stays null; Content-Length 0 gives an empty
        // array.
        if (contentLength > 0) {
            contents = rtspReadBuffer(contentLength);
        }
        else if (contentLength == 0) {
            contents = new byte[0];
        }
        if (filter != null) {
            if (response) {
                filter.reply(message, contents);
            }
            else {
                filter.eventRequest(message, contents);
            }
        }
        
        // A server ANNOUNCE is acknowledged with 200 OK that echoes its CSeq and this session; the
        // filter may rewrite the acknowledgement before it is sent.
        if (!response) {
            String ok = new String();
            ok += "RTSP/1.0 200 OK" + CRLF;
            ok += "CSeq: " + cSeq + CRLF;
            ok += "Session: " + Session + CRLF;
            ok += "Date: " + now() + CRLF;
            ok += CRLF;
            if (filter != null) {
                ok = filter.eventReply(ok,null);
            }
            send(ok, null);
        }
        
        // Bodies of type application/mrcp go to the two-argument constructor; any other type is
        // kept together with its body.
        if (contentType != null && contentType.compareToIgnoreCase("application/mrcp") == 0) {
            reply = new MrcpReply(cSeq, contents);
            contents = null;
        }
        else {
            reply = new MrcpReply(cSeq, contentType, contents);
        }
        return reply;
    }


    /* -------------------- disconnect from a specific MRCP server -------------------- */
    public void disconnect() {
        if (rtspSocket == null) {
            return;
        }
        try {
            // Both resource CSeqs are cleared before teardown, so that the next request runs setup
            // again.
            int synthesizerSetup = synthesizerCSeq;
            int recognizerSetup = recognizerCSeq;
            synthesizerCSeq = -1;
            recognizerCSeq = -1;
            if (synthesizerSetup >= 0) {
                teardown(synthesizerUrl);
            }
            if (recognizerSetup >= 0) {
                teardown(recognizerUrl);
            }
            // Set before the socket is closed, so the receiver thread treats the read failure it
            // gets next as a normal exit.
            exitReceiver = true;
            rtspSocket.close();
            in.close();
            out.close();
        } catch (Exception e) { }

        // CSeq -1 marks the connection as closed, so connect opens a new socket next time.
        rtspSocket = null;
        CSeq = -1;
        if (rtpIn != null) {
            rtpIn.stop();
            rtpIn = null;
        }
        if (rtpOut != null) {
            rtpOut.stop();
            rtpOut = null;
        }
        rtp = null;
        // Inherited from AudioQueue; it runs after both RTP streams are stopped and cleared.
        stopAll();
        // Polls every 200 ms until the receiver thread, if any and not the current thread, has ended.
        while (receiver != null && receiver != Thread.currentThread() && receiver.isAlive()) {
            try {
                receiver.join(200);
            }
            catch (Exception e) {
            }
        }
        // The filter is closed only after the receiver has ended.
        if (filter != null ) {
            filter.close();
        }
    }

    /**
     * False once the receiver thread has failed (the server closed the connection or sent what
     * could not be read); a connection not yet opened, or open and healthy, is valid.
     */
    public boolean isValid() {
        return receiverEx == null && (rtspSocket == null || !rtspSocket.isClosed());
    }

    /* -------------------- connect to an MRCP server -------------------- */
    public void connect(String url) throws VtEx {

        if (CSeq >= 0) {
            return;
        }

        if (mode == null) {
            throw new VtEx("CWVPT0016E");
        }
        try {
            URL streamURL = new URL("http:" + url.substring(5));
            hostname = streamURL.getHost();
            port = streamURL.getPort();
        }
        catch(MalformedURLException e) {
            throw new VtEx("CWVPT0018E", url);
        }

        // URL.getPort returns -1 when no port is given, so the RTSP default port 554 is used
        // instead.
        if (port <= 0) {
            port = 554;
        }
        
        log.msg(null, 1, "", "", "CWVPT0027I", hostname, new String() + port); 

        try {
            rtspSocket = new Socket(hostname, port);
        }
        catch(UnknownHostException e) {
            throw new VtEx("CWVPT0019E", hostname);
        }
        catch(IOException e) {
            throw new VtEx("CWVPT0020E", hostname, new String() + port );
        }
       
        try {
            out = new DataOutputStream(new BufferedOutputStream(rtspSocket.getOutputStream()));
            in = new DataInputStream(rtspSocket.getInputStream());
            // CSeq 0 marks the connection as open and makes the next SETUP use sequence 0.
            CSeq = 0;
        }
        catch (IOException e) {
            disconnect();
            throw new VtEx("CWVPT0021E", hostname, new String() + port );
        }
        // The receiver thread starts only after both streams exist, since it reads from in at once
        // and may write acknowledgements to out.
        exitReceiver = false;
        receiverEx = null;
        receiver = new Thread(new Runnable() {
            public void run() {
                receiverProc();
            }
        });
        receiver.start();
    }
   
    /**
     * SimpleDateFormat is not thread-safe, so now() formats under the lock of this shared
     * instance.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
    
    public static String now() {
        synchronized (dateFormat) {
            return dateFormat.format(new Date());
        }
    }
    
    /**
     * Remembers the setting for later record-mode setups; returns rtpOut's result, or b itself
     * when no output stream exists yet.
     */
    public boolean shipSilence(boolean b) {
        streamSilence = b;
        if (rtpOut != null ) {
            return rtpOut.shipSilence(b);
        }
        return b;
    }
    
    /**
     * Returns the previous format; the new one takes effect at the next setup.
     */
    public int setSdpAudioFormat(int audioFormat) {
        int oldValue;
        
        oldValue = sdpAudioFormat;
        sdpAudioFormat = audioFormat;
        return oldValue;
    }
    
    /**
     * Applied to rtpIn at once if it exists, and again on every play-mode setup.
     */
    private int rtpTimeout = 2000;
    
    public int setRtpTimeout(int timeout) {
        int oldValue;
        
        oldValue = rtpTimeout;
        rtpTimeout = timeout;
        if (rtpIn != null) {
            rtpIn.setTimeout(timeout);
        }
        return oldValue;
    }
    
    /**
     * Applied to the current RTP stream at once, and again on every setup.
     */
    private boolean rtpTrace = false;
    
    public boolean setRtpTrace(boolean rt) {
        boolean r;
        
        r = rtpTrace;
        rtpTrace = rt;
        if (rtp != null) {
            rtp.setTrace(rt);
        }
        return r;
    }
    
    /**
     * Limit passed to waitForReply for SETUP and TEARDOWN replies; -1 means wait without a limit.
     */
    int rtspTimeout=-1;

    public int setRtspTimeout(int newTimeout) {
        int oldValue;
        
        oldValue = rtspTimeout;
        rtspTimeout = newTimeout;
        return oldValue;
    }

    /**
     * Used only when rtpOut is created, so a change after the first record-mode setup has no
     * effect until disconnect.
     */
    int rtpFrameDuration = 20;
    public int setRtpFrameDuration(int newFrameDuration) {
        int oldValue;
        
        oldValue = rtpFrameDuration;
        rtpFrameDuration = newFrameDuration;
        return oldValue;
    }

    
    /* -------------------- setup -------------------- */
    synchronized public int setup(String url, String setup_mode, String setup_SDP, String setup_Transport) throws VtEx {
        String msg = null;
        MrcpReply reply;
        

        // Set before connect, because connect refuses to run while mode is null.
        mode = setup_mode;
        if (CSeq < 0) {
            connect(url);
        }
        if (mode == null) {
            rtp = null;
        }
        else if (mode.equals(RECORD)) {
            // The output stream and its source thread are created only once; later record-mode
            // setups reuse them.
            if (rtpOut == null) {
                rtpOut = new RtpOut(log, this, rtp, rtpFrameDuration, sdpAudioFormat);
                startSourceThread();
            }
            rtp = rtpOut;
            shipSilence(streamSilence);
            setRtpTrace(rtpTrace);
        }
        else if (mode.equals(PLAY)) {
            // The input stream and its sink thread are created only once; later play-mode setups
            // reuse them.
            if (rtpIn == null) {
                rtpIn = new RtpIn(log, this, rtp);
                startSinkThread();
            }
            rtp = rtpIn;
            setRtpTimeout(rtpTimeout);
            setRtpTrace(rtpTrace);
        }
        // Borrowing the linked connection's session lets the recognizer and synthesizer
        // connections share one RTSP session.
        if (Session == null && link != null) {
            Session = link.getSession();
        }

        msg = new String();
        msg += "SETUP " + url + " RTSP/1.0" + CRLF;
        msg += "CSeq: " + CSeq + CRLF;
        
        if (Session != null)
            msg += "Session: " + Session + CRLF;
        
        msg += "Date: " + now() + CRLF;
        
        if (setup_Transport == null) {
            setup_Transport = makeTransport();
        }
        if (setup_Transport != null) {
            msg += setup_Transport + CRLF;
        }
        
        if (setup_SDP == null && sdpAudioFormat != -1) {
            setup_SDP = makeSDP(sdpAudioFormat);
        }
        if (setup_SDP != null) {
            msg += "Content-Type: application/sdp" + CRLF;
            msg += "Content-Length: " + setup_SDP.length() + CRLF;
            msg += CRLF;
            msg += setup_SDP;
        }
        else {
            msg += CRLF;
        }
        
        if (filter != null) {
            msg = filter.request(msg, null);
        }
        // Cleared right before sending, so that receive takes the server port from this reply's
        // Transport header.
        rtpServerPort = 0;
        send(msg, null);
        
        reply = waitForReply(CSeq, -1, rtspTimeout);
        if (reply == null) {
            throw new VtEx("CWVPT0043E", new String() + rtspTimeout);
        }
        // A body of any other type is dropped, so SDP holds only SDP text or null.
        if (reply.contentType == null || reply.contentType.compareToIgnoreCase("application/sdp") != 0) {
            reply.content = null;
        }
        try {
            this.SDP = reply.content == null ? null :  new String(reply.content, "UTF-8");
        }
        catch(java.io.IOException e) {
            throw new VtEx( "CWVPT0015E" );
        }
        
        if (rtp != null) {
            log.msg(null, 1, "", "", "CWVPT0028I", rtpServerHost, new String() + rtpServerPort);
            rtp.setRemote(rtpServerHost, rtpServerPort);
            rtp.start();
        }

        // CSeq advances only after a reply arrives. A SETUP sent with CSeq 0 returns 0 and leaves
        // 1 for the next request.
        CSeq++;
        if (mrcpRequestId < 100) {
            mrcpRequestId = 100;
        }
        return CSeq - 1;
    }
    
    /* -------------------- teardown --------------------
     ---------------------------------------------------- */

    synchronized public void teardown(String url) throws VtEx {
        String msg;
        
        if (CSeq < 1) {
            return;
        }
        msg = new String();
        msg += "TEARDOWN " + url + " RTSP/1.0" + CRLF +
               "Session: " + Session + CRLF +
               "CSeq: " + CSeq + CRLF +
               "Date: " + now() + CRLF +
               CRLF;
        
        log.msg(null, 1, "", "", "CWVPT0014I");
        if (filter != null) {
            msg = filter.request(msg, null);
        }
        
        send(msg, null);
        try {
            waitForReply(CSeq, -1, rtspTimeout);
        }
        catch(Exception e) {
        }
        CSeq++;
    }
    
    /* -------------------- announce --------------------
     ---------------------------------------------------- */

    public int announce(String message_URL, String message_Headers, byte[] message_Content) throws VtEx {
        String msg;
        int sequence;
        
        msg = new String();
        // The sequence number is reserved under the object lock, so concurrent callers never share
        // one.
        synchronized (this) {
            sequence=CSeq++;
        }
        try {
            msg += "ANNOUNCE " + message_URL + " RTSP/1.0" + CRLF
               +   "Session: " + Session + CRLF
               +   "CSeq: " + sequence + CRLF
               +   "Date: " + now() + CRLF
               +   "Content-type: application/mrcp" + CRLF
               +   "Content-length: " + (message_Headers.getBytes("UTF-8").length+(message_Content==null?0:message_Content.length)) + CRLF
               +   CRLF;
        } catch (UnsupportedEncodingException u) {}
        msg += message_Headers;
        
        if (filter != null ) {
            msg = filter.request(msg, message_Content);
        }
        
        send(msg, message_Content);
        return sequence;
    }
    
    /**
     * Returns the whole content of a readable regular file, using an array sized from available();
     * other paths throw CWVPT0003E.
     */
    public static final byte[] readFile(String fName) throws VtEx {
        File f = new File(fName);
        fName=f.getAbsolutePath();
        if (!f.canRead() || !f.isFile()) {
            throw new VtEx("CWVPT0003E", fName);
        }
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(fName);
            byte[] c = new byte[fi.available()];
            fi.read(c);
            fi.close();
            return c;
        } catch (IOException ioe) {
            throw new VtEx("CWVPT0002E", fName);
        }
    }
    
    /**
     * content_URI is read as a local file path, and its bytes are spoken by the other overload.
     */
    public MrcpReply speak(String content_URI, AudioSink audioSink, String characterSet, String[] headers, int timeout) throws VtEx {
        return speak(readFile(content_URI), audioSink, characterSet, headers, timeout);
    }

    /**
     * Sends SPEAK, sets up the synthesizer first if needed, and follows the request until COMPLETE
     * or a timeout. The audio sink is attached once the server reports IN-PROGRESS, and a
     * terminator is sent to rtpIn if audio was flowing.
     */
    public MrcpReply speak(byte[] content, AudioSink audioSink, String characterSet, String[] headers, int timeout) throws VtEx {
        boolean typeSeen;
        String msg;
        long durationMs;
        int rid;
        int cSeq;
        MrcpReply reply;
        int i;
        long timeStart;
        
        if (synthesizerCSeq < 0) {
            synthesizerCSeq = setup(synthesizerUrl, PLAY, null, null);
        }
        if (characterSet == null) {
            characterSet = encoding;
        }
        typeSeen = false;
        msg = new String();
        synchronized (this) {
            rid = mrcpRequestId;
            mrcpRequestId++;
        }
        
        msg += "SPEAK " + rid + " MRCP/1.0" + CRLF;
        if(headers != null) {
            for (i = 0; i < headers.length; i++) {
                // Any caller header that starts with content-type, ignoring case, stops the
                // default SSML type from being added.
                typeSeen = typeSeen || headers[i].toLowerCase().startsWith("content-type");
                msg += headers[i] + CRLF;
            }
        }
        if (!typeSeen) {
            msg += "Content-Type: application/synthesis+ssml";
            if (characterSet != null) {
                msg += ";charset=" + characterSet;
            }
            msg += CRLF;
        }
        msg += "Content-Length: " + content.length + CRLF;
        msg += CRLF;
        
        timeStart = Rtp.timeNow();
        // Cleared before the request, so that recognize never sees a stale request id from an
        // earlier speak.
        speakRequestId = -1;
        cSeq = announce(synthesizerUrl, msg, content);
        msg = null;
        content = null;
        reply = waitForReply(cSeq, -1, timeout);
        if (reply != null) {
            // The reply to the ANNOUNCE itself may already say IN-PROGRESS, which starts the audio
            // at once.
            if (reply.completionCode.equals("IN-PROGRESS")) {
                setAudioSink(audioSink);
                speakRequestId = rid;
            }
            for (;;) {
                if (reply.completionCode.equals("COMPLETE")) {
                    break;
                }
                else if (reply.completionCode.equals("IN-PROGRESS")) {
                    // An IN-PROGRESS event that arrives later attaches the sink only if it has not
                    // been attached already.
                    if (speakRequestId <= 0) {
                        setAudioSink(audioSink);
                    }
                    speakRequestId = rid;
                }
                // After the first reply, the server's events for this request are matched by MRCP
                // request id, not by CSeq.
                reply = waitForReply(-1, rid, timeout);
                if (reply == null) {
                    break;
                }
            }
            // A positive id means audio was streamed, so rtpIn is told the stream has ended.
            if (speakRequestId > 0) {
                rtpIn.sendTerminator();
            }
            speakRequestId = -1;
        }
        
        durationMs = (Rtp.timeNow() - timeStart);
       
        log.msg(null, 1, "", "", "CWVPT0042I",new String() + durationMs); 
        return reply;
    }
    
    /**
     * Joins the entries with CRLF and encodes the result as UTF-8, for example {"a","b"} gives
     * "a\r\nb"; null input gives null.
     */
    private byte[] uriList(String[] g) {
        String sg;
        int i;
        
        if (g == null) {
            return null;
        }
        sg = new String();
        for (i = 0; i < g.length; i++) {
            if (i != 0) {
                sg = sg + CRLF;
            }
            sg = sg + g[i];
        }
        try {
            return sg.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            return null;
        }
    }
    
    /**
     * Sends a bodiless MRCP request named action that targets request rid on the synthesizer, and
     * waits for its reply by CSeq.
     */
    public MrcpReply event(String action, int rid, int timeout) throws VtEx {
        String msg;
        int cSeq;
        MrcpReply reply;

        msg = new String();
        msg += action + " " + rid + " MRCP/1.0" + CRLF + CRLF;
        cSeq = announce(synthesizerUrl, msg, null);
        reply = waitForReply(cSeq, -1, timeout);
        return reply;
    }
    
    /**
     * Sends RECOGNIZE, setting up the recognizer first if needed. The audio source is attached
     * once the reply says IN-PROGRESS, and events are followed by request id until COMPLETE or a
     * timeout. On START-OF-SPEECH, speechEvent is sent to any speak that is streaming.
     */
    public MrcpReply recognize(String[] grammars, String contentId, AudioSource audioSource, String characterSet2, String[] headers, int timeout, String speechEvent) throws VtEx {
        byte[] content;
        String msg;
        long durationMs;
        int rid;
        int cSeq;
        MrcpReply reply;
        int i;
        long timeStart;
        
        if (recognizerCSeq < 0) {
            recognizerCSeq = setup(recognizerUrl, RECORD, null, null);
        }
        synchronized (this) {
            rid = mrcpRequestId++;
        }
        msg  = new String();
        msg += "RECOGNIZE " + rid + " MRCP/1.0" + CRLF;
        msg += "Recognizer-Start-Timers: true" + CRLF;
        if (contentId != null) {
            msg += "Content-Id: " + contentId + CRLF;
        }
        if(headers != null) {
            for (i = 0; i < headers.length; i++) {
                msg += headers[i] + CRLF;
            }
        }
        content = null;
        // A single grammar is first tried as a local file; if reading fails, it falls back to
        // being listed as a URI.
        if (grammars != null && grammars.length == 1) {
            try {
                content = readFile(grammars[0]);
            }
            catch (Exception e) {
            }
        }
        if (content == null) {
            msg += "Content-Type: text/uri-list" + CRLF;
            
            final ArrayList list = new ArrayList();
            // Keys registered by define are listed as session grammars, so key 105 gives
            // session:grammar105; keys that start with AUDIO_FILE are skipped.
            for (final String key : (Set<String>) MRCPObjImpl.fileToContentIDMap.keySet()) {
                if (key != null) {
                    if (key.startsWith("AUDIO_FILE")) {
                        continue;
                    }
                    list.add("session:grammar"+key);
                }
            }
            if (grammars != null) {
                for (int j = 0; j < grammars.length; ++j) {
                    list.add(grammars[j]);
                }
            }
            content = this.uriList((String[])list.toArray(new String[0]));
        }
        else {
            msg += "Content-Type: " + grammarType(content, characterSet2, "application/srgs+xml");
            if (characterSet2 != null) {
                msg += ";charset=" + characterSet2;
            }
            msg += CRLF;
        }
        msg += "Content-Length: " + content.length + CRLF;
        msg += CRLF;
        
        timeStart = Rtp.timeNow();
        cSeq = announce(recognizerUrl, msg, content);
        msg = null;
        content = null;
        reply = waitForReply(cSeq, -1, timeout);
        if (reply != null && reply.completionCode.equals("IN-PROGRESS")) {
            setAudioSource(audioSource);
            for (;;) {
                if (reply.completionCode.equals("COMPLETE")) {
                    break;
                }
                else if (
                        reply.method != null 
                        && reply.method.equals("START-OF-SPEECH")
                ) {
                    durationMs = (Rtp.timeNow() - timeStart);
                    log.msg(null, 1, "", "", "CWVPT0041I",new String() + durationMs); 
                    // A local copy is taken, because speak may reset speakRequestId on its own
                    // thread at any time.
                    int speakRequestId2 = speakRequestId;
                    if (speakRequestId2 > 0 && speechEvent != null) {
                        // The event waits for its reply without a time limit.
                        this.event(speechEvent, speakRequestId2, -1);
                    }
                }
                reply = waitForReply(-1, rid, timeout);
                if (reply == null) {
                    break;
                }
            }
            durationMs = (Rtp.timeNow() - timeStart);
            // The source is detached before the terminator is sent, so no audio follows the end of
            // the stream.
            setAudioSource(null);
            rtpOut.sendTerminator();
        }
        else {
            durationMs = (Rtp.timeNow() - timeStart);
        }
        log.msg(null, 1, "", "", "CWVPT0042I",new String() + durationMs); 
        return reply;
    }
    
    /**
     * Returns application/srgs or application/x-jsgf when the first line starts with #ABNF or
     * #JSGF, and defaultType otherwise. A leading byte-order mark sets the character set and is
     * skipped.
     */
    private String grammarType(byte[] bytes, String characterSet, String defaultType) {
        String s;
        int i;
        int j;
        
        // length of the first line
        for (i = 0; i < bytes.length && bytes[i] != '\n' && bytes[i] != '\r'; i++) {
        }
        j = 0;
        // An empty array is switched on 0, which matches no case, so i and j stay 0 and s stays
        // empty.
        switch (bytes.length > 0 ? bytes[0] : (byte)0) {
        case (byte)0xfe:
            // The mark is honoured only when the first line is long enough; j=2 skips the two mark
            // bytes.
            if (i > 5 && bytes[1] == (byte)0xff && bytes[2] == (byte)0) {
                characterSet = "UTF-16BE";
                j = 2;
            }
            break;
        case (byte)0xff:
            if (i > 5 && bytes[1] == (byte)0xfe && bytes[3] == (byte)0) {
                characterSet = "UTF-16LE";
                j = 2;
            }
            break;
        case (byte)0xef:
            // Bytes ef bb bf mark UTF-8, and j=3 skips them. For "#ABNF 1.0;\n" with no mark, i=10
            // and s is "#ABNF 1.0;".
            if (i > 4 && bytes[1] == (byte)0xbb && bytes[2] == (byte)0xbf) {
                characterSet = "UTF-8";
                j = 3;
            }
            break;
        }

        s = "";
        
        try {
            if (characterSet == null) {
                // With no character set, the platform default decodes the first line.
                s = new String(bytes, j, i-j);
            }
            else {
                s = new String(bytes, j, i-j, characterSet);
            }
        }
        catch (java.io.IOException e) {
        }
        
        if (s.startsWith("#ABNF")) {
            return "application/srgs";
        }
        else if (s.startsWith("#JSGF")) {
            return "application/x-jsgf";
        }
        else {
            return defaultType;
        }
    }
    
    /**
     * Sends DEFINE-GRAMMAR, setting up the recognizer first if needed, and returns the reply
     * matched by CSeq. The request id is recorded in MRCPObjImpl.fileToContentIDMap, so later
     * recognize calls list it as session:grammar plus the id.
     */
    public MrcpReply define(String[] grammars, String contentId, String characterSet2, String[] headers, int timeout) throws VtEx {
        byte[] content;
        boolean typeSeen;
        String msg;
        long durationMs;
        int rid;
        int cSeq;
        MrcpReply reply;
        int i;
        long timeStart;
        
        if (recognizerCSeq < 0) {
            recognizerCSeq = setup(recognizerUrl, RECORD, null, null);
        }
        msg  = new String();
        rid = mrcpRequestId++;
        msg += "DEFINE-GRAMMAR " + rid + " MRCP/1.0" + CRLF;
        typeSeen = false;

        if(headers != null) {
            for (i = 0; i < headers.length; i++) {
                msg += headers[i] + CRLF;
                // A caller header starting with content-id:, ignoring case, stops the default
                // Content-Id "grammar" plus the request id from being added.
                typeSeen = typeSeen || headers[i].toLowerCase().startsWith("content-id:");
            }
        }
        if (!typeSeen) {
            msg += "Content-Id: " + (contentId != null ? contentId : "grammar" + rid) + CRLF;
        }
        content = null;
        if (grammars.length == 1) {
            try {
                content = readFile(grammars[0]);
            } catch (Exception e) { }
        }
        System.out.println("Adding = "+rid+" = 3,"+grammars[0]);
        MRCPObjImpl.fileToContentIDMap.put(String.valueOf(rid), new String[] {"3", grammars[0]});
        // When the single file could not be read, or more than one grammar is given, the grammars
        // are sent as a URI list.
        if (content == null) {
            msg += "Content-Type: text/uri-list" + CRLF;
            content = uriList(grammars);
        }
        else {
            msg += "Content-Type: " + grammarType(content, characterSet2, "application/srgs+xml");
            if (characterSet2 != null) {
                msg += ";charset=" + characterSet2;
            }
            msg += CRLF;
        }
        msg += "Content-Length: " + content.length + CRLF;
        msg += CRLF;
        
        timeStart = Rtp.timeNow();
        cSeq = announce(recognizerUrl, msg, content);
        msg = null;
        content = null;
        reply = waitForReply(cSeq, -1, timeout);

        durationMs = (Rtp.timeNow() - timeStart);
        
        log.msg(null, 1, "", "", "CWVPT0042I",new String() + durationMs); 
        return reply;
    }
    
    /**
     * Sends GET-PARAMS to resource and returns the reply, or null on timeout; it requires that a
     * request has been sent since connect, but does not run setup itself.
     */
    public MrcpReply getParams(String resource, String[] headers, int timeout) throws VtEx {
        String msg;
        int rid;
        int cSeq;
        MrcpReply reply;
        
        if (CSeq < 1) {
            throw new VtEx("CWVPT0039E");
        }
        msg = new String();
        rid = mrcpRequestId++;
        msg += "GET-PARAMS " + rid + " MRCP/1.0" + CRLF;
        if (headers != null) { 
            for (int i = 0; i < headers.length; i++) {
                msg += headers[i] + CRLF;
            }
        }
        msg += CRLF;
        cSeq = announce(resource, msg, null);
        reply = waitForReply(cSeq, -1, timeout);
        return reply;
    }

    /**
     * Sends SET-PARAMS to resource and returns the reply, or null on timeout; it has the same
     * precondition as getParams.
     */
    public MrcpReply setParams(String resource, String[] headers, int timeout) throws VtEx {
        String msg;
        int rid;
        int cSeq;
        MrcpReply reply;
        
        if (CSeq < 1) {
            throw new VtEx("CWVPT0039E");
        }
        msg = new String();
        rid = mrcpRequestId++;
        msg += "SET-PARAMS " + rid + " MRCP/1.0" + CRLF;
        if (headers != null) { 
            for (int i = 0; i < headers.length; i++) {
                msg += headers[i] + CRLF;
            }
        }
        msg += CRLF;
        cSeq = announce(resource, msg, null);
        reply = waitForReply(cSeq, -1, timeout);
        return reply;
    }
    
    /**
     * Header sent by enableSaveGrammar; getGrammarParam is the matching query header used by
     * getGrammarUrl.
     */
    static final String[] enableGrammarParam = { "Vendor-Specific-Parameters:com.ibm.voice.server.Save-Grammar-PKG=\"all\"" };
    static final String[] getGrammarParam =  { "Vendor-Specific-Parameters:com.ibm.voice.server.Grammar-PKG-URI" };
    
    public void enableSaveGrammar(int timeout) throws VtEx {
        if (recognizerCSeq < 0) {
            recognizerCSeq = setup(recognizerUrl, RECORD, null, null);
        }
        setParams(recognizerUrl, enableGrammarParam, timeout);
    }
    
    /**
     * Returns the text after the first '=' that follows grammar-pkg-uri, trimmed, from the first
     * reply line containing that name in any case. For "x.Grammar-PKG-URI= pkg1" it returns
     * "pkg1".
     */
    public String getGrammarUrl(int timeout) throws VtEx {
        MrcpReply reply;
        String[] params;
        String param;
        String s;
        int i;
        int index;
        
        reply = getParams(recognizerUrl, getGrammarParam, timeout);
        if (reply == null) {
            throw new VtEx("CWVPT0031E");
        }
        params = reply.reply;
        if (params == null) {
            throw new VtEx("CWVPT0031E");
        }
        s = null;
        for (i = 0; i < params.length; i++) {
            param = params[i].toLowerCase();
            index = param.indexOf("grammar-pkg-uri");
            if (index != -1) {
                param = params[i];
                // Cutting at the match first makes sure the '=' found comes after the parameter
                // name.
                param = param.substring(index);
                param = param.substring(param.indexOf('=') + 1).trim();
                s = param;
                break;
            }
        }
        if (s == null) {
            throw new VtEx("CWVPT0031E");
        }
        return s;
    }
    
    /**
     * Accepts any prefix of a service name, so "rec" selects the recognizer. An empty string also
     * selects it, because it is checked first, and every string starts with "".
     */
    public String setupService(String service) throws VtEx {
        String t = service.toLowerCase();
        
        if ("recognizer".startsWith(t)) {
            if (recognizerCSeq < 0) {
                recognizerCSeq = setup(recognizerUrl, RECORD, null, null);
            }                                                   
            return recognizerUrl;
        }
        else if ("synthesizer".startsWith(t)) {
            if (synthesizerCSeq < 0) {
                synthesizerCSeq = setup(synthesizerUrl, PLAY, null, null);
            }
            return synthesizerUrl;
        }
        else {
            throw new VtEx("CWVPT0099I", new String() + "Bad service '" + service + "'");
        }
    }
    
    /**
     * Logs free text at the same level and under the same message id used for the bad-service
     * error.
     */
    public void msg(String m) {
       log.msg(null, 1, "", "", "CWVPT0099I", m); 
    }
}
