package com.ibm.voicetools.engines;

/**
 * addSPRDelimiters and removeSPRDelimiters are inverses; hasSPRDelimiters accepts ':'-joined
 * tagged words, as shown.
 */
public interface IEngineSynthPhonology extends IEngineSynth {
	/**
	 * The String argument is the format of <k>aet</d>, and the engine should remove the
	 * <k> and </d>.
	 */
	String removeSPRDelimiters(String words);
	/**
	 * The String argument is the format of aet, and the engine should add the <k> 
	 * and </d> for tagged transcriptions.
	 */
	String addSPRDelimiters(String words);
	/**
	 * The String argument is the format of 
	 * <k>February</d> :<k>twelve</d> :<k>two</d> :<k>zero</d> :<k>one</d> :<k>one</d>,
	 * and the engine should verify the format and return true if correct.
	 */
	boolean hasSPRDelimiters(String words);
}
