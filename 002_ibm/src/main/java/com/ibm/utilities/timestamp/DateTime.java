package com.ibm.utilities.timestamp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Shared date-time format for timestamps.
 * 
 */
public class DateTime 
{
	public final static DateFormat dateFormat;
	
	static {
		// Two-digit year, 24-hour clock, and milliseconds after a colon.
		String pattern = "MM/dd/yy HH:mm:ss:SSS";
		
		dateFormat = new SimpleDateFormat(pattern);
	}
	//end of static
}
