package com.ibm.voice.server.sip.proxy;

import com.ibm.voice.server.common.message.InvalidValueException;
import com.ibm.voice.server.common.message.MessageException;
import com.ibm.voice.server.common.message.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A SIP message as text: the start line, the headers (kept under lower-case names, so "Call-ID" and
 * "call-id" are one header; a repeated header's values are joined with ", ") and the body. SIPRequest and
 * SIPResponse read their start lines; a message read from the network is first parsed here (kind -1) and
 * then handed to one of them.
 */
public class SIPMessage
{
  /** 0 request, 1 response, -1 not known yet. */
  protected int kind;
  private String startLine = null;
  private String version = null;
  private HashMap headers = new HashMap();
  private byte[] body = null;

  public SIPMessage(int kind)
  {
    this.kind = kind;
  }

  /** Copies start line, version, headers and body of another message; the start line is read anew. */
  protected void assign(SIPMessage msg)
  {
    version = msg.version;
    headers = new HashMap(msg.headers);
    body = msg.body;
    try
    {
      setStartLine(msg.getStartLine(), false);
    }
    catch (ParseException pe)
    {
      startLine = msg.getStartLine();
    }
  }

  /** Reads start line, headers and body; the body's length is content-length when that is given. */
  public void parse(byte[] bytes) throws ParseException
  {
    int headEnd = -1, bodyStart = bytes.length;
    for (int i = 0; i + 1 < bytes.length; i++)
    {
      if (bytes[i] == '\n' && bytes[i + 1] == '\n')
      {
        headEnd = i;
        bodyStart = i + 2;
        break;
      }
      if (i + 3 < bytes.length && bytes[i] == '\r' && bytes[i + 1] == '\n' && bytes[i + 2] == '\r' && bytes[i + 3] == '\n')
      {
        headEnd = i;
        bodyStart = i + 4;
        break;
      }
    }
    String head = new String(bytes, 0, headEnd == -1 ? bytes.length : headEnd);
    String[] lines = head.split("\r?\n");
    setStartLine(lines[0].trim(), false);
    headers.clear();
    for (int i = 1; i < lines.length; i++)
    {
      int colon = lines[i].indexOf(':');
      if (colon <= 0)
      {
        throw new ParseException("Invalid SIP header. header = {0}", lines[i]);
      }
      String name = lines[i].substring(0, colon).trim().toLowerCase();
      String value = lines[i].substring(colon + 1).trim();
      String old = (String)headers.get(name);
      headers.put(name, old == null ? value : old + ", " + value);
    }
    int length = bytes.length - bodyStart;
    String contentLength = getHeader("content-length");
    if (contentLength != null)
    {
      try
      {
        length = Math.min(length, Integer.parseInt(contentLength.trim()));
      }
      catch (NumberFormatException nfe)
      {
        throw new ParseException("Invalid content-length = {0}", contentLength);
      }
    }
    body = null;
    if (length > 0)
    {
      body = new byte[length];
      System.arraycopy(bytes, bodyStart, body, 0, length);
    }
  }

  public String getStartLine()
  {
    return startLine;
  }

  /** Keeps the line; SIPRequest and SIPResponse read it when init is false. */
  public void setStartLine(String startLine, boolean init) throws ParseException
  {
    if (startLine == null || startLine.length() == 0)
    {
      throw new ParseException("Missing start line");
    }
    this.startLine = startLine;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version) throws InvalidValueException
  {
    this.version = version;
  }

  public String getHeader(String name)
  {
    return (String)headers.get(name.toLowerCase());
  }

  public void setHeader(String name, String value)
  {
    headers.put(name.toLowerCase(), value);
  }

  /** The message's own header map (lower-case names); changes to it change the message. */
  public HashMap getHeaders()
  {
    return headers;
  }

  public void setHeaders(HashMap headers)
  {
    this.headers = new HashMap();
    for (Iterator it = headers.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry)it.next();
      this.headers.put(((String)e.getKey()).toLowerCase(), e.getValue());
    }
  }

  public byte[] getBody()
  {
    return body;
  }

  public void setBody(byte[] body)
  {
    this.body = body;
  }

  /** The message as sent: start line, headers with their usual capitals ("Call-ID", "CSeq"), body. */
  public byte[] getBytes() throws MessageException
  {
    String line = getStartLine();
    if (line == null)
    {
      throw new MessageException("SIP message without a start line");
    }
    StringBuffer sb = new StringBuffer(line).append("\r\n");
    for (Iterator it = headers.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry)it.next();
      sb.append(headerName((String)e.getKey())).append(": ").append(e.getValue()).append("\r\n");
    }
    sb.append("\r\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      out.write(sb.toString().getBytes());
      if (body != null)
      {
        out.write(body);
      }
    }
    catch (IOException e)
    {
      throw new MessageException(e.getMessage());
    }
    return out.toByteArray();
  }

  private static String headerName(String name)
  {
    if (name.equals("call-id"))
      return "Call-ID";
    if (name.equals("cseq"))
      return "CSeq";
    StringBuffer sb = new StringBuffer(name);
    for (int i = 0; i < sb.length(); i++)
    {
      if (i == 0 || sb.charAt(i - 1) == '-')
        sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
    }
    return sb.toString();
  }

  public String toString()
  {
    try
    {
      return new String(getBytes());
    }
    catch (MessageException e)
    {
      return String.valueOf(getStartLine());
    }
  }
}
