/*
 * Runs one recognition of a fixed audio file against a fixed grammar and blocks main until the
 * listener reports the result. The listener prints the status, the raw NLSML and the first parsed
 * entry's grammar file. It then sets a flag and notifies under a shared lock. Main waits on that
 * lock, then stops the session and exits.
 */
package com.ibm.voicetools.engines.mrcp.spi.test;

import com.ibm.voicetools.engines.mrcp.spi.MRCPRecognizer;
import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.IRecognitionListener;
import com.ibm.voicetools.engines.services.IRecognitionResult;

import java.io.File;
import java.util.Properties;

public class TestRecognizer
{

    /**
     * Test harness for quick and dirty development testing.
     *
     * @param args Command-line arguments.
     */
    public static void main(String[] args)
    {
        Properties p = new Properties();
        MRCPRecognizer r = new MRCPRecognizer("rtsp://203.0.113.27/media/recognizer", p);
        r.startSession();
        final Object done = new Object();
        // A one-element array lets the anonymous listener change a flag that main reads; both
        // sides touch it only inside synchronized(done).
        final boolean[] finished = new boolean[1];
        IRecognitionListener rl = new IRecognitionListener(){

            /* (non-Javadoc)
             * @see com.ibm.voicetools.engines.services.IRecognitionListener#recognitionCompleted(com.ibm.voicetools.engines.services.IRecognitionResult)
             */
            @Override
            public void recognitionCompleted(IRecognitionResult rslt)
            {
                System.out.println("Recognition done: " + rslt.getStatus());
                System.out.println(rslt.getRawNLSML());
                // Reads the first parsed entry, so the parsed array must hold at least one element
                // here.
                System.out.println(rslt.getParsedNLSML()[0].grammarFile);
                synchronized(done) 
                {
                    finished[0] = true;
                    done.notify();
                }
            }

          @Override
          public void compileCompleted(ICompileResult result)
            {
            }
        };
        
        r.addRecognitionListener(rl);
        r.testGrammars(new String[] {"c:\\audio\\grammar.xml"}, new File("C:\\audio\\speech.au"), 3);
        
       // Looping on the flag covers a notify that fires before main starts waiting, and covers
       // spurious wakeups.
       try{ synchronized(done) {while (!finished[0]) done.wait();} } catch (InterruptedException ie) 
        {
            ie.printStackTrace();
        }
        r.stopSession();
        // System.exit ends the JVM even if engine threads are still alive.
        System.exit(0);
    }
    

}
