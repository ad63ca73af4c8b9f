package com.ibm.voicetools.engines;

/**
 * Lets callers validate a pronunciation string before adding it as a word.
 */
public interface IEngineRecoPhonology extends IEngineReco {
	/**
	 * Determine if a pronunciation is valid
	 *
	 * @return true if pronunciation is valid, flase otherwise
	 */
	boolean recoIsValidPronunciation(String pronun);
}
