/*
 * Speaks two SSML documents through an MRCP synthesizer and prints the phonemes for three words
 * between the two requests. A listener counts ttsCompleted calls under a shared lock and notifies
 * on each one. Main waits under that lock until the count reaches two. It then waits up to a
 * further 2000 ms before stopping the session and exiting.
 */
package com.ibm.voicetools.engines.mrcp.spi.test;

import com.ibm.voicetools.engines.mrcp.spi.MRCPSynthesizer;
import com.ibm.voicetools.engines.services.ISynthesisListener;
import com.ibm.voicetools.engines.services.ISynthesisResult;

import java.util.Properties;

public class TestSynthesizer
{

    /**
     * Test harness for quick and dirty development testing.
     *
     * @param args Command-line arguments. (Ignored.)
     */
    public static void main(String[] args)
    {
        Properties p = new Properties();
        MRCPSynthesizer synth = new MRCPSynthesizer("rtsp://203.0.113.27/media/synthesizer",p);
        final Object done = new Object();
        // Count of ttsCompleted calls, guarded by done.
        final int[] completed = new int[1];
        ISynthesisListener sl = new ISynthesisListener(){

            /* (non-Javadoc)
             * @see com.ibm.voicetools.engines.services.ISynthesisListener#ttsCompleted(com.ibm.voicetools.engines.services.ISynthesisResult)
             */
            @Override
            public void ttsCompleted(ISynthesisResult rslt)
            {
                // Prints only the first reply header, so each result must carry at least one.
                System.err.println("TTS DONE: " + rslt.getReplyHeaders()[0]);
                synchronized(done) 
                {
                    // A count rather than a flag lets main tell one completion from both.
                    completed[0]++;
                    done.notify();
                }
            }                
        };
        // Registered before either speak call, so that both completions are counted.
        synth.addSynthesisListener(sl);
        synth.startSession();
        synth.speakToDevice("<speak xml:lang=\"en-US\">This is a test of the Boca Raton MRCP Synthesizer number 27</speak>");
        System.err.println("Hollywood = " + synth.getPhonemes("Hollywood"));
        System.err.println("Synthesizer = " + synth.getPhonemes("Synthesizer"));
        System.err.println("Clearwater = " + synth.getPhonemes("Clearwater"));
        // Second request; its completion is the one that brings the count to two.
        synth.speakToDevice("<speak xml:lang=\"en-US\"><voice name=\"Allison\">Second sentence, should come after the first</voice></speak>");
        try{ 
            synchronized(done) 
            {
                // Untimed waits until both speakToDevice calls complete; the last waits at most 2000 ms
                // before the session stops.
                while (completed[0] < 2)
                {
                    done.wait();
                }
                done.wait(2000);
            } 
        } catch (InterruptedException ie) 
        {
            ie.printStackTrace();
        }
        synth.stopSession();
        // System.exit ends the JVM even if engine threads remain.
        System.exit(0);
    }
    

}
