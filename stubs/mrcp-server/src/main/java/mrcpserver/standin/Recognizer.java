/*
 * Stand-in for the speech server's recognizer resource. DEFINE-GRAMMAR compiles an SRGS grammar
 * (XML or ABNF; inline, a file path or a file: URI) and keeps it in the session under its
 * Content-Id; with the Save-Grammar-PKG parameter set, the compiled package is served and its URL
 * given by the Grammar-PKG-URI parameter, also after a failed compile, whose package holds only the
 * compiler's messages. RECOGNIZE takes the caller's RTP audio, finds the
 * utterance by its energy (start of speech, then the speech-complete timeout of silence, or the
 * no-input timeout, answered by NLSML whose input is <noinput/>) and compares it with espeak-ng
 * renderings of the sentences of the active grammars: the closest sentence within reach is the
 * result (NLSML), else no-match (NLSML whose input is <nomatch/>). So it recognizes speech that
 * sounds like espeak-ng's, and only the first 300 sentences of a grammar.
 */
package mrcpserver.standin;

import java.io.File;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Recognizer extends MrcpServer.Resource {

    static final String CRLF = MrcpServer.CRLF;
    /** Mean frame distance up to which an utterance counts as a sentence. */
    static final double MATCH = Double.parseDouble(System.getProperty("mrcpserver.match", "7.5"));
    static final Map templates = new HashMap(); // language + sentence -> double[][]

    final Map grammars = new HashMap(); // content id -> Grammar
    Grammar lastDefined;
    volatile boolean stopped;

    Recognizer(MrcpServer.Connection c, String url) throws Exception {
        super(c, url);
    }

    String vendorParam(String key) {
        if (key.equals("com.ibm.voice.server.grammar-pkg-uri") && lastDefined != null) {
            try {
                return MrcpServer.servePackage(Pkg.compile(lastDefined));
            } catch (Exception e) {
                return null;
            }
        }
        return super.vendorParam(key);
    }

    boolean handle(String method, String rid, MrcpServer.Message m, String cseq) throws Exception {
        if (method.equals("DEFINE-GRAMMAR")) {
            String id = m.header("content-id");
            try {
                Grammar g = grammar(m, m.body);
                if (id != null) grammars.put(id, g);
                lastDefined = g;
                connection.mrcpReply(cseq, "MRCP/1.0 " + rid + " 200 COMPLETE" + CRLF + "Completion-Cause: 000 success" + CRLF, null, null);
            } catch (Exception e) {
                lastDefined = Grammar.failed(e.getMessage()); // its package carries the error
                connection.mrcpReply(cseq, "MRCP/1.0 " + rid + " 407 COMPLETE" + CRLF + "Completion-Cause: 004 gram-load-failure" + CRLF
                        + "Vendor-Specific-Parameters:com.ibm.voice.server.Error=" + e.getMessage().replace('\r', ' ').replace('\n', ' ') + CRLF, null, null);
            }
            return true;
        }
        if (method.equals("STOP")) {
            stopped = true;
            connection.mrcpReply(cseq, "MRCP/1.0 " + rid + " 200 COMPLETE" + CRLF, null, null);
            return true;
        }
        if (!method.equals("RECOGNIZE")) return false;
        final List active = new ArrayList(); // Object[] { uri, Grammar }
        try {
            String type = m.header("content-type");
            if (type != null && type.startsWith("text/uri-list")) {
                String[] uris = new String(m.body, "UTF-8").split("\r\n|\n");
                for (int i = 0; i < uris.length; i++) {
                    String uri = uris[i].trim();
                    if (uri.length() == 0) continue;
                    Grammar g = uri.startsWith("session:") ? (Grammar) grammars.get(uri.substring(8)) : load(uri);
                    // a session grammar another session defined is not this session's: left out
                    if (g != null) active.add(new Object[] { uri, g });
                }
                if (active.isEmpty()) throw new Exception("No grammar");
            } else {
                active.add(new Object[] { "session:" + (m.header("content-id") != null ? m.header("content-id") : "inline"), grammar(m, m.body) });
            }
        } catch (Exception e) {
            connection.mrcpReply(cseq, "MRCP/1.0 " + rid + " 407 COMPLETE" + CRLF + "Completion-Cause: 004 gram-load-failure" + CRLF, null, null);
            return true;
        }
        final long noInput = number(m, "no-input-timeout", 7000), complete = number(m, "speech-complete-timeout", 800);
        final String language = m.header("speech-language") != null ? m.header("speech-language") : "en-US";
        stopped = false;
        connection.mrcpReply(cseq, "MRCP/1.0 " + rid + " 200 IN-PROGRESS" + CRLF, null, null);
        final String requestId = rid;
        new Thread("recognize " + rid) {
            public void run() {
                try {
                    recognize(requestId, active, language, noInput, complete);
                } catch (Exception e) {
                    System.out.println("RECOGNIZE failed: " + e);
                }
            }
        }.start();
        return true;
    }

    static long number(MrcpServer.Message m, String header, long value) {
        try {
            return m.header(header) == null ? value : Long.parseLong(m.header(header).trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** The grammar of a request's body: inline, or the path or file: URI the body names. */
    Grammar grammar(MrcpServer.Message m, byte[] body) throws Exception {
        String type = m.header("content-type");
        if (type != null && type.startsWith("text/uri-list")) {
            return load(new String(body, "UTF-8").trim().split("\r\n|\n")[0].trim());
        }
        return Grammar.parse(body);
    }

    Grammar load(String uri) throws Exception {
        File f = uri.startsWith("file:") ? new File(new URI(uri)) : new File(uri);
        if (!f.isFile()) throw new Exception("No grammar file " + uri);
        return Grammar.parse(Files.readAllBytes(f.toPath()));
    }

    void recognize(String rid, List active, String language, long noInput, long complete) throws Exception {
        List samples = new ArrayList(); // short[] a packet
        int speechStart = -1, lastSpeech = -1, loud = 0;
        long start = System.currentTimeMillis();
        socket.setSoTimeout(200);
        byte[] buf = new byte[2048];
        String cause = null;
        while (cause == null) {
            if (stopped) return;
            long now = System.currentTimeMillis();
            if (speechStart < 0 && now - start > noInput) cause = "002 no-input-timeout";
            else if (now - start > 60000) cause = "008 success-maxtime";
            if (cause != null) break;
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            }
            int n = p.getLength() - 12;
            if (n <= 0) continue;
            boolean alawPacket = (buf[1] & 0x7f) == 8;
            short[] s = new short[n];
            double energy = 0;
            for (int i = 0; i < n; i++) {
                s[i] = alawPacket ? Speech.unalaw(buf[12 + i]) : Speech.unulaw(buf[12 + i]);
                energy += (double) s[i] * s[i];
            }
            samples.add(s);
            boolean speech = Math.sqrt(energy / n) > 250;
            loud = speech ? loud + 1 : 0;
            if (loud >= 3 && speechStart < 0) {
                speechStart = Math.max(0, samples.size() - 3 - 15); // with 300 ms before it
                connection.event(url, "START-OF-SPEECH " + rid + " IN-PROGRESS MRCP/1.0" + CRLF, null, null);
            }
            if (speech) lastSpeech = samples.size();
            if (speechStart >= 0 && (samples.size() - lastSpeech) * 20 >= complete) cause = "000 success";
        }
        byte[] nlsml = cause.startsWith("002") ? noResult("<noinput/>") : null;
        if (cause.startsWith("000")) {
            int total = 0;
            for (int i = speechStart; i < samples.size(); i++) total += ((short[]) samples.get(i)).length;
            short[] utterance = new short[total];
            for (int i = speechStart, k = 0; i < samples.size(); i++) {
                short[] s = (short[]) samples.get(i);
                System.arraycopy(s, 0, utterance, k, s.length);
                k += s.length;
            }
            nlsml = match(utterance, active, language);
            if (nlsml == null) {
                cause = "001 no-match";
                nlsml = noResult("<nomatch/>");
            }
        }
        if (stopped) return;
        connection.event(url, "RECOGNITION-COMPLETE " + rid + " COMPLETE MRCP/1.0" + CRLF + "Completion-Cause: " + cause + CRLF,
                "application/x-nlsml", nlsml);
    }

    /** The NLSML of a recognition without a result, whose input holds <nomatch/> or <noinput/>. */
    static byte[] noResult(String input) throws Exception {
        return ("<?xml version=\"1.0\"?>\n<result>\n<interpretation>\n<input mode=\"speech\">" + input
                + "</input>\n</interpretation>\n</result>\n").getBytes("UTF-8");
    }

    /** The NLSML result for the sentence closest to the utterance, or null if none is close enough. */
    byte[] match(short[] utterance, List active, String language) throws Exception {
        double[][] heard = Speech.features(utterance);
        double best = Double.MAX_VALUE;
        String sentence = null, uri = null;
        for (int i = 0; i < active.size(); i++) {
            Object[] a = (Object[]) active.get(i);
            List sentences = ((Grammar) a[1]).sentences(300);
            for (int k = 0; k < sentences.size(); k++) {
                double d = Speech.distance(heard, template((String) sentences.get(k), language));
                if (d < best) {
                    best = d;
                    sentence = (String) sentences.get(k);
                    uri = (String) a[0];
                }
            }
        }
        System.out.println("RECOGNIZE: closest \"" + sentence + "\" at " + best);
        if (sentence == null || best > MATCH) return null;
        int confidence = (int) Math.round(100 * Math.max(0, 1 - best / (2 * MATCH)));
        String text = sentence.replace("&", "&amp;").replace("<", "&lt;");
        return ("<?xml version=\"1.0\"?>\n<result grammar=\"" + uri + "\">\n<interpretation grammar=\"" + uri + "\" confidence=\"" + confidence
                + "\">\n<input mode=\"speech\" confidence=\"" + confidence + "\">" + text + "</input>\n<instance>" + text
                + "</instance>\n</interpretation>\n</result>\n").getBytes("UTF-8");
    }

    /** Features of espeak-ng's rendering of a sentence, through u-law as the caller's audio comes. */
    static double[][] template(String sentence, String language) throws Exception {
        String key = language + "\n" + sentence;
        synchronized (templates) {
            double[][] f = (double[][]) templates.get(key);
            if (f != null) return f;
        }
        short[] s = Speech.synthesize(sentence, language, false);
        for (int i = 0; i < s.length; i++) s[i] = Speech.unulaw(Speech.ulaw(s[i]));
        double[][] f = Speech.features(s);
        synchronized (templates) {
            templates.put(key, f);
        }
        return f;
    }
}
