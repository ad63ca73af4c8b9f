package com.ibm.utilities.launcher;

import java.io.IOException;

/**
 * A class to launch URLS in the browser.
 * 
 */
public class Launch 
{
	/**
	 * Open an URL in the default Browser.  Only works for WinXp.
	 */
    public static void winXpLaunch(String url)
    { 
       String cmd ="rundll32 url.dll,FileProtocolHandler file:///"+url;
        try 
        { 
           Runtime.getRuntime().exec(cmd); 
        }
        catch (IOException e) { /* unimplemented */ }
    }//end of method winXpLaunch
        
}//end of class Launch
