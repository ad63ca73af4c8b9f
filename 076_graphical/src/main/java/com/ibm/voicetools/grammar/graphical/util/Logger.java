/*
 * Prints an error message and the given object's string form to standard output.
 */
package com.ibm.voicetools.grammar.graphical.util;

public class Logger
{
	public static void log(Object clazz, String errMsg )
	{
		System.out.println("Error: " + errMsg + " in class: " + clazz);
	}
}
