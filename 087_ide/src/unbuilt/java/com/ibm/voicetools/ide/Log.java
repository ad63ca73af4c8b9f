package com.ibm.voicetools.ide;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;

/**
 * Common class to log errors and debugging statements.
 */
public class Log {

    /**
     * The pattern ends in a space, so every timestamp carries a trailing blank, e.g. "14:03:07.125
     * ".
     */
    private static java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("HH:mm:ss.SSS ");
    /**
     * Common method to write message to stdout.
     */
    public static void dbg(Object s) {
        // The timestamp's trailing space plus the literal " dbg: " gives two blanks, e.g.
        // "14:03:07.125  dbg: hello".
        System.out.println(now() + " dbg: " + s);
    }

    /**
     * Common method to write message to stderr.
     */
    public static void err(Object s) {
        System.err.println(now() + " err: " + s);
    }

    /**
     * Current time - HH:mm:ss.SSS.
     * @return The date in String
     */
    public static String now() {
        synchronized (formatter) {
            return formatter.format(new java.util.Date());
        }
    }

    /**
     * Dumps all the properties using the Log mechanism.
     */
    public static void printAllProperties() {
        // propertyNames() also lists keys that come only from default properties. The cast below
        // assumes every key is a String.
        java.util.Enumeration e = System.getProperties().propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            dbg("key = " + key + " value = " + System.getProperty(key));
        }
    }

    /*
     * Returns the name of the class, stripping everything up to and including "com.ibm.voicetools."
     */
    public static String className(Object c) {
        // A null caller prints as an empty name in display() and log().
        if (c == null)
            return "";

        String res;
        // A Class argument is named by itself, not as java.lang.Class.
        if (c instanceof Class)
            res = ((Class) c).getName();
        else
            res = c.getClass().getName();
        // The prefix is found anywhere in the name, e.g. "com.ibm.voicetools.ide.VoiceToolkit"
        // becomes "ide.VoiceToolkit". Names without it are returned whole.
        int idx = res.indexOf("com.ibm.voicetools.");
        if (idx != -1)
            res = res.substring(idx + "com.ibm.voicetools.".length());
        return res;
    }

    public static void display(Object who, Object message) {
        System.out.println(now() + " " + className(who) + " " + message);
    }

    public static void display(Object who, Exception e) {
        System.out.println(now() + " " + className(who));
        e.printStackTrace();
    }
    
    /**
     * This one just outputs the message and a newline to the log
     */
    public static void log(Object who, Object message){
     try
    {
        String dir = VoiceToolkit.getToolkitDir();
        // Nothing is inserted between the toolkit directory and "\logs", and the separators are
        // hard-coded backslashes.
        final String filePath = dir + "\\logs\\vtl.log";
        final String logsDir = dir + "\\logs";
        String logStatement = now() + " " + className(who) + " " + message;
        
     // Does the /logs directory exist yet? If not then create it.
     File fDir = new File(logsDir);
     // mkdir() creates only the last level. If it fails, opening the file throws and the catch
     // below reports it.
     if(!fDir.exists())
        fDir.mkdir();

        File f = new File(filePath);
        // Both branches write the same text. An existing file is appended to; otherwise it is
        // created.
        if(f.exists())
        {
            // Open and append the stored file
            BufferedWriter out = new BufferedWriter(new FileWriter(filePath, true));
           
            try {
                out.write(logStatement);
                out.newLine();
                out.flush();
            } finally {
                out.close();
            }
        }
        else
        {
            // Open a new file
            PrintStream p = new PrintStream(new BufferedOutputStream(new FileOutputStream(filePath)));

            p.println(logStatement);
            p.flush();
            p.close();
        }
    }
    catch(Exception e)
    {   
        // Failures are reported on stderr only and the message is dropped. Callers never see an
        // exception.
        Log.err("Log Error: Could not write message to vtl.log file.");
    }
    }

    /**
     * This one saves exceptions to a log file for later inspection
     */
    public static void log(Object who, Exception e)
    {
    try
    {
        String dir = VoiceToolkit.getToolkitDir();
        final String filePath = dir + "\\logs\\vtl.log";
        final String logsDir = dir + "\\logs";
        String errorHeader;
        // Only toString() is stored, with no stack trace.
        String errorMsg = e.toString();
    
        // A String caller is written as given. Passing it through className() would print
        // "java.lang.String".
        if(who instanceof String)
            errorHeader = now() + " " + (String) who;
        else
            errorHeader = now() + " " + className(who);
        
        // Does the /logs directory exist yet? If not then create it.
        File fDir = new File(logsDir);
        if(!fDir.exists())
            fDir.mkdir();
    
        File f = new File(filePath);
        if(f.exists())
        {
            // Open and append the stored file
            BufferedWriter out = new BufferedWriter(new FileWriter(filePath, true));
           
            try {
                out.write(errorHeader);
                out.newLine();
                out.write(errorMsg);
                out.newLine();
                out.flush();
            } finally {
                out.close();
            }
        }
        else
        {
            // Open a new file
            PrintStream p = new PrintStream(new BufferedOutputStream(new FileOutputStream(filePath)));

            p.println(errorHeader);
            p.println(errorMsg);
            p.flush();
            p.close();
        }
    }
    catch(Exception ex)
    {   
        Log.err("Log Error: Could not write exception to vtl.log file.");   
    }
    }
}
