/*
 * Stand-in voice server (not served; see VoiceServer): a SIP message as text, as the stand-in reads and
 * writes it over UDP.
 */
package voiceserver.standin;

import java.util.ArrayList;
import java.util.List;

final class SipText
{
  String startLine;
  final List names = new ArrayList();
  final List values = new ArrayList();
  String body = "";

  static SipText parse(byte[] data, int length)
  {
    String text = new String(data, 0, length);
    int end = text.indexOf("\r\n\r\n");
    String head = end < 0 ? text : text.substring(0, end);
    SipText m = new SipText();
    String[] lines = head.split("\r\n");
    m.startLine = lines[0];
    for (int i = 1; i < lines.length; i++)
    {
      int colon = lines[i].indexOf(':');
      // A repeated header keeps only its last value, because set replaces the same-named entry;
      // SIP allows repeated headers such as Via, which this stub collapses to one.
      if (colon > 0)
        m.set(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
    }
    if (end >= 0)
      m.body = text.substring(end + 4);
    return m;
  }

  String get(String name)
  {
    for (int i = 0; i < names.size(); i++)
      if (((String)names.get(i)).equalsIgnoreCase(name))
        return (String)values.get(i);
    return null;
  }

  SipText set(String name, String value)
  {
    for (int i = 0; i < names.size(); i++)
      if (((String)names.get(i)).equalsIgnoreCase(name))
      {
        values.set(i, value);
        return this;
      }
    names.add(name);
    values.add(value);
    return this;
  }

  boolean isResponse()
  {
    return startLine.startsWith("SIP/2.0");
  }

  String method()
  {
    return isResponse() ? get("CSeq").replaceAll("^\\d+\\s+", "") : startLine.substring(0, startLine.indexOf(' '));
  }

  /** A response to this request with the same dialog headers. */
  SipText response(int code, String reason)
  {
    SipText r = new SipText();
    r.startLine = "SIP/2.0 " + code + " " + reason;
    String[] copy = {"Via", "From", "To", "Call-ID", "CSeq"};
    for (int i = 0; i < copy.length; i++)
      if (get(copy[i]) != null)
        r.set(copy[i], get(copy[i]));
    return r;
  }

  byte[] bytes()
  {
    StringBuffer sb = new StringBuffer(startLine).append("\r\n");
    set("Content-Length", String.valueOf(body.getBytes().length));
    for (int i = 0; i < names.size(); i++)
      sb.append(names.get(i)).append(": ").append(values.get(i)).append("\r\n");
    return sb.append("\r\n").append(body).toString().getBytes();
  }
}
