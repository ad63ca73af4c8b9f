package com.ibm.voicetools.ide;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public class Log
{
  /**
   * Formats as hours, minutes, seconds and milliseconds with a trailing space, e.g. "14:03:07.042
   * ".
   */
  private static SimpleDateFormat formatter =  new SimpleDateFormat ("HH:mm:ss.SSS ");

  public static void dbg(Object msg){
	  System.out.println(now() +" dbg: " + msg );
  }
  public static void err(Object msg){
	  System.err.println(now() +" err: " + msg );
  }
  public static String now(){
     synchronized (formatter) {
       return formatter.format(new Date());
     }
  }
  public static void printAllProperties()
  {
    Properties p = System.getProperties();
    Enumeration<?> names = p.propertyNames();
    while (names.hasMoreElements())
    {
      String key = (String) names.nextElement();
      
      Log.dbg("key = " + key + " value = " + System.getProperty(key) );
    }
  }

  
  
  static public String className(Object o)
  {
    // A null source gives an empty name, so the message is still printed.
    if (o == null) return "";
    String className;
    
    // A Class argument is named by itself rather than as java.lang.Class.
    if (o instanceof Class)
    {
      className = ((Class<?>)o).getName();
    }
    else
      className = o.getClass().getName();
    
    
    String pkgName = "com.ibm.voicetools.";
    
    // Drops everything up to and including the package prefix, e.g. "com.ibm.voicetools.ide.Log"
    // becomes "ide.Log". Names outside that package stay in full.
    int idx = className.indexOf(pkgName);;
  
    if (idx != -1)
       className=className.substring(idx+pkgName.length());
  
    
    return className;
    
  }

  
  /** console output */
  public static void display(Object o, Object msg){
	System.out.println(now() + " " + className(o) + " " + msg);  
  }

  /** console output with stack trace */
  public static void display(Object o, Exception e){
	System.out.println(now() + " " + className(o));
	// The header goes to standard output but the stack trace goes to standard error.
	e.printStackTrace(); 
  }

  
  public static void log(Object o, Object msg){
    try {
      // get dir path
      String vtpath = VoiceToolkit.getToolkitDir();
      // log file and folder paths
      String logFilePath = vtpath + "logs" + File.separator + "vtl.log";
      String logFolder = vtpath + "logs";
      String logString = now() + " " + className(o) + " " + msg; 

      // Create log file folder
      File logs = new File(logFolder);
      if (! logs.exists()){
        // Creates only the last directory level. If the toolkit directory is missing, the write
        // below fails and lands in the catch.
        logs.mkdir();
      }

      // Open log file
      File logFile = new File(logFilePath);
      if (logFile.exists()){
        // exists, write/append logString
        BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true));
        try {
          bw.write(logString);
          bw.newLine();
          bw.flush();
        } finally {
          bw.close();
        }
      } else {
        // does not exist - create it and write logString
        PrintStream err =
          new PrintStream(new BufferedOutputStream
            (new FileOutputStream(logFile)));
          err.println(logString);
          err.flush();
          err.close();
      }
    } catch (Exception e) {
      // Write failures go to standard error and are swallowed, so logging never throws to the
      // caller.
      err("Log Error: Could not write message to vtl.log file.");
    }
  }
  
  /** Records an exception to the error log. The first parameter may be 
   *  a String identifying the class, or an object belonging to one,
   *  or it may be null. */
  public static void log(Object o, Exception e){
    try {
      // get dir path
      String vtpath = VoiceToolkit.getToolkitDir();
      // log file and folder paths
      String logFilePath = vtpath + "logs" + File.separator + "vtl.log";
      String logFolder = vtpath + "logs";
      String logString = "";
      // A String source is written as given, not as "java.lang.String".
      if (o instanceof String) {
        logString = now() + " " + ((String)o);
      } else {
        logString = now() + " " + className(o);
      }      
      // Only the exception's toString goes to the file, not its stack trace.
      String stackString = e.toString();

      
      // Create log file folder
      File logs = new File(logFolder);
      if (! logs.exists()){
        logs.mkdir();
      }

      // Open log file
      File logFile = new File(logFilePath);
      if (logFile.exists()){
        // exists, write/append logString
        BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true));
        try {
          bw.write(logString);
          bw.newLine();
          bw.write(stackString);
          bw.newLine();
          bw.flush();
        } finally {
          bw.close();
        }
      } else {
        // does not exist - create it and write logString
        PrintStream err =
          new PrintStream(new BufferedOutputStream
            (new FileOutputStream(logFile)));
          err.println(logString);
          err.println(stackString);
          err.flush();
          err.close();
      }
    } catch (Exception e2) {
      err("Log Error: Could not write exception to vtl.log file.");
    }
  }

}
