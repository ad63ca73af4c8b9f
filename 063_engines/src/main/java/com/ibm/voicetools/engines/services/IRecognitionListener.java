package com.ibm.voicetools.engines.services;

/**
 * This interface represents a class that is interested in events from the 
 * speech recognition engine. 
 * 
 * @see IRecognizer
 */
public interface IRecognitionListener {


	/**
	 * This method is called after grammar compilation. It returns an object
	 * representing the resulting PKG file, any log messages 
	 * associated with a compile as well as phonetic translations in the grammar. 
	 * 
	 * 
	 * @param result results from a compile
	 */
	public void	compileCompleted(ICompileResult result);
	
	/**
	 * This method is called when the recognition finishes. It returns an object
	 * representing the results including any recognized speech.
	 * 
	 * 
	 * @param recResult results from a recognition
	 */
	public void recognitionCompleted(IRecognitionResult recResult);
	
	
}
