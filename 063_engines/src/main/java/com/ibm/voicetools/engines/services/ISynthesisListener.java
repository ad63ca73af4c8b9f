package com.ibm.voicetools.engines.services;

/**
 * This interface represents a class that is interested in events from the 
 * speech synthesis engine. 
 * 
 * @see ISynthesizer
 */
public interface ISynthesisListener {

	/**
	 * This method is called when the synthesis finishes. It returns an object
	 * representing the results of the synthesis.
	 * 
	 * @param result results from a synthesis
	 */
	public void ttsCompleted(ISynthesisResult result);


}
