/*
 * Polls the native end-of-playing flag every 500 ms, at most 60 times, stopping early if the
 * engine's listener is cleared, then reports finished playback through donePlaying(true).
 */
package com.ibm.voicetools.engines.wvs;

class PlayingListeningThread extends Thread
{
	private final WVSEngineWorker engine;
	
	public PlayingListeningThread(WVSEngineWorker engine)
	{
		super();
		this.engine = engine;
	}
	
	public void run()
	{
		/// poll until playing ends or for up to 30 seconds
		for (int i=0;engine.listenerReco!=null && i < 60 && !WVSEngineWorker.isEndOfPlaying();i++)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e){}
		}
		if (engine.listenerReco != null)
		{
            // for debug
            System.out.println("end of playing detected");
			engine.listenerReco.donePlaying(true);
		}
	}
}
