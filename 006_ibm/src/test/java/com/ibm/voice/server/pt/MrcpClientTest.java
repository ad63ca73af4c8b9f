/*
 * Runs an MRCP client end to end against a local MrcpServer that is started once on a free port.
 * The voiceTest helper adds fixed recognizer and synthesizer URLs to each command and returns what
 * the command printed. The tests check several things: the reply text, the compiled grammar
 * package read back from the grammar URL, the SDP a setup sends, the order in which AudioQueue
 * hands file and RTP audio over, reply parsing, and the refusals for bad URLs and closed ports.
 * All tests share the server through the static port, and each test gets its own temporary folder.
 */
package com.ibm.voice.server.pt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.speech.pkg.PkgInfo;
import com.ibm.voice.server.common.log.LoggerObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The MRCP client against the stand-in speech server: the voiceTest command synthesizes a
 * sentence and recognizes it against a grammar; the connection compiles a grammar into a package;
 * and the reply parsing and error paths these rest on.
 */
public class MrcpClientTest {

    static int port;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes the system pick a free port, and the socket is closed again so the server
        // thread can bind that number itself.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        // The server's main runs on its own thread so this method can go on to wait for it.
        Thread t = new Thread() {
            public void run() {
                try {
                    mrcpserver.standin.MrcpServer.main(new String[] { String.valueOf(port) });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // As a daemon, the server thread does not keep the JVM alive once the tests end.
        t.setDaemon(true);
        t.start();
        // Polls up to 50 times, 100 ms apart, so about five seconds in all, until a connection
        // succeeds. If none does, the method still returns normally and the tests fail at their
        // first request.
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    static String url(String resource) {
        return "rtsp://localhost:" + port + "/media/" + resource;
    }

    /**
     * Writes the text as UTF-8 into this test's temporary folder, replacing any file of that name.
     */
    File write(String name, String text) throws Exception {
        File f = new File(dir.getRoot(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * The root rule accepts coffee, tea or hot chocolate, optionally followed by please, so "hot
     * chocolate please" matches and "the weather is nice today" does not.
     */
    static final String GRAMMAR = "<?xml version=\"1.0\"?>\n<grammar xmlns=\"http://www.w3.org/2001/06/grammar\" version=\"1.0\""
            + " xml:lang=\"en-US\" root=\"drink\"><rule id=\"drink\"><one-of><item>coffee</item><item>tea</item>"
            + "<item>hot chocolate</item></one-of><item repeat=\"0-1\">please</item></rule></grammar>";

    /**
     * The four URL options come first and the caller's arguments after them. For example,
     * ("recognize", "-grammar", g) becomes -asrUrl, the recognizer URL, -ttsUrl, the synthesizer
     * URL, recognize, -grammar, g.
     */
    String voiceTest(String... args) throws Exception {
        String[] all = new String[args.length + 4];
        all[0] = "-asrUrl";
        all[1] = url("recognizer");
        all[2] = "-ttsUrl";
        all[3] = url("synthesizer");
        System.arraycopy(args, 0, all, 4, args.length);
        // System.out is swapped for an autoflushing UTF-8 buffer so the command's printed replies
        // can be returned. The finally block puts the old stream back even when run throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            new CommandParser(new LoggerObj(), "voiceTest").run(all);
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void voiceTestSpeaksAndRecognizes() throws Exception {
        File text = write("text.txt", "hot chocolate please");
        File audio = new File(dir.getRoot(), "speech.au");
        String spoken = voiceTest("synthesize", "-speak", text.getPath(), "-audioTTS", audio.getPath());
        assertTrue(spoken, spoken.contains("SPEAK-COMPLETE 100 COMPLETE MRCP/1.0"));
        assertTrue(audio.length() > 8000); // more than a second of u-law audio

        File grammar = write("drink.grxml", GRAMMAR);
        String heard = voiceTest("recognize", "-grammar", grammar.getPath(), "-audioASR", audio.getPath());
        assertTrue(heard, heard.contains("Completion-Cause: 000 success"));
        // (?s) lets .* span line breaks; the confidence may be any run of digits.
        assertTrue(heard, heard.matches("(?s).*<input mode=\"speech\" confidence=\"\\d+\">hot chocolate please</input>.*"));

        // a sentence the grammar does not hold
        write("other.txt", "the weather is nice today");
        // Overwrites speech.au with the new sentence, so the second recognition hears only that
        // sentence.
        voiceTest("synthesize", "-speak", new File(dir.getRoot(), "other.txt").getPath(), "-audioTTS", audio.getPath());
        heard = voiceTest("recognize", "-grammar", grammar.getPath(), "-audioASR", audio.getPath());
        assertTrue(heard, heard.contains("Completion-Cause: 001 no-match"));
    }

    @Test
    public void definedGrammarIsServedAsPackage() throws Exception {
        MrcpConnection c = new MrcpConnection(new LoggerObj(), null, url("recognizer"), url("synthesizer"), null, "UTF-8");
        try {
            // Called before the first define; the test then reads each define's package back from
            // getGrammarUrl.
            c.enableSaveGrammar(10000);
            // Swaps "tea" for "zyxwv", a word the comment below says the dictionary lacks, so the
            // package must list it as added.
            MrcpReply reply = c.define(new String[] { write("g.grxml", GRAMMAR.replace("tea", "zyxwv")).getPath() }, null, "UTF-8", null, 10000);
            assertEquals("COMPLETE", reply.completionCode);
            assertEquals(2, reply.reply.length);
            File pkg = new File(dir.getRoot(), "g.pkg");
            InputStream in = new URL(c.getGrammarUrl(10000)).openStream();
            Files.copy(in, pkg.toPath());
            in.close();
            PkgInfo info = new PkgInfo(pkg);
            assertEquals("en-US", info.getLanguage());
            // espeak-ng's dictionary lists "chocolate", not "zyxwv": the compiler adds the baseform of its spelling
            assertEquals(0, info.words(PkgInfo.PKG_MISSING_WORDS).length);
            java.util.List added = java.util.Arrays.asList(info.words(PkgInfo.PKG_PROBLEM_WORDS));
            assertTrue(added.toString(), added.contains("zyxwv") && !added.contains("chocolate"));
            assertEquals(1, info.pronunciations("zyxwv").length);
            assertEquals(1, info.pronunciations("chocolate").length);
            // Only the start of the pronunciation is checked, so a dictionary that gives a longer
            // baseform still passes.
            assertTrue(info.pronunciations("chocolate")[0], info.pronunciations("chocolate")[0].startsWith("tS "));

            // The grammar is cut off after its opening tags, so the compile fails and its cause
            // comes back on the second reply line.
            reply = c.define(new String[] { write("bad.grxml", "<grammar><rule id=\"x\">").getPath() }, null, "UTF-8", null, 10000);
            assertTrue(reply.reply.length >= 3);
            assertTrue(reply.reply[1], reply.reply[1].startsWith("Completion-Cause: 004"));
            // the failed compile's package carries the error where the parse stopped
            in = new URL(c.getGrammarUrl(10000)).openStream();
            // The package's compiler messages are split on CRLF. The bad text is 22 characters on
            // one line, so position 1, 23 is just past its end, where the parse stopped.
            String[] messages = new PkgInfo(in).compilerMsgs().split("\r\n");
            in.close();
            assertEquals(2, messages.length);
            assertTrue(messages[1], messages[1].startsWith("error: 1, 23: "));
        } finally {
            // Disconnects in finally so a failed assertion does not leave the session open.
            c.disconnect();
        }
    }

    @Test
    public void anALawSetupOffersItsOwnPayloadType() throws Exception {
        // as voiceTest -sdpPcm alaw sets up the recognizer: the SDP names A-law by its static payload type 8
        final StringBuffer sent = new StringBuffer();
        // The filter records each request as it is sent and passes every message through
        // unchanged, so the SETUP text can be matched afterwards.
        MrcpConnection c = new MrcpConnection(new LoggerObj(), new RtspFilter() {
            public String request(String r, byte[] b) { sent.append(r); return r; }
            public String reply(String r, byte[] b) { return r; }
            public String eventRequest(String r, byte[] b) { return r; }
            public String eventReply(String r, byte[] b) { return r; }
            public void close() { }
        }, url("recognizer"), null, null, "UTF-8");
        try {
            c.setSdpAudioFormat(8);
            c.setup(url("recognizer"), MrcpConnection.RECORD, null, null);
            // Matches the SDP media line and rtpmap attribute in lower case, each ending in CRLF.
            assertTrue(sent.toString(), sent.toString().matches("(?s).*m=audio \\d+ rtp/avp 8\r\na=rtpmap:8 pcma/8000\r\n.*"));
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void speechToAFileIsWrittenBeforeTheSynthesisCounts() throws Exception {
        // as a SPEAK to a file: the sink is set, COMPLETE comes, the audio follows over RTP
        AudioQueue queue = new AudioQueue();
        queue.startSinkThread();
        byte[] audio = new byte[800];
        // Bytes 0 to 255, repeated, so a lost, added or moved byte shows up in the comparison.
        for (int i = 0; i < audio.length; i++)
            audio[i] = (byte) i;
        File au = new File(dir.getRoot(), "speech.au");
        AudioFileSink sink = new AudioFileSink(au.getPath());
        sink.start();
        queue.setAudioSink(sink);
        // Feeds the queue 300 ms after the sink is set. First comes a one-byte buffer, which the
        // test further down shows the queue treats as the format rather than audio, then the
        // audio, then null.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                queue.putBuffer(new byte[] { 0 });
                queue.putBuffer(audio);
                queue.putBuffer(null);
            }
        }.start();
        // The file is measured only after waitFor returns and the sink is ended, so all 800 bytes
        // must have reached it by then.
        queue.waitFor(true, true);
        sink.end();
        // 828 bytes are expected: the header plus exactly the 800 audio bytes, and not the
        // one-byte format buffer.
        assertEquals(800, au.length() - 28); // the AU header, then the audio
        queue.stopSinkThread();
        // read back as voiceTest sends it: the audio from its first byte
        AudioFileSource source = new AudioFileSource(au.getPath());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reads until getBuffer returns null, joining every buffer in order.
        for (byte[] b = source.getBuffer(); b != null; b = source.getBuffer())
            read.write(b);
        assertArrayEquals(audio, read.toByteArray());
    }

    @Test
    public void theLastAudioOfARecognitionIsSent() throws Exception {
        // as a RECOGNIZE sends a file: RTP takes a buffer a frame while the source runs dry
        final CountDownLatch ended = new CountDownLatch(1);
        AudioQueue queue = new AudioQueue();
        // The source yields {0, 3}, {0, 2} and {0, 1}, then null; its end call releases the latch.
        queue.setAudioSource(new AudioSource() {
            int left = 3;
            public byte[] getBuffer() { return left > 0 ? new byte[] { 0, (byte) left-- } : null; }
            public int getFormat() { return 0; }
            public void start() { }
            public void end() { ended.countDown(); }
        });
        queue.startSourceThread();
        String sent = "";
        // Each pass waits 20 ms, about a frame, then takes one buffer. The source's end is read
        // before the buffer is taken, so an empty queue only stops the loop if the source had
        // already ended, and no buffer queued before the end is missed.
        for (;;) {
            Thread.sleep(20);
            boolean done = ended.getCount() == 0;
            byte[] b = queue.getBuffer();
            if (b == null && done)
                break;
            if (b != null)
                sent += b.length == 1 ? "format " : b[1];
        }
        queue.stopSourceThread();
        assertEquals("format 321", sent);
    }

    @Test
    public void repliesAndEventsAreParsed() throws Exception {
        // A reply puts the request id first (101), then the status (200) and the completion state.
        // The Content-Type value is split into the type and its charset parameter, and the content
        // is the 5 bytes after the blank line. There are four lines before the blank line, so
        // reply holds four.
        MrcpReply r = new MrcpReply("7", "MRCP/1.0 101 200 COMPLETE\r\nCompletion-Cause: 000 success\r\nContent-Type: application/x-nlsml;charset=UTF-8\r\nContent-Length: 5\r\n\r\n<r/>\n".getBytes("UTF-8"));
        assertEquals("101", r.requestId);
        assertEquals("COMPLETE", r.completionCode);
        assertNull(r.method);
        assertEquals("application/x-nlsml", r.contentType);
        assertEquals("UTF-8", r.contentCharset);
        assertEquals("<r/>\n", new String(r.content, "UTF-8"));
        assertEquals(4, r.reply.length);

        // An event names its method first, then the request id and state, with the version last.
        // With no body, content stays null.
        r = new MrcpReply("100000", "START-OF-SPEECH 102 IN-PROGRESS MRCP/1.0\r\n\r\n".getBytes("UTF-8"));
        assertEquals("START-OF-SPEECH", r.method);
        assertEquals("102", r.requestId);
        assertEquals("IN-PROGRESS", r.completionCode);
        assertNull(r.content);
    }

    @Test
    public void unreachableServerAndBadUrlsAreRefused() throws Exception {
        try {
            // The http scheme is rejected by the constructor, before any connection is tried.
            new MrcpConnection(new LoggerObj(), null, "http://localhost/media/recognizer", null, null, "UTF-8");
            fail();
        } catch (VtEx e) {
            assertEquals("CWVPT0017E", e.getMsgId());
        }
        ServerSocket s = new ServerSocket(0);
        int closed = s.getLocalPort();
        s.close();
        // A port known to be closed. The constructor does not fail here; the failure comes at the
        // first request.
        MrcpConnection c = new MrcpConnection(new LoggerObj(), null, "rtsp://localhost:" + closed + "/media/recognizer", null, null, "UTF-8");
        try {
            c.define(new String[] { "g.grxml" }, null, null, null, 1000);
            fail();
        } catch (VtEx e) {
            assertEquals("CWVPT0020E", e.getMsgId());
        }
        // The refused request leaves the connection still reporting itself valid.
        assertTrue(c.isValid());
    }
}
