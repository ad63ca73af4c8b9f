/*
 * Reads and writes the text form of a debug event message. parse splits the UTF-8 text at the
 * first blank line, tells a request from a response by the start line, keeps headers under
 * lower-case names and cuts the body to content-length. getBytes writes the same form back with
 * CRLF line ends and a fresh content-length, and parse replaces the headers and body of a reused
 * message.
 */
package com.ibm.voice.server.common.message.vxmlev;

import com.ibm.voice.server.common.message.MessageException;
import com.ibm.voice.server.common.message.ParseException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A VoiceXML debug event message, the body of a SIP INFO of type x-application/ibm-vxmlev. A request starts
 * with "METHOD seq VXMLEV/1.0" (as "VXML-DBG-EVALUATE 7 VXMLEV/1.0"), a response with
 * "VXMLEV/1.0 seq status COMPLETE"; header lines "name: value" and an optional UTF-8 text body with its
 * content-length follow. For a response getMethod() is the version, "VXMLEV/1.0".
 */
public class VXMLEVMessage
{
  public static final String VERSION = "VXMLEV/1.0";

  private String method = null;
  private int seqNbr = -1;
  /**
   * Stays 200 unless a response is parsed; getBytes writes it only in the response form.
   */
  private int statusCode = 200;
  private HashMap headers = new HashMap();
  private String body = null;

  public VXMLEVMessage()
  {
  }

  public VXMLEVMessage(String method, int seqNbr)
  {
    this.method = method;
    this.seqNbr = seqNbr;
  }

  public void parse(byte[] bytes) throws ParseException
  {
    String text;
    try
    {
      text = new String(bytes, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new ParseException(e.getMessage());
    }
    // The head ends at the first CRLF CRLF, or else at the first LF LF; sep is the length of that
    // separator, so the body starts at end + sep.
    int end = text.indexOf("\r\n\r\n");
    int sep = 4;
    if (end == -1)
    {
      end = text.indexOf("\n\n");
      sep = 2;
    }
    String head = end == -1 ? text : text.substring(0, end);
    StringTokenizer lines = new StringTokenizer(head, "\r\n");
    if (!lines.hasMoreTokens())
    {
      throw new ParseException("Empty VXMLEV message");
    }
    String startLine = lines.nextToken();
    StringTokenizer st = new StringTokenizer(startLine);
    try
    {
      method = st.nextToken();
      seqNbr = Integer.parseInt(st.nextToken());
      // A start line whose first token is the version is a response: "VXMLEV/1.0 7 200 COMPLETE"
      // gives seq 7 and status 200, and its last word is not checked.
      if (method.equals(VERSION))
      {
        statusCode = Integer.parseInt(st.nextToken());
      }
      else if (!VERSION.equals(st.nextToken()))
      {
        throw new ParseException("Invalid VXMLEV start line. start-line = {0}", startLine);
      }
    }
    catch (RuntimeException e)
    {
      throw new ParseException("Invalid VXMLEV start line. start-line = {0}", startLine);
    }
    headers.clear();
    while (lines.hasMoreTokens())
    {
      String line = lines.nextToken();
      int colon = line.indexOf(':');
      // A line with no colon, or one that starts with a colon, is rejected; a repeated header
      // keeps only its last value.
      if (colon <= 0)
      {
        throw new ParseException("Invalid VXMLEV header. header = {0}", line);
      }
      headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
    }
    body = null;
    if (end != -1)
    {
      try
      {
        byte[] rest = text.substring(end + sep).getBytes("UTF-8");
        // content-length is taken out of the headers because getBytes writes its own; it counts
        // UTF-8 bytes and is capped at what arrived, so a content-length of 10 with 4 bytes left
        // gives 4.
        String length = (String)headers.remove("content-length");
        int len = length == null ? rest.length : Math.min(Integer.parseInt(length.trim()), rest.length);
        if (len > 0)
        {
          body = new String(rest, 0, len, "UTF-8");
        }
      }
      catch (Exception e)
      {
        throw new ParseException("Invalid VXMLEV body. {0}", e.getMessage());
      }
    }
  }

  public String getMethod()
  {
    return method;
  }

  public int getSeqNbr()
  {
    return seqNbr;
  }

  public String getHeader(String name)
  {
    // Names are lower-cased as in parse, so lookups ignore case.
    return (String)headers.get(name.toLowerCase());
  }

  public HashMap getHeaders()
  {
    return headers;
  }

  /** The body text, or null when the message has none. */
  public Object getContent()
  {
    return body;
  }

  public void setBody(String body)
  {
    this.body = body;
  }

  public byte[] getBytes() throws MessageException
  {
    if (method == null)
    {
      throw new MessageException("VXMLEV message without a method");
    }
    StringBuffer sb = new StringBuffer();
    if (method.equals(VERSION))
    {
      sb.append(VERSION).append(' ').append(seqNbr).append(' ').append(statusCode).append(" COMPLETE\r\n");
    }
    else
    {
      sb.append(method).append(' ').append(seqNbr).append(' ').append(VERSION).append("\r\n");
    }
    for (Iterator it = headers.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry)it.next();
      sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
    }
    try
    {
      byte[] content = body == null ? new byte[0] : body.getBytes("UTF-8");
      // content-length is always written, 0 when there is no body, followed by the blank line that
      // ends the head.
      sb.append("content-length: ").append(content.length).append("\r\n\r\n");
      byte[] head = sb.toString().getBytes("UTF-8");
      byte[] bytes = new byte[head.length + content.length];
      System.arraycopy(head, 0, bytes, 0, head.length);
      System.arraycopy(content, 0, bytes, head.length, content.length);
      return bytes;
    }
    catch (UnsupportedEncodingException e)
    {
      throw new MessageException(e.getMessage());
    }
  }

  public String toString()
  {
    try
    {
      return new String(getBytes(), "UTF-8");
    }
    catch (Exception e)
    {
      // Falls back to the method and sequence number when getBytes fails, as "null -1" for a
      // message made with the empty constructor.
      return String.valueOf(method) + " " + seqNbr;
    }
  }
}
