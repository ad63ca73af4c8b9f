/*
 * Holds a volatile stop flag, so a stop request from one thread is seen by the thread polling
 * isStopped.
 */
package com.ibm.voicetools.ide.utilities;

public abstract class StoppableRunnable implements Runnable {
	private volatile boolean stop = false;
	
	public abstract void run();
	
	public boolean isStopped() {
		return stop;
	}
	
	public void stop() {
		stop = true;
	}
}
