package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.lexicon.util.Pronunciation;

/**
 * A lexicon entry: a spelled word with an optional pronunciation, its phonology type and part
 * of speech. The spelled word is never null: an entry made without one has the empty word.
 */
public class Lexicon extends Pronunciation
{
	public Lexicon()
	{
		this("");
	}

	public Lexicon(String word)
	{
		this(word, null, 0);
	}

	public Lexicon(String word, String pronunciation, int phonologyType)
	{
		this(word, pronunciation, phonologyType, 0);
	}

	public Lexicon(String word, String pronunciation, int phonologyType, int partOfSpeech)
	{
		super(word == null ? "" : word, pronunciation, phonologyType, partOfSpeech);
	}
}
