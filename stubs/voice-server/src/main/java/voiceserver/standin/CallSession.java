/*
 * Stand-in voice server (not served; see VoiceServer): one call. The caller's INVITE is answered (100,
 * 180, 200 with an audio port whose packets are drained). When its SDP names a document ("i=ibm-uri") and a
 * toolkit mode ("i=ibm-toolkit"), the server invites the toolkit (sip:ibm-toolkit@ the proxy that sent the
 * call, same Call-ID) and reports over SIP INFO, in VXMLEV messages, as it runs the document: running,
 * document loaded with its breakpoint lines, in debug mode a breakpoint at every line that opens an
 * element (waiting for the debugger's resume, answering its evaluate and property-name requests with the
 * Rhino ECMAScript engine), the prompts' text, and stopped. <var> and <assign> run in the session's
 * scopes. A JSP page (.jsv, .jsp) runs as the application server's JSP aggregator serves it: between
 * IBMJSVBEGIN: and IBMJSVEND: marker lines, with its JSP code as written (not run). The toolkit's BYE ends
 * the debugging, the caller's BYE the call; at the document's end the server hangs up.
 */
package voiceserver.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

final class CallSession
{
  private static final String[] SCOPES = {"application", "session", "document", "dialog"};
  private static final Pattern TAG = Pattern.compile("<([a-zA-Z][\\w:-]*)([^>]*?)(/?)>|</([a-zA-Z][\\w:-]*)\\s*>");
  private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

  private final VoiceServer server;
  private final String callId;
  private final InetSocketAddress proxy;
  private final String tag = Long.toHexString(System.nanoTime());
  private SipText invite;
  private String documentUri, mode;
  private int cseq = 1;
  private int vxmlevSeq = 0;
  private boolean ended = false, resumed = false;
  private DatagramSocket media;
  private Scriptable scope;

  CallSession(VoiceServer server, String callId, InetSocketAddress proxy)
  {
    this.server = server;
    this.callId = callId;
    this.proxy = proxy;
  }

  void received(SipText m)
  {
    String method = m.method();
    if (m.isResponse())
      return;
    if (method.equals("INVITE") && invite == null)
      answer(m);
    else if (method.equals("ACK") && documentUri != null && mode != null && scope == null)
      new Thread("VoiceXML session " + callId)
      {
        public void run()
        {
          runDocument();
        }
      }.start();
    else if (method.equals("INFO"))
    {
      server.send(m.response(200, "OK"), proxy);
      debugRequest(m.body);
    }
    else if (method.equals("BYE") && String.valueOf(m.get("From")).indexOf("ibm-toolkit") >= 0)
    {
      // the debugger leaves: the document runs on without breakpoints
      server.send(m.response(200, "OK"), proxy);
      synchronized (this)
      {
        mode = "live";
        notifyAll();
      }
    }
    else if (method.equals("BYE") || method.equals("CANCEL"))
    {
      server.send(m.response(200, "OK"), proxy);
      end();
    }
  }

  private void answer(SipText m)
  {
    invite = m;
    String[] lines = m.body.split("\r?\n");
    for (int i = 0; i < lines.length; i++)
    {
      if (lines[i].startsWith("i=ibm-uri "))
        documentUri = lines[i].substring(10).trim();
      if (lines[i].startsWith("i=ibm-toolkit "))
        mode = lines[i].substring(14).trim();
    }
    try
    {
      media = new DatagramSocket(0, InetAddress.getByName(VoiceServer.HOST));
      Thread drain = new Thread("RTP " + callId)
      {
        public void run()
        {
          byte[] b = new byte[2048];
          while (!ended)
          {
            try
            {
              media.receive(new DatagramPacket(b, b.length));
            }
            catch (Exception e)
            {
              return;
            }
          }
        }
      };
      drain.setDaemon(true);
      drain.start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    server.send(m.response(100, "Trying"), proxy);
    String to = m.get("To") + ";tag=" + tag;
    server.send(m.response(180, "Ringing").set("To", to), proxy);
    SipText ok = m.response(200, "OK").set("To", to).set("Contact", "<sip:" + VoiceServer.HOST + ":" + server.socket.getLocalPort() + ">")
        .set("Content-Type", "application/sdp");
    long id = System.currentTimeMillis();
    ok.body = "v=0\r\no=- " + id + " " + id + " IN IP4 " + VoiceServer.HOST + "\r\ns=-\r\nc=IN IP4 " + VoiceServer.HOST + "\r\nt=0 0\r\nm=audio "
        + media.getLocalPort() + " RTP/AVP 0 101\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:101 telephone-event/8000\r\n";
    server.send(ok, proxy);
  }

  private String self()
  {
    return "sip:" + VoiceServer.HOST + ":" + server.socket.getLocalPort();
  }

  private synchronized SipText request(String method)
  {
    String toolkit = "sip:ibm-toolkit@" + proxy.getAddress().getHostAddress() + ":" + proxy.getPort();
    SipText r = new SipText();
    r.startLine = method + " " + toolkit + " SIP/2.0";
    r.set("Via", "SIP/2.0/UDP " + VoiceServer.HOST + ":" + server.socket.getLocalPort() + ";branch=z9hG4bK" + Long.toHexString(System.nanoTime()));
    r.set("From", "<" + self() + ">;tag=" + tag).set("To", "<" + toolkit + ">").set("Call-ID", callId).set("CSeq", (cseq++) + " " + method);
    r.set("Contact", "<" + self() + ">");
    return r;
  }

  private void info(String vxmlev)
  {
    SipText r = request("INFO").set("Content-Type", "x-application/ibm-vxmlev");
    r.body = vxmlev;
    server.send(r, proxy);
  }

  private synchronized String event(String method, String[] headers, String body)
  {
    StringBuffer sb = new StringBuffer(method).append(' ').append(++vxmlevSeq).append(" VXMLEV/1.0\r\n");
    for (int i = 0; headers != null && i < headers.length; i += 2)
      sb.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
    byte[] content = body == null ? new byte[0] : body.getBytes();
    sb.append("content-length: ").append(content.length).append("\r\n\r\n");
    if (body != null)
      sb.append(body);
    return sb.toString();
  }

  /** Answers the debugger's VXMLEV requests; a resume releases the waiting breakpoint. */
  private void debugRequest(String text)
  {
    int end = text.indexOf("\r\n\r\n");
    String[] head = (end < 0 ? text : text.substring(0, end)).split("\r\n");
    String body = end < 0 ? "" : text.substring(end + 4);
    String[] start = head[0].split(" ");
    if (start.length < 3)
      return;
    int seq = Integer.parseInt(start[1]);
    if (start[0].equals("VXML-DBG-RESUME"))
    {
      synchronized (this)
      {
        resumed = true;
        notifyAll();
      }
    }
    else if (start[0].equals("VXML-DBG-EVALUATE"))
    {
      String result = evaluate(body);
      info(response(seq, null, result));
    }
    else if (start[0].equals("VXML-DBG-GET-PROPERTY-NAMES"))
    {
      info(response(seq, "result: " + propertyNames(body.trim()), null));
    }
  }

  private String response(int seq, String header, String body)
  {
    StringBuffer sb = new StringBuffer("VXMLEV/1.0 ").append(seq).append(" 200 COMPLETE\r\n");
    if (header != null)
      sb.append(header).append("\r\n");
    byte[] content = body == null ? new byte[0] : body.getBytes();
    sb.append("content-length: ").append(content.length).append("\r\n\r\n");
    if (body != null)
      sb.append(body);
    return sb.toString();
  }

  private synchronized String evaluate(String expression)
  {
    Context cx = Context.enter();
    try
    {
      Object r = cx.evaluateString(scope, "with(application){with(session){with(document){with(dialog){" + expression + "\n}}}}", "eval", 1, null);
      return Context.toString(r);
    }
    catch (Exception e)
    {
      return "undefined";
    }
    finally
    {
      Context.exit();
    }
  }

  /** "scope.name" for every variable of the four scopes, or the names of one object's properties. */
  private synchronized String propertyNames(String object)
  {
    List names = new ArrayList();
    String[] objects = object.length() == 0 ? SCOPES : new String[] {object};
    Context cx = Context.enter();
    try
    {
      for (int i = 0; i < objects.length; i++)
      {
        Object o = cx.evaluateString(scope, objects[i], "names", 1, null);
        if (o instanceof Scriptable)
        {
          Object[] ids = ((Scriptable)o).getIds();
          for (int j = 0; j < ids.length; j++)
            names.add(objects[i] + "." + ids[j]);
        }
      }
    }
    catch (Exception e)
    {
      // an unknown object has no properties
    }
    finally
    {
      Context.exit();
    }
    return String.join(",", names);
  }

  private void runDocument()
  {
    Context cx = Context.enter();
    try
    {
      scope = cx.initStandardObjects(null);
      for (int i = 0; i < SCOPES.length; i++)
        ScriptableObject.putProperty(scope, SCOPES[i], cx.newObject(scope));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
    finally
    {
      Context.exit();
    }
    server.send(request("INVITE"), proxy);
    try
    {
      Thread.sleep(500);
    }
    catch (InterruptedException e)
    {
      return;
    }
    server.send(request("ACK"), proxy);
    info(event("VXML-RUNNING", null, null));
    List lines = new ArrayList();
    try
    {
      BufferedReader r = new BufferedReader(new InputStreamReader(new URL(documentUri).openStream(), "UTF-8"));
      for (String line = r.readLine(); line != null; line = r.readLine())
        lines.add(line);
      r.close();
    }
    catch (Exception e)
    {
      info(event("VXML-ERROR", new String[] {"cause", "error.badfetch", "additional-info", documentUri}, null));
      info(event("VXML-STOPPED", null, null));
      return;
    }
    String source = documentUri;
    if (documentUri.matches("[^?#]*\\.js[pv]([?#].*)?"))
    {
      // a JSP page comes as the application server's aggregator serves it: its output (the JSP code
      // as written, not run) between the aggregator's marker lines, at a location of its own
      lines.add(0, "<!-- IBMJSVBEGIN: " + documentUri + " -->");
      lines.add("<!-- IBMJSVEND: " + documentUri + " -->");
      try
      {
        File served = File.createTempFile("aggregated", ".jsv");
        served.deleteOnExit();
        Files.write(served.toPath(), lines, StandardCharsets.UTF_8);
        source = served.toURI().toString();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    StringBuffer breakpoints = new StringBuffer();
    for (int i = 0; i < lines.size(); i++)
    {
      Matcher m = TAG.matcher((String)lines.get(i));
      if (m.find() && m.group(1) != null)
        breakpoints.append(breakpoints.length() == 0 ? "" : "|").append(i + 1).append(',').append(m.start() + 1);
    }
    info(event("VXML-DOC-LOADED", new String[] {"uri", documentUri, "content-location", source, "breakpoints", breakpoints.toString()}, null));
    // a breakpoint that opens the session, which the debugger passes over
    if ("debug".equals(mode))
      stopAt(1, 1);
    String dialogScope = "document";
    for (int i = 0; i < lines.size() && !ended; i++)
    {
      String line = (String)lines.get(i);
      Matcher m = TAG.matcher(line);
      boolean first = true;
      while (m.find() && !ended)
      {
        if (m.group(4) != null)
        {
          if (m.group(4).equals("form") || m.group(4).equals("menu"))
            dialogScope = "document";
          continue;
        }
        if (first && "debug".equals(mode))
          stopAt(i + 1, m.start() + 1);
        first = false;
        String element = m.group(1);
        String name = attribute(m.group(2), "name"), expr = attribute(m.group(2), "expr");
        if (element.equals("form") || element.equals("menu"))
          dialogScope = "dialog";
        else if (element.equals("var") && name != null)
          evaluate(dialogScope + "." + name + " = " + (expr == null ? "undefined" : expr));
        else if (element.equals("assign") && name != null && expr != null)
          evaluate(name + " = " + expr);
        else if (element.equals("prompt") || element.equals("audio"))
        {
          String text = line.substring(m.end()).replaceAll("<[^>]*>", " ").trim();
          if (text.length() > 0)
            info(event("VXML-TURN-OUTPUT", null, text));
        }
      }
    }
    if (!ended)
    {
      info(event("VXML-STOPPED", null, null));
      hangUp();
    }
  }

  /** At the document's end the server hangs up: a BYE to the caller, through the proxy. */
  private void hangUp()
  {
    SipText bye = new SipText();
    String contact = invite.get("Contact");
    bye.startLine = "BYE " + (contact == null ? invite.startLine.split(" ")[1] : contact.replaceAll("^.*<|>.*$", "")) + " SIP/2.0";
    bye.set("Via", "SIP/2.0/UDP " + VoiceServer.HOST + ":" + server.socket.getLocalPort() + ";branch=z9hG4bK" + Long.toHexString(System.nanoTime()));
    bye.set("From", invite.get("To") + ";tag=" + tag).set("To", invite.get("From")).set("Call-ID", callId);
    synchronized (this)
    {
      bye.set("CSeq", (cseq++) + " BYE");
    }
    server.send(bye, proxy);
    end();
  }

  private static String attribute(String attributes, String name)
  {
    Matcher m = ATTR.matcher(attributes);
    while (m.find())
      if (m.group(1).equals(name))
        return m.group(3) != null ? m.group(3) : m.group(4);
    return null;
  }

  /** Reports a breakpoint and waits for the debugger's resume (or the end of the call). */
  private void stopAt(int line, int column)
  {
    synchronized (this)
    {
      resumed = false;
    }
    info(event("VXML-DBG-BREAKPOINT", null, line + "," + column + "," + documentUri));
    synchronized (this)
    {
      while (!resumed && !ended && "debug".equals(mode))
      {
        try
        {
          wait(1000);
        }
        catch (InterruptedException e)
        {
          return;
        }
      }
    }
  }

  private void end()
  {
    synchronized (this)
    {
      ended = true;
      notifyAll();
    }
    if (media != null)
      media.close();
    server.ended(callId);
  }
}
