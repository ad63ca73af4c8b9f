/*
 * Starts the program by setting the log factory system property, creating a logger, and passing
 * the command-line arguments to a command parser built with that logger and instance name.
 */
package com.ibm.voice.server.pt;

import com.ibm.voice.server.common.log.LogFactory;

/**
 * This is the main entry class for voiceTest
 */
public class voiceTest
{

	public static void main(String[] av)
	{
		System.setProperty("com.ibm.voice.server.common.log-factory", "com.ibm.voice.server.common.log.LogFactory");
		ILogger log = LogFactory.createLogger("ng", "voiceTest", "pt");
		String instanceName = "voiceTest";
		CommandParser cmdParser = new CommandParser(log, instanceName);
		// The integer returned by run becomes the process exit status.
		System.exit(cmdParser.run(av));
	}
}
