package com.ibm.voicetools.analysis.app;

/**
 * A word of a recognition candidate with its score and where it begins and ends in the utterance
 * (milliseconds).
 */
public class RecoCandidateWord {
	public String word;
	public int score;
	public long begin;
	public long end;
}
