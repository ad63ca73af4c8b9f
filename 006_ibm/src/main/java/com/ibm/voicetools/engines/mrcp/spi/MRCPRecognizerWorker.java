/*
 * Thread that runs its task under the recognizer's connection lock, and skips the task when no
 * connection exists.
 */
package com.ibm.voicetools.engines.mrcp.spi;

final class MRCPRecognizerWorker
    extends Thread
{
    final MRCPRecognizer recognizer;

    MRCPRecognizerWorker(MRCPRecognizer recognizer, Runnable runnable, String name)
    {
        super(runnable, name);
        this.recognizer = recognizer;
    }

    public void run()    	
    {        	
        // The lock stays held until the task ends, so other code that synchronizes on it waits.
        synchronized (recognizer.connectionMutex) {
            if (recognizer.connection != null) {    				
                super.run();
            }
        }    	
    }
}
