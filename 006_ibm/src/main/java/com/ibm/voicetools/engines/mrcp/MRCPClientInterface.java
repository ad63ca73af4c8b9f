/*
 * Remote callback that hands a result type, its source and its alternatives to the client.
 */
package com.ibm.voicetools.engines.mrcp;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MRCPClientInterface extends Remote{
	public void fireResults(
		int type,
		String source,
		String[] alternatives)
		throws RemoteException;
}
