/*
 * Asks an MRCP recognizer for the pronunciations of the fixed word "establish" and prints each one
 * to standard error. The arguments only gate the run, because their contents are never read.
 */
package com.ibm.voicetools.engines.mrcp.spi.test;

import com.ibm.voicetools.engines.mrcp.spi.MRCPRecognizer;

import java.util.Properties;

public class TestPronunciations
{
    
    
    
    /**
     * Prints the pronunciations of a sample word. 
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) 
    {    
        // Any argument at all enables the run; with none, no engine is created.
        if(args.length > 0) 
        {
            Properties p = new Properties();
            p.put("logFile","c:\\audio\\checkvocabulary.log");
            MRCPRecognizer engine = new MRCPRecognizer("rtsp://203.0.113.27/media/recognizer", p);
            
            String pronuncs[] = engine.getPronunciations("establish", true);
            // A null result skips the heading as well as the list.
            if(pronuncs != null) {
                System.err.println("Pronunciations of 'establish':");
                for(int i = 0; i < pronuncs.length; i++) {
                    System.err.println(pronuncs[i]);
                }
            }
        }
    }//main

}
