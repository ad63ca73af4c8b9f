package com.ibm.voicetools.lexicon.util;

/**
 * A word with one pronunciation: the spelled word, the pronunciation string, the phonology type
 * of that string (0 none, 1 VoiceXML/W3C, 8 sounds-like text, 16 recognizer pool (PPL),
 * 32 synthesizer (ECI)) and a part of speech (0 unknown, 1 futsuu meishi, 2 koyuu meishi,
 * 3 sahen meishi, 4 ming ci).
 */
public class Pronunciation
{
	private String spelledWord;
	private String pronunciationString;
	private int phonologyType;
	private int partOfSpeech;

	public Pronunciation(String spelledWord, String pronunciationString, int phonologyType, int partOfSpeech)
	{
		this.spelledWord = spelledWord;
		this.pronunciationString = pronunciationString;
		this.phonologyType = phonologyType;
		this.partOfSpeech = partOfSpeech;
	}

	public String getSpelledWord()
	{
		return spelledWord;
	}

	public void setSpelledWord(String spelledWord)
	{
		this.spelledWord = spelledWord;
	}

	public String getPronunciationString()
	{
		return pronunciationString;
	}

	public void setPronunciationString(String pronunciationString)
	{
		this.pronunciationString = pronunciationString;
	}

	public int getPhonologyType()
	{
		return phonologyType;
	}

	public void setPhonologyType(int phonologyType)
	{
		this.phonologyType = phonologyType;
	}

	public int getPartOfSpeech()
	{
		return partOfSpeech;
	}
}
