/*
 * Turns MRCP replies into result strings for a ClientSocketStub listener. printReply joins the
 * reply lines and any decoded body with "$$$$", picks a file name from
 * MRCPObjImpl.fileToContentIDMap, fires the text, and then hands the reply to the superclass. The
 * packageURI variant also fires the package URI with type 4, then blocks, polling once a second,
 * until another thread calls doneReading(true) or 180 polls pass. notifyError fills {0} to {2}
 * placeholders and fires the message, and stopTest disconnects the inherited connection.
 */
package com.ibm.voice.server.pt;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Command Parser specific to the MRCP protocol
 *
 */
public class MRCPCommandParser extends CommandParser
{
    /**
     * Set to true by the client once it has finished reading the results.
     */
    private volatile boolean readingFlag = true;

    /**
     * This parameter is used to separate 2 different messages coming from the server
     * and corectly interpret them and send them to the corresponding client listener.
     */
    private String delimiter = "$$$$";

    /**
     * Receives every result string through fireResults.
     */
    ClientSocketStub listener;

    public MRCPCommandParser(ILogger logger, String logName, ClientSocketStub listener)
    {
        super(logger, logName);
        this.listener = listener;
    }

    /**
     * to verify the info was taken and sent to the client
     *
     */
    public void doneReading(boolean infoType)
    {
        // Passing true ends the wait loop in printReply(reply, packageURI); passing false keeps it
        // polling.
        readingFlag = infoType;
    }

    public void printReply(MrcpReply reply)
    {
        int count = reply.reply.length + (reply.content != null ? 1 : 0);

        String fileName = null;
        String res = "";

        for (int ix = 0; ix < reply.reply.length; ix++)
        {
            String aReply = new String();

            // The file-name lookup only runs with a listener; a line starting with either prefix
            // needs at least three characters after it, or substring throws.
            if (listener != null)
            {
                aReply = reply.reply[ix];

                if (aReply.startsWith("MRCP/1.0"))
                {
                    int start = "MRCP/1.0 ".length();
                    String id = (aReply.substring(start, start + 3)).trim();
                    // value[1] holds the file name; when several lines match, the last one's entry
                    // wins.
                    String[] value = (String[]) MRCPObjImpl.fileToContentIDMap.get(id);
                    if (value != null)
                    {
                        if (value[0] != null)
                        {
                            Integer.parseInt(value[0]);
                        }
                        if (value[1] != null)
                        {
                            fileName = value[1];
                        }
                    }
                }
                else if (aReply.startsWith("RECOGNITION-COMPLETE"))
                {
                    int start = "RECOGNITION-COMPLETE ".length();
                    String id = (aReply.substring(start, start + 3)).trim();
                    // Completion lines take their file name from the "AUDIO_FILE" entry rather
                    // than by id.
                    String[] value = (String[]) MRCPObjImpl.fileToContentIDMap
                            .get("AUDIO_FILE");
                    if (value != null)
                    {
                        if (value[0] != null)
                        {
                            Integer.parseInt(value[0]);
                        }
                        if (value[1] != null)
                        {
                            fileName = value[1];
                        }
                    }
                }
            }

            if (res.compareTo("") == 0)
            {
                res = reply.reply[ix];
            }
            else
            {
                // For lines "A" and "B" plus body "C", res becomes "A$$$$B$$$$C".
                res = res + delimiter + reply.reply[ix];
            }
        }

        try
        {
            if (reply.content != null)
            {
                // The body is decoded with the reply's charset, or UTF-8 when none is set; an
                // unsupported charset lands in the catch below and the body is left out of res.
                String content = new String(reply.content, reply.contentCharset == null ? "UTF-8"
                        : reply.contentCharset);

                if (res.compareTo("") == 0)
                {
                    res = content;
                }
                else
                {
                    res = res + delimiter + content;
                }
            }
        }
        catch (IOException e)
        {
        }

        // Without a matched file name the result is tagged "None".
        listener.fireResults(MRCPObjImpl.Request_Type, (fileName == null ? "None" : fileName), res);

        super.printReply(reply);
    }

    public void printReply(MrcpReply reply, String packageURI)
    {
        System.out.println(">> printReply with packageURI");

        // The ordinary reply is fired first, so the listener sees the joined text before the
        // package URI.
        printReply(reply);

        String aReply = new String();
        String fileName = null;
        String id;

        // This rescan uses only MRCP/1.0 lines and keeps the last mapped file name.
        for (int ix = 0; ix < reply.reply.length; ix++)
        {
            aReply = reply.reply[ix];
            if (aReply.startsWith("MRCP/1.0"))
            {
                int start = "MRCP/1.0 ".length();
                id = aReply.substring(start, start + 3);
                System.out.println("Id is " + id);
                id = id.trim();
                String[] value = (String[]) MRCPObjImpl.fileToContentIDMap.get(id);
                if (value != null && value[1] != null)
                {
                    fileName = value[1];
                }
                System.out.println("File is " + fileName);
            }
        }

        // The flag is cleared before firing, so a doneReading(true) made by the listener during
        // fireResults is not overwritten.
        readingFlag = false;

        if (listener != null)
        {
            listener.fireResults(4, (fileName == null ? "None" : fileName),
                    packageURI);
        }

        System.out.println("Begining to wait for client to say it's done..");
        // Wait up to 180 seconds for the client to call doneReading
        int iteration = 0;
        int maxIteration = 180;
        int sleepTimeInMS = 1000;
        // The flag is volatile, so a doneReading call on another thread is seen here; an
        // interrupted sleep is ignored and still counts as one iteration.
        while (!readingFlag && iteration < maxIteration)
        {
            System.out.println("Waiting for " + iteration);
            
            try
            {
                Thread.sleep(sleepTimeInMS);
            }
            catch (Exception e)
            {
            }
            iteration++;
        }
        System.out.println("<< printReply with packageURI");
        
    }

    /**
     * @param msgId message text with {0}..{2} placeholders
     * @param locName
     * @param text
     * @param params values for the placeholders
     */
    public void notifyError(String msgId, String locName, String text, String[] params)
    {
        // Each placeholder is replaced at its first occurrence only, in the order {0}, {1}, {2},
        // and the message is built from msgId and params alone. For "Bad {0} in {1}" with params
        // {"x","y"} the result is "Bad x in y".
        String text2 = msgId;

        // params needs an entry for each placeholder present, or indexing throws.
        if (text2.indexOf("{0}") != -1)
        {
            String sub = text2.substring(0, text2.indexOf("{0}"));
            sub = sub + params[0];
            sub = sub + text2.substring(text2.indexOf("{0}") + "{0}".length());
            text2 = sub;
        }

        // This runs after {0} is filled, so a {1} inside params[0] is replaced here too.
        if (text2.indexOf("{1}") != -1)
        {
            String sub = text2.substring(0, text2.indexOf("{1}"));
            sub = sub + params[1];
            sub = sub + text2.substring(text2.indexOf("{1}") + "{1}".length());
            text2 = sub;
        }

        if (text2.indexOf("{2}") != -1)
        {
            String sub = text2.substring(0, text2.indexOf("{2}"));
            sub = sub + params[2];
            sub = sub + text2.substring(text2.indexOf("{2}") + "{2}".length());
            text2 = sub;
        }

        listener.fireResults(MRCPObjImpl.Request_Type, "None", text2);
    }

    /**
     * Replace oldString with newString using StringTokenizer; whitespace between tokens is dropped.
     * 
     * @param source
     * @param oldString
     * @param newString
     * @return String
     */
    public String replace(String source, String oldString, String newString)
    {
        // Tokens are split on whitespace and compared exactly, so replace("a b a", "a", "x")
        // returns "xbx".
        String tmpString = "";
        StringTokenizer tokenizer = new StringTokenizer(source);

        while (tokenizer.hasMoreTokens())
        {
            String s = tokenizer.nextToken();
            if (s.equals(oldString))
                tmpString += newString;
            else
                tmpString += s;
        }
        return tmpString;
    }

    
    public boolean stopTest()
    {
        try
        {
            // A VtEx from disconnect is printed and the method still returns false; it never
            // returns true.
            getConnection().disconnect();
        }
        catch (VtEx e)
        {
            e.printStackTrace();
        }

        return false;
    }
   
}
