package com.ibm.voicetools.engines.mrcp;

import com.ibm.voicetools.ide.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Logs the process output one line at a time until end of stream. An IOException ends the thread
 * without logging.
 */
class ReadThread  extends Thread
{

    private InputStream is;
    public ReadThread(InputStream is)
    {
        this.is = is;
    }
    public void run()
    {
        try
        {
            int ch;
            int prev = -1;
            StringBuffer stringBuffer  = new StringBuffer();
            while ((ch = is.read()) != -1)
            {
                // '\r', '\n' and "\r\n" each end a line, so "ab\r\n" logs "ab" once. Text left
                // after the last line end is logged at end of stream.
                if (ch == '\r' || ch == '\n')
                {
                    if (ch == '\r' || prev != '\r')
                    {
                        Log.log(this, stringBuffer.toString());
                        stringBuffer.delete(0,stringBuffer.length());
                            
                    }  
                }
                else
                    stringBuffer.append((char)ch);
                prev = ch;
                
            }
            if (stringBuffer.length() > 0)
                Log.log(this, stringBuffer.toString());
        }
        catch (IOException ex)
        {
            
        }
    }
            
}
