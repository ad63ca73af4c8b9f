/*
 * Stand-in for com.ibm.jnimm.WavePlayer, a Java front to a Windows-only native wave player. The toolkit calls
 * it only for WAV files Java Sound cannot read; there is no such player here, so it plays nothing and says so.
 */
package com.ibm.jnimm;

public class WavePlayer {

	/** Returns whether the file was played: never, here. */
	public boolean playWaveFile(String fileName) {
		System.err.println("WavePlayer stand-in: no native wave player to play " + fileName);
		return false;
	}
}
