package com.ibm.voicetools.analysis.app;

/**
 * A line of a recognition log: its source and line number there, the engine and thread that wrote it
 * and its logging tag (null when it has none).
 */
public class LogLine {
	public LogSource source;
	public int sourceLine;
	public String engineid;
	public String tid;
	public String tag;
}
