/*
 * Declares a producer of byte audio buffers that reports its integer format.
 */
package com.ibm.voice.server.pt;

public interface AudioSource
{
	public byte[] getBuffer();
	public int getFormat();
	public void start();
	public void end();
}
