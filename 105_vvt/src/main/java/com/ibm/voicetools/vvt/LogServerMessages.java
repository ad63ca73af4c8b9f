package com.ibm.voicetools.vvt;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The test server's log: one line a message on standard output, with the time and the class that
 * wrote it.
 */
public class LogServerMessages {

	public static void log(Object source, String message) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); //$NON-NLS-1$
		System.out.println(time + " " + source.getClass().getName() + ": " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
