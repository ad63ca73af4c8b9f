/*
 * Declares hooks that each take a request, reply or event message string with its byte data and
 * return a string, plus a close call.
 */
package com.ibm.voice.server.pt;

public interface RtspFilter
{
	String request(String request, byte [] bdata);
	String reply(String reply, byte [] bdata);
	String eventRequest(String request, byte [] bdata);
	String eventReply(String reply, byte [] bdata);
	void close();
}
