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
            StringBuffer stringBuffer  = new StringBuffer();
            while ((ch = is.read()) != -1)
            {
                // Only '\r' flushes a line. '\n' is dropped, so "ab\r\n" logs "ab" once. Text left
                // after the last '\r' at end of stream is not logged.
                if (ch == '\r' || ch == '\n')
                {
                    if (ch == '\r')
                    {
                        Log.log(this, stringBuffer.toString());
                        stringBuffer.delete(0,stringBuffer.length());
                            
                    }  
                }
                else
                    stringBuffer.append((char)ch);
                
            }
        }
        catch (IOException ex)
        {
            
        }
    }
            
}
