package com.ibm.voicetools.analysis.app;

import java.util.List;

/**
 * One recognition of a recognition log: its candidates (RecoCandidate, best first), the log lines
 * it was read from (LogLine), when it started (milliseconds since the epoch) and how long it took
 * (milliseconds).
 */
public class RecoEvent {
	public List candidates;
	public List lines;
	public long time;
	public long duration;
}
