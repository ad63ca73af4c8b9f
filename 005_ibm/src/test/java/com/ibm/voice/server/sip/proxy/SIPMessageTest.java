/*
 * Checks how the debug proxy reads and writes SIP and VXMLEV messages, gets host and port from
 * address headers, and keeps its sessions for refused and cancelled calls over loopback UDP
 * sockets. It also checks that an evaluation gets its answer when that answer arrives while the
 * request is still being sent.
 */
package com.ibm.voice.server.sip.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.voice.server.common.message.ParseException;
import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;
import com.ibm.voicetools.debug.vxml.proxy.SIPDbgProxy;

import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.junit.Test;

/** Reading and writing the SIP and VXMLEV messages of the debug proxy, and the calls it passes on. */
public class SIPMessageTest
{
  /**
   * The Content-Length of 5 is shorter than the text after the blank line, so parsing must keep
   * only the first five body bytes, "hello".
   */
  static final String INFO = "INFO sip:ibm-toolkit@127.0.0.1:5090 SIP/2.0\r\n"
      + "Via: SIP/2.0/UDP 127.0.0.1:5070;branch=z9hG4bK1\r\n"
      + "call-id: abc@127.0.0.1\r\n"
      + "CSeq: 7 INFO\r\n"
      + "Content-Type: x-application/ibm-vxmlev\r\n"
      + "Content-Length: 5\r\n\r\nhello-and-more";

  @Test
  public void aReceivedRequestIsReadAndWrittenAgain() throws Exception
  {
    SIPMessage raw = new SIPMessage(-1);
    raw.parse(INFO.getBytes());
    SIPRequest request = new SIPRequest(raw);
    assertEquals(10, request.getMethod());
    assertEquals("sip:ibm-toolkit@127.0.0.1:5090", request.getRequestURI());
    // Header names match without regard to case: the text says "call-id" and the lookup asks for
    // "Call-ID", while "cseq" finds "CSeq".
    assertEquals("abc@127.0.0.1", request.getHeader("Call-ID"));
    assertEquals("7 INFO", request.getHeader("cseq"));
    // the body is cut at its content-length
    assertEquals("hello", new String(request.getBody()));
    String written = new String(request.getBytes());
    assertTrue(written.startsWith("INFO sip:ibm-toolkit@127.0.0.1:5090 SIP/2.0\r\n"));
    assertTrue(written.indexOf("\r\nCall-ID: abc@127.0.0.1\r\n") > 0);
    assertTrue(written.indexOf("\r\nCSeq: 7 INFO\r\n") > 0);
    assertTrue(written.endsWith("\r\n\r\nhello"));
  }

  @Test
  public void startLinesFollowTheirGrammar() throws Exception
  {
    SIPResponse response = new SIPResponse(1);
    // The status code is taken from the middle token of a response start line.
    response.setStartLine("SIP/2.0 404 Not Found", false);
    assertEquals(404, response.getStatusCode());
    // a new status code is written back with its own phrase
    SIPResponse ok = new SIPResponse(200);
    assertEquals("SIP/2.0 200 OK", ok.getStartLine());
    SIPRequest request = new SIPRequest(0);
    // Each line breaks the request grammar once: no version, a fourth token, and a version other
    // than SIP/2.0; each must raise ParseException.
    String[] bad = {"INFO sip:a@b", "INFO sip:a@b SIP/2.0 extra", "INFO sip:a@b SIP/3.0"};
    for (int i = 0; i < bad.length; i++)
    {
      try
      {
        request.setStartLine(bad[i], false);
        fail(bad[i]);
      }
      catch (ParseException expected)
      {
      }
    }
    try
    {
      response.setStartLine("SIP/2.0 OK", false);
      fail("no status code");
    }
    catch (ParseException expected)
    {
    }
  }

  @Test
  public void hostAndPortComeFromAddressHeaders()
  {
    // Quoted display names, user parts and URI parameters are dropped, and a URI with no port
    // gives 5060.
    assertArrayEquals(new String[] {"127.0.0.1", "5060"}, BasicProxy.getHostPort("<sip:127.0.0.1:5060>;tag=1"));
    assertArrayEquals(new String[] {"host", "5090"}, BasicProxy.getHostPort("\"tk\" <sip:user@host:5090;transport=udp>"));
    assertArrayEquals(new String[] {"host", "5060"}, BasicProxy.getHostPort("sip:host"));
  }

  static SIPMessage message(String text) throws Exception
  {
    SIPMessage raw = new SIPMessage(-1);
    raw.parse(text.getBytes());
    return raw;
  }

  @Test
  public void aRefusedOrCancelledCallEndsItsSession() throws Exception
  {
    // Binding and then closing a second socket finds a free port number for the proxy to listen
    // on.
    DatagramSocket uas = new DatagramSocket();
    DatagramSocket free = new DatagramSocket();
    int port = free.getLocalPort();
    free.close();
    BasicProxy proxy = new BasicProxy();
    proxy.setProxy("127.0.0.1", port);
    proxy.setServer("127.0.0.1", uas.getLocalPort());
    proxy.start();
    try
    {
      DatagramPacket p = new DatagramPacket(new byte[2000], 2000);
      uas.setSoTimeout(2000);
      String call = "Via: SIP/2.0/UDP 127.0.0.1:5070;branch=z9hG4bK2\r\nFrom: <sip:phone@127.0.0.1:5070>;tag=1\r\nTo: <sip:app@127.0.0.1:" + port + ">\r\ncall-id: busy@127.0.0.1\r\n";
      // The same headers as the server side sees them: the To port is the server socket's port
      // instead of the proxy's.
      String server = call.replace(":" + port, ":" + uas.getLocalPort());
      proxy.requestReceived(new SIPRequest(message("INVITE sip:app@127.0.0.1:" + port + " SIP/2.0\r\n" + call + "CSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n")));
      assertEquals(1, proxy.getSessions().size());
      // the server is busy; the phone acknowledges the refusal through the proxy
      proxy.responseReceived(new SIPResponse(message("SIP/2.0 486 Busy Here\r\n" + server + "CSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n")));
      proxy.requestReceived(new SIPRequest(message("ACK sip:app@127.0.0.1:" + port + " SIP/2.0\r\n" + call + "CSeq: 1 ACK\r\nContent-Length: 0\r\n\r\n")));
      // A 486 refusal followed by the phone's ACK leaves no session behind.
      assertTrue(proxy.getSessions().isEmpty());
      // The first receive takes the forwarded INVITE, so the second must hold the ACK.
      uas.receive(p);
      uas.receive(p);
      assertTrue("the ACK reaches the server", new String(p.getData(), 0, p.getLength()).startsWith("ACK "));

      call = call.replace("busy@", "cancel@");
      server = server.replace("busy@", "cancel@");
      proxy.requestReceived(new SIPRequest(message("INVITE sip:app@127.0.0.1:" + port + " SIP/2.0\r\n" + call + "CSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n")));
      // the phone hangs up while it rings: the server confirms the CANCEL, ends the INVITE, and the phone acknowledges
      proxy.requestReceived(new SIPRequest(message("CANCEL sip:app@127.0.0.1:" + port + " SIP/2.0\r\n" + call + "CSeq: 1 CANCEL\r\nContent-Length: 0\r\n\r\n")));
      proxy.responseReceived(new SIPResponse(message("SIP/2.0 200 OK\r\n" + server + "CSeq: 1 CANCEL\r\nContent-Length: 0\r\n\r\n")));
      proxy.responseReceived(new SIPResponse(message("SIP/2.0 487 Request Terminated\r\n" + server + "CSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n")));
      proxy.requestReceived(new SIPRequest(message("ACK sip:app@127.0.0.1:" + port + " SIP/2.0\r\n" + call + "CSeq: 1 ACK\r\nContent-Length: 0\r\n\r\n")));
      assertTrue(proxy.getSessions().isEmpty());
      // The server socket gets the INVITE, the CANCEL and then the ACK; only the third is checked.
      for (int i = 0; i < 3; i++)
        uas.receive(p);
      assertTrue("the ACK of the cancelled call reaches the server", new String(p.getData(), 0, p.getLength()).startsWith("ACK "));
    }
    finally
    {
      proxy.stop();
      uas.close();
    }
  }

  @Test
  public void vxmlevRequestsAndResponsesAreRead() throws Exception
  {
    VXMLEVMessage request = new VXMLEVMessage("VXML-DBG-EVALUATE", 12);
    request.setBody("1+2");
    VXMLEVMessage read = new VXMLEVMessage();
    read.parse(request.getBytes());
    assertEquals("VXML-DBG-EVALUATE", read.getMethod());
    assertEquals(12, read.getSeqNbr());
    assertEquals("1+2", read.getContent());

    VXMLEVMessage response = new VXMLEVMessage();
    // The header is found by "result" in lower case, and a content length of 0 leaves the content
    // null.
    response.parse("VXMLEV/1.0 12 200 COMPLETE\r\nResult: a, b\r\ncontent-length: 0\r\n\r\n".getBytes());
    assertEquals("VXMLEV/1.0", response.getMethod());
    assertEquals(12, response.getSeqNbr());
    assertEquals("a, b", response.getHeader("result"));
    assertNull(response.getContent());

    // Each text must fail to parse: empty input, a sequence number that is not a number, a
    // protocol other than VXMLEV/1.0, and a header line with no colon.
    String[] bad = {"", "VXML-RUNNING x VXMLEV/1.0\r\n\r\n", "VXML-RUNNING 3 MRCP/1.0\r\n\r\n", "VXML-RUNNING 3 VXMLEV/1.0\r\nno header\r\n\r\n"};
    for (int i = 0; i < bad.length; i++)
    {
      try
      {
        new VXMLEVMessage().parse(bad[i].getBytes());
        fail(bad[i]);
      }
      catch (ParseException expected)
      {
      }
    }
  }

  @Test
  public void anEvaluationGetsTheResponseThatComesWhileItIsSent() throws Exception
  {
    final SIPDbgProxy debug = new SIPDbgProxy();
    // System.out is replaced below so the test can answer the moment the proxy logs its outgoing
    // EVAL request; the original stream is kept to restore it.
    PrintStream out = System.out;
    // the server answers on the receiving thread as soon as the request is on its way
    System.setOut(new PrintStream(out, true)
    {
      public void println(String line)
      {
        super.println(line);
        int at = line.indexOf("Sending EVAL request to Server. CSeq=");
        if (at < 0)
          return;
        // The prefix "Sending EVAL request to Server. CSeq=" has 37 characters, so the substring
        // is the sequence number up to the line end, as "12" from "CSeq=12\r\n".
        final String seq = line.substring(at + 37, line.indexOf("\r\n", at));
        // The reply comes from another thread, as the server's would, and carries that sequence
        // number so it matches the pending evaluation.
        Thread server = new Thread(() -> debug.infoReceived(
            ("VXMLEV/1.0 " + seq + " 200 COMPLETE\r\ncontent-length: 1\r\n\r\n3").getBytes(), "x-application/ibm-vxmlev"));
        server.start();
        try
        {
          // Joining delivers the response before println returns, while the proxy is still sending
          // the request.
          server.join();
        }
        catch (InterruptedException e)
        {
        }
      }
    });
    try
    {
      long start = System.currentTimeMillis();
      assertEquals("3", debug.eval("1+2"));
      // 5000 ms is also SIPResponseBlocker's TIMEOUT; finishing sooner shows the early response
      // was kept rather than waited out.
      assertTrue("answered without a resend", System.currentTimeMillis() - start < 5000);
    }
    finally
    {
      System.setOut(out);
    }
  }
}
