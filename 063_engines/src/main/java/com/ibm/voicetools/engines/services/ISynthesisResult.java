package com.ibm.voicetools.engines.services;

import java.io.File;

/**
 * This interface represents the result from a speech synthesis.
 *  
 * @see IResults
 */
public interface ISynthesisResult extends IResults {

	/**
	 * The synthesis output as files, alongside the IResults status and reply data.
	 */
	public File getAudio();
	public File getClabData();
	
	
}
