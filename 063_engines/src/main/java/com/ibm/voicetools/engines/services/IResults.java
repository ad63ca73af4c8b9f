package com.ibm.voicetools.engines.services;

import org.eclipse.core.runtime.IStatus;

/**
 * This interface represents the results from a request to an speech
 * engine service. This interface is implemented by result classes which
 * encapsulate results from a specific request (recognition, compile, etc)
 * 
 * 
 */
public interface IResults {
	
	/**
	 * This method returns the status of the request. This could include
	 * status about a fatal error occuring during the request.
	 * 
	 * @return IStatus of the request
	 */
	public IStatus getStatus();

	/**
	 * This method returns the headers received back from a server. 
	 * 
	 * @return String array with headers
	 */
	public String[] getReplyHeaders();

	/**
	 * This method returns the content received back from a server.
	 * @return byte array with response from server
	 */
	public byte[] getReplyContent();

}
