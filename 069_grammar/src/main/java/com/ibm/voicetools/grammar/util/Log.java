/*
 * Writes debug text to standard output, formats the current wall-clock time, and uses dbg to dump
 * a fixed set of JVM path and user directory system properties.
 */
package com.ibm.voicetools.grammar.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log
{
	private static SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss.SSS ");
	public static void dbg(Object o) {System.out.println(o);}
		
	/**
	 * Returns the time of day as hours, minutes, seconds and milliseconds with a trailing space,
	 * so it can be put directly in front of a message.
	 */
	public static String now()
	{
		return f.format(new Date());
	}

    public static void printProperties()
    {
        dbg("System.getProperty(\"java.home\") = "+System.getProperty("java.home"));
        dbg("System.getProperty(\"java.class.path\") = "+System.getProperty("java.class.path"));
        dbg("System.getProperty(\"java.library.path\") = "+System.getProperty("java.library.path"));
        dbg("System.getProperty(\"java.ext.dirs\") = "+System.getProperty("java.ext.dirs"));
        dbg("System.getProperty(\"user.home\") = "+System.getProperty("user.home"));
        dbg("System.getProperty(\"user.dir\") = "+System.getProperty("user.dir"));
    }
}
