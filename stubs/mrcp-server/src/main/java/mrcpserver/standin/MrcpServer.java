/*
 * Stand-in for the MRCP speech server (MRCP version 1 over RTSP) whose recognizer and synthesizer
 * the MRCP engine calls at rtsp://HOST:PORT/media/recognizer and .../synthesizer. It answers
 * DESCRIBE, SETUP, TEARDOWN and the MRCP requests carried by ANNOUNCE (SPEAK, DEFINE-GRAMMAR,
 * RECOGNIZE, SET-PARAMS, GET-PARAMS, STOP), sends the audio over RTP and the events (SPEAK-COMPLETE,
 * START-OF-SPEECH, RECOGNITION-COMPLETE) as ANNOUNCE requests. Speech comes from espeak-ng; a
 * RECOGNIZE compares the caller's utterance with espeak-ng renderings of its grammars' sentences
 * (see Recognizer). Compiled grammar packages are served over HTTP on the next port.
 * Usage: MrcpServer [RTSP_PORT (554)] ; it runs until killed.
 */
package mrcpserver.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MrcpServer {

    static final String CRLF = "\r\n";
    static int rtspPort;
    static int httpPort;
    static final Map packages = new HashMap(); // name -> byte[]
    static int packageCount;

    public static void main(String[] args) throws Exception {
        rtspPort = args.length > 0 ? Integer.parseInt(args[0]) : 554;
        ServerSocket server = new ServerSocket(rtspPort, 50, InetAddress.getByName("127.0.0.1"));
        httpPort = rtspPort + 1;
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 10);
        http.createContext("/pkg/", new HttpHandler() {
            public void handle(HttpExchange x) throws java.io.IOException {
                String name = x.getRequestURI().getPath().substring(5);
                byte[] pkg;
                synchronized (packages) {
                    pkg = (byte[]) packages.get(name);
                }
                x.sendResponseHeaders(pkg == null ? 404 : 200, pkg == null ? -1 : pkg.length);
                if (pkg != null) x.getResponseBody().write(pkg);
                x.close();
            }
        });
        http.start();
        System.out.println("MRCP stand-in server: rtsp://localhost:" + rtspPort + "/media/recognizer and /media/synthesizer");
        for (;;) {
            final Socket s = server.accept();
            new Thread("rtsp " + s.getPort()) {
                public void run() {
                    new Connection(s).serve();
                }
            }.start();
        }
    }

    static String servePackage(byte[] pkg) {
        synchronized (packages) {
            String name = "grammar" + (++packageCount) + ".pkg";
            packages.put(name, pkg);
            return "http://localhost:" + httpPort + "/pkg/" + name;
        }
    }

    /** A request or reply: its first line, headers (names in lower case) and body. */
    static class Message {
        String line;
        Map headers = new LinkedHashMap();
        byte[] body = new byte[0];

        String header(String name) {
            return (String) headers.get(name.toLowerCase());
        }

        /** Reads an MRCP message from bytes. */
        static Message mrcp(byte[] b) throws Exception {
            Message m = new Message();
            String text = new String(b, "ISO-8859-1");
            int end = text.indexOf("\r\n\r\n");
            String head = end < 0 ? text : text.substring(0, end);
            String[] lines = head.split("\r\n");
            m.line = lines[0];
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) m.headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
            if (end >= 0) {
                int start = end + 4;
                m.body = new byte[b.length - start];
                System.arraycopy(b, start, m.body, 0, m.body.length);
            }
            return m;
        }
    }

    /** One RTSP connection of a client, with its session's resources. */
    static class Connection {
        final Socket socket;
        InputStream in;
        OutputStream out;
        String session;
        int eventSeq = 100000;
        final Map resources = new HashMap(); // "recognizer"/"synthesizer" -> Resource

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                in = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                for (Message m; (m = read()) != null;) {
                    if (m.line.startsWith("RTSP/")) continue; // the client's answer to an event
                    handle(m);
                }
            } catch (Exception e) {
                System.out.println("connection ended: " + e);
            } finally {
                for (java.util.Iterator i = resources.values().iterator(); i.hasNext();) ((Resource) i.next()).close();
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
        }

        Message read() throws Exception {
            String line;
            do {
                line = readLine();
                if (line == null) return null;
            } while (line.length() == 0);
            Message m = new Message();
            m.line = line;
            while ((line = readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) m.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String length = m.header("content-length");
            if (length != null) {
                m.body = new byte[Integer.parseInt(length)];
                for (int n = 0; n < m.body.length;) {
                    int r = in.read(m.body, n, m.body.length - n);
                    if (r < 0) return null;
                    n += r;
                }
            }
            return m;
        }

        String readLine() throws Exception {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != '\n';) {
                if (c < 0) return b.size() == 0 ? null : b.toString("UTF-8");
                if (c != '\r') b.write(c);
            }
            return b.toString("UTF-8");
        }

        void handle(Message m) throws Exception {
            String[] req = m.line.split(" ");
            String url = req.length > 1 ? req[1] : "";
            String method = req[0];
            String cseq = m.header("cseq");
            String name = url.endsWith("synthesizer") ? "synthesizer" : "recognizer";
            if (method.equals("SETUP")) {
                if (session == null) session = Long.toHexString(System.nanoTime());
                Resource r = (Resource) resources.get(name);
                if (r == null) {
                    r = name.equals("synthesizer") ? (Resource) new Synthesizer(this, url) : new Recognizer(this, url);
                    resources.put(name, r);
                }
                String transport = m.header("transport");
                if (transport != null && transport.matches(".*client_port=\\d+.*")) {
                    r.clientPort = Integer.parseInt(transport.replaceAll(".*client_port=(\\d+).*", "$1"));
                }
                r.alaw = new String(m.body, "ISO-8859-1").toLowerCase().indexOf("pcma") >= 0;
                reply(cseq, "Transport: rtp/avp;unicast;client_port=" + r.clientPort + ";server_port=" + r.socket.getLocalPort()
                        + ";destination=127.0.0.1", null, null);
            } else if (method.equals("TEARDOWN")) {
                Resource r = (Resource) resources.remove(name);
                if (r != null) r.close();
                reply(cseq, null, null, null);
            } else if (method.equals("DESCRIBE")) {
                String sdp = "v=0" + CRLF + "o=- 0 0 IN IP4 127.0.0.1" + CRLF + "s=MRCP stand-in" + CRLF
                        + "m=audio 0 RTP/AVP 0 8" + CRLF;
                reply(cseq, null, "application/sdp", sdp.getBytes("US-ASCII"));
            } else if (method.equals("ANNOUNCE")) {
                Resource r = (Resource) resources.get(name);
                Message request = Message.mrcp(m.body);
                String response;
                if (r == null) {
                    response = "MRCP/1.0 " + request.line.split(" ")[1] + " 402 COMPLETE" + CRLF + "Completion-Cause: 006 error" + CRLF;
                    reply(cseq, null, "application/mrcp", (response + CRLF).getBytes("UTF-8"));
                } else {
                    r.request(request, cseq);
                }
            } else {
                send("RTSP/1.0 501 Not Implemented" + CRLF + "CSeq: " + cseq + CRLF + CRLF, null);
            }
        }

        void reply(String cseq, String header, String contentType, byte[] body) throws Exception {
            StringBuffer b = new StringBuffer("RTSP/1.0 200 OK" + CRLF + "CSeq: " + cseq + CRLF);
            if (session != null) b.append("Session: ").append(session).append(CRLF);
            if (header != null) b.append(header).append(CRLF);
            if (body != null) b.append("Content-Type: ").append(contentType).append(CRLF).append("Content-Length: ").append(body.length).append(CRLF);
            b.append(CRLF);
            send(b.toString(), body);
        }

        /** Replies to an ANNOUNCE with an MRCP response. */
        void mrcpReply(String cseq, String mrcp, String contentType, byte[] content) throws Exception {
            reply(cseq, null, "application/mrcp", mrcpBytes(mrcp, contentType, content));
        }

        /** Sends an MRCP event of the resource at url. */
        void event(String url, String mrcp, String contentType, byte[] content) throws Exception {
            byte[] body = mrcpBytes(mrcp, contentType, content);
            String head = "ANNOUNCE " + url + " RTSP/1.0" + CRLF + "CSeq: " + (eventSeq++) + CRLF + "Session: " + session + CRLF
                    + "Content-Type: application/mrcp" + CRLF + "Content-Length: " + body.length + CRLF + CRLF;
            send(head, body);
        }

        static byte[] mrcpBytes(String mrcp, String contentType, byte[] content) throws Exception {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            String head = mrcp;
            if (content != null) head += "Content-Type: " + contentType + CRLF + "Content-Length: " + content.length + CRLF;
            b.write((head + CRLF).getBytes("UTF-8"));
            if (content != null) b.write(content);
            return b.toByteArray();
        }

        synchronized void send(String head, byte[] body) throws Exception {
            out.write(head.getBytes("UTF-8"));
            if (body != null) out.write(body);
            out.flush();
        }
    }

    /** A media resource of a session, with its RTP socket. */
    abstract static class Resource {
        final Connection connection;
        final String url;
        final DatagramSocket socket;
        int clientPort;
        boolean alaw;
        final Map params = new HashMap();

        Resource(Connection connection, String url) throws Exception {
            this.connection = connection;
            this.url = url;
            DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            while ((s.getLocalPort() & 1) != 0 || s.getLocalPort() < 1024) { // RTP uses even ports
                s.close();
                s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            }
            socket = s;
        }

        void request(Message m, String cseq) throws Exception {
            String[] first = m.line.split(" ");
            String method = first[0], rid = first[1];
            if (method.equals("SET-PARAMS")) {
                for (java.util.Iterator i = m.headers.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    setParam((String) e.getKey(), (String) e.getValue());
                }
                connection.mrcpReply(cseq, "MRCP/1.0 " + rid + " 200 COMPLETE" + CRLF, null, null);
            } else if (method.equals("GET-PARAMS")) {
                StringBuffer b = new StringBuffer("MRCP/1.0 " + rid + " 200 COMPLETE" + CRLF);
                for (java.util.Iterator i = m.headers.keySet().iterator(); i.hasNext();) {
                    String name = (String) i.next();
                    if (name.startsWith("content-")) continue;
                    String value = getParam(name, m.header(name));
                    if (value != null) b.append(value).append(CRLF);
                }
                connection.mrcpReply(cseq, b.toString(), null, null);
            } else if (!handle(method, rid, m, cseq)) {
                connection.mrcpReply(cseq, "MRCP/1.0 " + rid + " 405 COMPLETE" + CRLF, null, null);
            }
        }

        void setParam(String name, String value) {
            if (name.equals("vendor-specific-parameters")) {
                int eq = value.indexOf('=');
                if (eq > 0) params.put(value.substring(0, eq).trim().toLowerCase(), value.substring(eq + 1).trim());
            } else {
                params.put(name, value);
            }
        }

        /** The value line of a parameter asked for, or null. */
        String getParam(String name, String value) {
            if (name.equals("vendor-specific-parameters")) {
                String key = value.trim();
                String v = vendorParam(key.toLowerCase());
                return v == null ? null : "Vendor-Specific-Parameters:" + key + "=" + v;
            }
            Object v = params.get(name);
            return v == null ? null : name + ": " + v;
        }

        String vendorParam(String key) {
            return (String) params.get(key);
        }

        abstract boolean handle(String method, String rid, Message m, String cseq) throws Exception;

        void close() {
            socket.close();
        }

        /** Sends audio to the client's RTP port, 20 ms a packet. */
        void sendAudio(short[] samples) throws Exception {
            InetSocketAddress to = new InetSocketAddress("127.0.0.1", clientPort);
            int ssrc = (int) System.nanoTime(), seq = 1;
            // The sequence number starts at 1 and the timestamp at 0, where RTP recommends random
            // starting values. The packets also go out nearly back to back, with only a 2 ms pause
            // after every fifth one, which is far faster than their 20 ms of play time; a
            // real-time RTP sender paces them.
            for (int p = 0; p < samples.length; p += 160, seq++) {
                int n = Math.min(160, samples.length - p);
                byte[] pkt = new byte[12 + n];
                pkt[0] = (byte) 0x80;
                pkt[1] = (byte) ((alaw ? 8 : 0) | (seq == 1 ? 0x80 : 0));
                pkt[2] = (byte) (seq >> 8);
                pkt[3] = (byte) seq;
                int ts = p;
                pkt[4] = (byte) (ts >> 24); pkt[5] = (byte) (ts >> 16); pkt[6] = (byte) (ts >> 8); pkt[7] = (byte) ts;
                pkt[8] = (byte) (ssrc >> 24); pkt[9] = (byte) (ssrc >> 16); pkt[10] = (byte) (ssrc >> 8); pkt[11] = (byte) ssrc;
                for (int i = 0; i < n; i++) pkt[12 + i] = alaw ? Speech.alaw(samples[p + i]) : Speech.ulaw(samples[p + i]);
                socket.send(new DatagramPacket(pkt, pkt.length, to));
                if (seq % 5 == 0) Thread.sleep(2); // keep the client's receive buffer from overflowing
            }
        }
    }

    /** The synthesizer: SPEAK with espeak-ng; a word's pronunciation through SET-PARAMS and GET-PARAMS. */
    static class Synthesizer extends Resource {
        static final String SPELLING = "com.ibm.voice.server.save-word-spelling";
        static final String PRONUNCIATION = "com.ibm.voice.server.word-pronunciation";

        Synthesizer(Connection c, String url) throws Exception {
            super(c, url);
        }

        String vendorParam(String key) {
            if (!key.equals(PRONUNCIATION) || params.get(SPELLING) == null) return super.vendorParam(key);
            try {
                // each word's phonemes in the engine's form: `[phonemes]
                StringBuffer b = new StringBuffer();
                String[] words = ((String) params.get(SPELLING)).split("\\s+");
                for (int i = 0; i < words.length; i++) {
                    b.append(i > 0 ? " " : "").append("`[").append(Speech.phonemes(words[i], (String) params.get("speech-language"))[0]).append("]");
                }
                return b.toString();
            } catch (Exception e) {
                return null;
            }
        }

        boolean handle(String method, final String rid, final Message m, String cseq) throws Exception {
            // STOP answers COMPLETE at once but leaves the speaking thread running, so the audio
            // goes on and SPEAK-COMPLETE still follows; in MRCP version 1 a STOP ends the SPEAK in
            // progress, that SPEAK sends no completion event, and the response lists the stopped
            // request in Active-Request-Id-List.
            if (method.equals("STOP")) {
                connection.mrcpReply(cseq, "MRCP/1.0 " + rid + " 200 COMPLETE" + CRLF, null, null);
                return true;
            }
            // PAUSE, RESUME, BARGE-IN-OCCURRED and CONTROL fall through to the 405 reply here,
            // although MRCP version 1 defines them for the synthesizer.
            if (!method.equals("SPEAK")) return false;
            String charset = m.header("content-type") != null && m.header("content-type").indexOf("charset=") > 0
                    ? m.header("content-type").replaceAll(".*charset=\\s*([^;\\s]+).*", "$1") : "UTF-8";
            final String text = new String(m.body, charset);
            final String language = m.header("speech-language") != null ? m.header("speech-language")
                    : text.matches("(?s).*xml:lang=\"([^\"]+)\".*") ? text.replaceAll("(?s).*xml:lang=\"([^\"]+)\".*", "$1") : null;
            connection.mrcpReply(cseq, "MRCP/1.0 " + rid + " 200 IN-PROGRESS" + CRLF, null, null);
            new Thread("speak " + rid) {
                public void run() {
                    String cause = "000 normal";
                    try {
                        // the engine's phoneme form `[phonemes] is espeak-ng's [[phonemes]]
                        String input = text.replaceAll("`\\[([^\\]]*)\\]", "[[$1]]");
                        sendAudio(Speech.synthesize(input, language, input.indexOf("<speak") >= 0));
                    } catch (Exception e) {
                        cause = "002 error";
                        System.out.println("SPEAK failed: " + e);
                    }
                    try {
                        connection.event(url, "SPEAK-COMPLETE " + rid + " COMPLETE MRCP/1.0" + CRLF + "Completion-Cause: " + cause + CRLF, null, null);
                    } catch (Exception e) {
                    }
                }
            }.start();
            return true;
        }
    }
}
