package com.ibm.voicetools.engines.services;

import java.io.File;
import java.util.Properties;

/**
 * This interface encapsulates the functions of a speech recognition engine. 
 *  
 */
public interface IRecognizer extends IService{

	/**
	 * This method is used to add a listener to the Recognizer object. The
	 * addition occurs asynchronously.
	 * @param listener  
	 */
	public void addRecognitionListener(IRecognitionListener listener);
	
	/**
	 * This method is used to test the grammars against the audio recording. 
	 * to the results of the engine.
	 * @param grammars list of grammars to test
	 * @param audioDir directory containing all transcribed audio to compare
	 * @param silence silence threshold allowed
	 */
	public void testGrammars(String[] grammars, File audioDir, int silence);
	/**
	 * This method is used to test the grammars against the audio recording with the
	 * given recognition properties (confidence, sensitivity, timeouts, n-best,
	 * input-waveform-uri, ...).
	 * @param grammars list of grammars to test
	 * @param audioFile audio to recognize, or null when an input-waveform-uri is given
	 * @param recoProperties recognition properties
	 */
	public void testGrammars(String[] grammars, File audioFile, Properties recoProperties);
	
	
	/**
	 * The method is used to convert grammars into PKG files that can be loaded
	 * by the recognition engine. This method
	 * can only compile grammars that are in the form natively supported
	 * by the engine. 
	 *  
	 * Compile errors will result in exceptions being thrown.
	 * 
	 * @param grammarText grammar to compile
	 */
	public void compileGrammar(String grammarText) throws IllegalArgumentException; 
	
	/**
	 * This method compiles a grammarText file and stores the result into a 
	 * the specified class. The method will throw a compiler error
	 * if the file does not contain a valid associated with the type of the
	 * service. 
	 *  
	 * @param grammarText grammar to compile
	 * @param pkgFile file to store compiled data
	 * 
	 * @throws IllegalArgumentException if grammars can be compiled by engine.
	 */
	public void compileGrammar(String grammarText, File pkgFile) throws IllegalArgumentException;

	/**
	 * This method is used to convert grammars into PKG files that can be loaded
	 * by the recognition engine. This method
	 * can only compile grammars that are in the form natively supported
	 * by the engine. 
	 *  
	 * Compile errors will result in exceptions being thrown.
	 * 
	 * @param grammarFile file containing grammar source
	 */
	public void compileGrammar(File grammarFile); 
	
	/**
	 * This method compiles a grammarText file and stores the result into a 
	 * the specified class. The method will throw a compiler error
	 * if the file does not contain a valid associated with the type of the
	 * service. 
	 *  
	 * @param grammarFile file containing the grammar source
	 * @param pkgFile file to store compiled data
	 */
	public void compileGrammar(File grammarFile, File pkgFile);

	
	/**
	 * This method returns the known words from the engine's dictionary and 
	 * vocabulary.
	 * 
	 * @param words words to check with this engine.
	 * @return available words from text
	 */
	public String[] checkVocabulary(String[] words);

	/**
	 * This method is used to determine if words are known to the active user model. 
	 * This will return <code>words</code> with unknown words removed.
	 * 
	 * @param text containing words to check with this engine.
	 * @return available words from text
	 */
	public String[] checkVocabulary(String text);

	/**
	 * This method is used to determine if words are known to the engine. This
	 * will return <code>words</code> with unknown entries removed.
	 * @param file 
	 * 
	 * @return available words from text
	 */
	public String[] checkVocabulary(File file);

	/**
	 * This method returns an list of phonemes that maps to a specific
	 * word. This may vary depending upon the languages/alphabets used by 
	 * the engine. 
	 * 
	 * Actual implementations may treat this differently. IBM ViaVoice implementations
	 * will map simple UPAS mappings.
	 * 
	 * @param text word for which to return phonetics
	 * @param onAll flag indicating if alternate pronunciations are checked for each word
	 * @return array of phonetic mappings for specific text
	 */
	public String[] getPronunciations(String text, boolean onAll );

	
	/**
	 * Returns the recognizer header typed as IRecognizerRequestHeader, so callers get its typed
	 * getters and setters. IService.getRequestHeader returns only the base IRequestHeader. Whether
	 * both return the same object is left to the implementation.
	 */
	public IRecognizerRequestHeader getRecognizerHeader();
	
	}
