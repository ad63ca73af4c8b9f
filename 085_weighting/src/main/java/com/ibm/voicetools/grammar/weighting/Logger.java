package com.ibm.voicetools.grammar.weighting;

import com.ibm.voicetools.ide.Log;

public class Logger 
{ 
    
	private Logger(){}
    
    /**
     * Always false here, so the console copies never print and all output goes through Log.
     */
    private static boolean consoleOut = false;

    public static void log(Object object) {

        // This form passes no source object.
        Log.log("", object);
        if( consoleOut){
            System.out.println(object);            
        }
  	}
    
  	public static void log(Object object, String text) {
       
        Log.log(object, text);
        if( consoleOut){
            System.out.println(object + " " + text);            
        }
  	}
        
    /** Also prints the stack trace when console output is enabled. */
  	
    public static void log(Object object, Exception e) {
  	
        Log.log(object, e);
        if( consoleOut){
            e.printStackTrace();
        }
  	}

    public static void log(Exception e) {
  	
        Log.log("", e);
        if( consoleOut){
            e.printStackTrace();
        }
  	}
  	
}
