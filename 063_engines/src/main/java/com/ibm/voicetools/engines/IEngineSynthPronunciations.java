package com.ibm.voicetools.engines;

/**
 * synthGetSPRPhoneme returns engine-specific notation, so compare its output only with output from
 * the same engine.
 */
public interface IEngineSynthPronunciations extends IEngineSynthPhonology {
	/**
	 * This method is used to synthesize a word and return the phoneme for the word.
	 *
	 * @param text String Word to be synthesized.
	 * @return String Each engine will have its own phonetic representation for the output phoneme.
	 */
	public String synthGetSPRPhoneme(String text) throws EngineNotFoundException;
	/**
	 * This method is used to synthesize a word or sentence.
	 *
	 * @param text String Word to be synthesized.
	 */
	public void synthSaySPR(String text) throws EngineNotFoundException;
}
