package com.ibm.voicetools.analysis.app;

/**
 * Where a recognition log comes from: the host's name, the location shown to the user and the
 * engine's confidence threshold (-999 when the log names none).
 */
public class LogSource {
	public double threshold = -999;
	public String displayLocation;
	public String name;
}
