package com.ibm.voice.server.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A session description (SDP, RFC 2327) as the SIP phone offers and reads it: the lines in order, the media
 * descriptions and their addresses. Extra "i=" lines carry the toolkit's document URI and mode.
 */
public class SessionDescription
{
  private final List lines = new ArrayList();

  private SessionDescription()
  {
  }

  /** Parses a received description. */
  public static SessionDescription create(byte[] body)
  {
    SessionDescription sd = new SessionDescription();
    BufferedReader in = new BufferedReader(new StringReader(new String(body)));
    try
    {
      for (String line = in.readLine(); line != null; line = in.readLine())
      {
        if (line.trim().length() > 0)
        {
          sd.lines.add(line.trim());
        }
      }
    }
    catch (IOException e)
    {
      // a string reader does not fail
    }
    return sd;
  }

  /**
   * Offers one audio stream at host:port. params is "codec=N&cn=N&dtmf=N": the payload types of the voice
   * codec, comfort noise and telephone events.
   */
  public static SessionDescription create(String host, int port, String params)
  {
    String codec = "0", cn = null, dtmf = null;
    StringTokenizer st = new StringTokenizer(params, "&");
    while (st.hasMoreTokens())
    {
      String pair = st.nextToken();
      int eq = pair.indexOf('=');
      String name = pair.substring(0, eq), value = pair.substring(eq + 1);
      if (name.equals("codec"))
        codec = value;
      else if (name.equals("cn"))
        cn = value;
      else if (name.equals("dtmf"))
        dtmf = value;
    }
    SessionDescription sd = new SessionDescription();
    long id = System.currentTimeMillis();
    sd.add("v=0");
    sd.add("o=- " + id + " " + id + " IN IP4 " + host);
    sd.add("s=-");
    sd.add("c=IN IP4 " + host);
    sd.add("t=0 0");
    sd.add("m=audio " + port + " RTP/AVP " + codec + (cn == null ? "" : " " + cn) + (dtmf == null ? "" : " " + dtmf));
    sd.add("a=rtpmap:" + codec + (codec.equals("8") ? " PCMA/8000" : " PCMU/8000"));
    if (dtmf != null)
    {
      sd.add("a=rtpmap:" + dtmf + " telephone-event/8000");
    }
    return sd;
  }

  public void add(String line)
  {
    lines.add(line);
  }

  /**
   * The media descriptions in order, each as {media, port, transport, host}; host is the media's own "c="
   * address, or the session's when it has none.
   */
  public List getMediaDescriptions()
  {
    List media = new ArrayList();
    String sessionHost = null;
    String[] current = null;
    for (int i = 0; i < lines.size(); i++)
    {
      String line = (String)lines.get(i);
      if (line.startsWith("m="))
      {
        StringTokenizer st = new StringTokenizer(line.substring(2));
        current = new String[] {st.nextToken(), st.nextToken(), st.nextToken(), sessionHost};
        media.add(current);
      }
      else if (line.startsWith("c="))
      {
        String host = line.substring(line.lastIndexOf(' ') + 1);
        if (current == null)
          sessionHost = host;
        else
          current[3] = host;
      }
    }
    return media;
  }

  /** The media URI ("rtp://host:port") of a description from getMediaDescriptions. */
  public String getMediaURI(String[] mediaDescription)
  {
    return "rtp://" + mediaDescription[3] + ":" + mediaDescription[1];
  }

  /** The media URI of the first description whose address is host, or null. */
  public String getMediaURI(String host)
  {
    List media = getMediaDescriptions();
    for (int i = 0; i < media.size(); i++)
    {
      String[] md = (String[])media.get(i);
      if (host != null && host.equals(md[3]))
      {
        return getMediaURI(md);
      }
    }
    return null;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < lines.size(); i++)
    {
      sb.append(lines.get(i)).append("\r\n");
    }
    return sb.toString();
  }
}
