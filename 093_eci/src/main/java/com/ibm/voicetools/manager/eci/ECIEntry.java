package com.ibm.voicetools.manager.eci;

/**
 * One line of an exception dictionary: the word, its part of speech (Asian locales) and its
 * pronunciation.
 */
public class ECIEntry
{
	public String word;
	public String pronunciation;
	public String pos;

	public ECIEntry(String word, String pronunciation, String pos)
	{
		this.word = word;
		this.pronunciation = pronunciation;
		this.pos = pos;
	}
}
