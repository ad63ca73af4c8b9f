package com.ibm.voicetools.engines.services;

import java.io.File;

/**
 * This interface represents the result from a recognition. This may consist
 * of simple text results or a raw NLSML document containing additional information.
 *  
 * @see IResults
 */
public interface IRecognitionResult extends IResults {

	/**
	 * Nested classes in an interface are implicitly public and static, so they can be created
	 * without a result instance.
	 */
	public class Interpretation {
		public Instance 	instance;
		public Input 		input;
		/**
		 * -1 marks a confidence that was not set. Instance.confidence has no initializer and
		 * starts at 0 instead.
		 */
		public int 			confidence = -1;
		public String		grammarURI;
		public String		grammarFile;
	}

	public class Instance {
		public String text;
		public int    confidence;
	}
	
	public class Input {
		public String text;
		public String mode;
		public int    confidence = -1;
	}
	
	/**
	 * Completion cause codes are kept as three-digit strings, so compare them with equals against
	 * getCompletionCause, not as numbers. As interface fields they are implicitly public static
	 * final.
	 */
	public static final String SUCCESS = "000";
	public static final String NOMATCH = "001";
	public static final String NOINPUT_TIMEOUT = "002";
	public static final String RECOGNITION_TIMEOUT = "003";
	public static final String GRAM_LOAD_FAILURE = "004";
	public static final String GRAM_COMP_FAILURE = "005";
	public static final String ERROR = "006";
	public static final String SPEECH_TO_EARLY = "007";
	public static final String TOO_MUCH_SPEECH_TIMEOUT = "008";
	public static final String URI_FAILURE = "009";
	public static final String LANGUAGE_UNSUPPORTED = "010";

	/**
	 * This method returns the parsed NLSML response. This will return
	 * a null array if the no results can be returned.
	 * 
	 * @return parsed interpretations from the NLSML response
	 */
	public Interpretation[] getParsedNLSML();
	

	/**
	 * This method returns the NLSML response in a raw form. This will return
	 * null if the no results can be returned.
	 * 
	 * @return raw NLSML response
	 */
	public String getRawNLSML();
	
	
	/**
	 * This method returns the recording captured from this recognition. This
	 * will return null if the audio is unavailable.
	 * 
	 * @return File
	 */
	public File getAudio();

	/**
	 * This method returns the URI of the audio recognized, when the recognizer was
	 * given a URI instead of a file. This will return null otherwise.
	 * 
	 * @return audio URI
	 */
	public String getAudioURI();


	/**
	 * This method returns the completion cause of this recognition. This will
	 * return null if the recognition has not returned or the cause string
	 * was not provided. 
	 * 
	 * @return cause string
	 */
	public String getCompletionCause();


	/**
	 * This method returns the exception generated this recognition. This will
	 * return null if the user initatied a cancellation or no exception was
	 * thrown.
	 * 
	 * @return Throwable
	 */
	public Throwable getException();


	/**
	 * This method retuns a flag indicating whether the recognition had 
	 * results that can be obtained.
	 * 
	 * @return true if result are available
	 */
	public boolean hasResult();


	
}
