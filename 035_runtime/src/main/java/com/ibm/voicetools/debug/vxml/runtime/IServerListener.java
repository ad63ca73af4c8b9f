package com.ibm.voicetools.debug.vxml.runtime;

/**
 * Hears the local voice server's status changes (WASAdminClient.STOPPED, STARTING, STARTED, ...).
 */
public interface IServerListener
{
  void onServerStatus(int status);
}
