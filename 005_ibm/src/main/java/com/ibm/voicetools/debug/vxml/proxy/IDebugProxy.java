package com.ibm.voicetools.debug.vxml.proxy;

import org.eclipse.debug.core.DebugException;

/**
 * The debug target's line to the voice server: where the proxy listens and where the server is, the
 * document and mode of the next call, and the requests a suspended session answers (evaluate, property
 * names, resume). Its events reach the debug target as debug events whose source is the proxy.
 */
public interface IDebugProxy
{
  void setProxy(String proxyhost, int proxyport) throws DebugException;

  void setServer(String serverhost, int serverport) throws DebugException;

  void setBaseDocumentURI(String uri);

  void setToolkitMode(String mode);

  void start() throws DebugException;

  void stop() throws DebugException;

  Object eval(String expression) throws DebugException;

  String[] getPropertyNames(String property) throws DebugException;

  void resume() throws DebugException;

  void disconnect();
}
