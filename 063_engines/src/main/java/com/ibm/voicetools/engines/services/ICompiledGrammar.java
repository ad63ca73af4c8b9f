package com.ibm.voicetools.engines.services;

import java.io.File;
import java.util.HashMap;

/**
 * Interface representing the results of a grammar compilation.
 * This will include the PKG file, any log messages from the compilation, alphabet, codepage
 * language, and PKG format.  This class is used by the {@link IVocabEditor} and {@link IPhoneticTranscriber}.
 * 
 *  
 * @see ICompileResult
 * @see IVocabEditor
 * @see IPhoneticTranscriber
 */
public interface ICompiledGrammar {
	/**
	 * Returns the grammar source text used to generate this object.
	 * @return <code>String</code> the grammar source used to generate this.
	 */
  public String getGrammarSource();
  
	/**
	 * Returns a <code>HashMap</code> of the words that are in the PKG file and the phonetics they map to.
	 * @return HashMap
	 */
	public HashMap getPKGWords();
	/**
	 * Words that didn't have phonetics in the dictionary, additional words that
	 * require training if they were to be recognized by the models.
	 * @return String[] words that are not known to engine.
	 */
	public String[] getMissingWords();

	/**
	 * Words that can not be handled by the engine.
	 * @return String[] words that may have been removed from the grammar
	 * because they where illegal in some way.
	 */
	public String[] getProblemWords();

	/**
	 * Checks if this grammar has a PKG file attached to 
	 * it. If so, then this object can be used in the vocabulary managers and
	 * phonetic transcriber or converted to other formats using 
	 * the UDT converstion services.
	 * 
	 * @return boolean flag indicating whether this object has a PKG file.
	 */
	public boolean hasPKGWords();
	
	
	/**
	 * Returns words with a requested property
	 * 
	 * @param descriptor type of words to return.
	 * @return list of words
	 */
	public String[] getWords(int descriptor);
	
	
	/**
	 * This method returns an list of phonemes that maps to a specific
	 * word.
	 *
	 * @param word word for which to return phonetics
	 * @return array of phonetic mappings for specific text
	 */
	public String[] getPronunciations(String word);
	
	/**
	 * the output text from a compile, should contain any warning messages
	 * 
	 * @return compiler messages
	 */
	public String getCompilerMessages();
	
    /**
	 * This method maps a word to an integer[][] that maps the
	 * words in it to the lexemes which are derived from the phoentic
	 * transcription  
	 * 
	 * @param word 
	 * @return integer array of numbers from this grammar.
	 */
	public int[][] lexemNum(String word);
	/**
	 * Returns the alphabet used in this recording. 
	 * @return alphabet name
	 */
	public String getAlphabet();
	/**
	 * Returns the code page used in this recording. 
	 * @return code page
	 */
	public int getCodePage();
	/**
	 * Returns the language name used in this recording 
	 * (eg. American English-A, German-A.)
	 * @return language name
	 */
	public String getLanguage();
	
	/**
	 * Returns the entries in the PKG file.
	 * 
	 * @return PKG entries
	 */
	public String[] getPkgEntries();
		
	/**
	 * Engine version used to build the PKG file
	 * 
	 * @return PKG format
	 */
	public String getPkgFormat();
	
	/**
	 * Saves word pronunciation information to the specified file.
	 * 
	 * @param file file to save words and phonetics
	 * @return returns true if file was succesfully saved
	 */
	public boolean savePkgTo (File file);	
	
	/**
	 * releases all resources. Note: you cannot use this object after this 
	 * method is called.
	 * 
	 */
	public void dispose();

}
