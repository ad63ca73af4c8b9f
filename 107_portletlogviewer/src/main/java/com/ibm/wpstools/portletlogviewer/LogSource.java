package com.ibm.wpstools.portletlogviewer;

/**
 * Where the logs of a viewer come from.
 */
public class LogSource {

	/** Logs of a remote server, read over FTP. */
	public static final int SOURCE_FTP = 1;
}
