package com.ibm.voicetools.lexicon.util;

/**
 * Takes pronunciations composed or written elsewhere, such as an editor that shows the file the
 * pronunciation goes to.
 */
public interface PronunciationListener
{
	/**
	 * @param pron the pronunciation to apply
	 * @param mode how a duplicate entry is handled (the writers' duplicate-action codes, 0 prompts)
	 * @return true if the pronunciation was applied
	 */
	public boolean applyLexicon(Pronunciation pron, int mode);
}
