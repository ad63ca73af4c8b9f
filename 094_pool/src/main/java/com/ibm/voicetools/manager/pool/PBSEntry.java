package com.ibm.voicetools.manager.pool;

/**
 * One line of a pool file: the word, its pronunciation and the phonology type of that
 * pronunciation.
 */
public class PBSEntry
{
	public String word;
	public String pronunciation;
	public int phonology;

	public PBSEntry(String word, String pronunciation, int phonology)
	{
		this.word = word;
		this.pronunciation = pronunciation;
		this.phonology = phonology;
	}
}
