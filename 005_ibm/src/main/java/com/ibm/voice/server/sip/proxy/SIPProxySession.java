package com.ibm.voice.server.sip.proxy;

import java.net.InetSocketAddress;

/**
 * A call from a user agent client (the phone) through the proxy: where the client is, from its From header.
 */
public class SIPProxySession extends Session
{
  private String uacIp;
  private String uacPort;
  private InetSocketAddress uacIna;

  /** Takes the client's host and port from a From header such as "&lt;sip:127.0.0.1:5060&gt;;tag=1". */
  public void setUacIna(String from)
  {
    String[] hostPort = BasicProxy.getHostPort(from);
    uacIp = hostPort[0];
    uacPort = hostPort[1];
    uacIna = new InetSocketAddress(uacIp, Integer.parseInt(uacPort));
  }

  public InetSocketAddress getUacIna()
  {
    return uacIna;
  }

  public String getUacIp()
  {
    return uacIp;
  }

  public String getUacPort()
  {
    return uacPort;
  }
}
