/*
 * Sends the command-line words to an MRCP recognizer's vocabulary check and prints each word it
 * returns to standard error; with no arguments nothing runs.
 */
package com.ibm.voicetools.engines.mrcp.spi.test;

import com.ibm.voicetools.engines.mrcp.spi.MRCPRecognizer;

import java.util.Properties;

public class TestCheckVocabulary
{
    
    
    /**
     * Tests a vocabulary. 
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) 
    {    
        if(args.length > 0) 
        {
            Properties p = new Properties();
            // The log path is set in the properties before they are handed to the engine's
            // constructor.
            p.put("logFile","c:\\audio\\checkvocabulary.log");
            MRCPRecognizer engine = new MRCPRecognizer("rtsp://203.0.113.27/media/recognizer", p);
            String problemWords[] = engine.checkVocabulary(args);
            // A null result prints nothing, not even the heading.
            if(problemWords != null) {
                System.err.println("Problem words:");
                for(int i = 0; i < problemWords.length; i++) {
                    System.err.println(problemWords[i]);
                }
            }
        }
    }//main

}
