/*
 * Declares a consumer of byte audio buffers with a settable integer format.
 */
package com.ibm.voice.server.pt;

public interface AudioSink
{
	public void end();  // end sink
	public void putBuffer(byte[] buf);
	public void setFormat(int format);
	public void start();
}
