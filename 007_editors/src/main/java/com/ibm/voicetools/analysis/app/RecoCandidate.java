package com.ibm.voicetools.analysis.app;

import java.util.List;

/**
 * A candidate result of a recognition: the phrase, its annotation (semantic interpretation), its
 * score, the grammar that matched and its words (RecoCandidateWord).
 */
public class RecoCandidate {
	public String phrase;
	public String annotation;
	public int score;
	public String grammar;
	public List words;
}
