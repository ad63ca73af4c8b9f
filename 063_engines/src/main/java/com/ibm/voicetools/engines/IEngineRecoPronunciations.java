package com.ibm.voicetools.engines;

import java.util.Map;

/**
 * Null inputs return null or do nothing, as noted per method. recoCheckVocabulary returns an array
 * matching its input and marks rejects by prefix, "!" on the pronunciation or "*" on the word, so
 * strip the marker before reuse. The map form returns BSF and is empty, not null, for an empty
 * array.
 */
public interface IEngineRecoPronunciations extends IEngineRecoPhonology {
	// You may wonder why the return values are Strings/Objects instead of a common String
	// or Object. Most engines handle BSF and SPR transcriptions as Strings, but others may transcribe
	// into some form of Object (like a PhoneList) or a special form of a String (like a NoNos String).
	// The engine can then convert the returned Object or String to a String before returning it.
	void recoAddWord(
			String word,
			String[] pronuns)
			throws EngineNotFoundException;
			
	// String s[] is the same as words until word cannot be added. this returned array is
	// filled in and sent back
	// Three states for a word within s:
	// 1. A word does not get added because of invalid or already existing pronunciations:
	//	pronuns returned is prefaced with "!"
	// 	returns: null (baseform does not exist); String array of pronuns if they have been exported
	// 2. A word does not get added because of invalid or already existing pronunciations:
	//	word is prefaced with "*"
	// 	returns: null (baseform does not exist); String array of pronuns if they have been exported
	// 3. A word gets added: string stays same
	// 	returns: null (baseform successfully added); or String array of pronuns successfully exported
	//			
	//	if words is null return null
	String[] recoCheckVocabulary(String words[]) throws EngineNotFoundException;
	
	//	returns: String[] of pronunciations for the given word; may be null
	//	if word is null, returns null
	String[] recoGetPronunciations(String word, boolean generatePronuns); // for single word
	// returned
	//	pronunciation format: BSF
	// 	returns: array of pronuns succesfully exported; may be null
	//	if word is null, return null
	//	if empty array of words, return empty map
	Map recoGetPronunciations(String[] words, boolean generatePronuns);
	
	//	returns: true if word in vocabulary; false if not
	public boolean recoIsWordInVocabulary(String word) throws EngineNotFoundException;
	
	//	the given words are removed from the lexicon
	//	if words is null nothing happens
	void recoRemoveWords(String words[]) throws EngineNotFoundException;
}
