package com.ibm.voicetools.engines.services;

/**
 * This interface represents the results from a Engine grammar compile. 
 *  
 * @see IResults
 */
public interface ICompileResult extends IResults {

	/**
	 * This method returns an object encapsulating a compiled grammar. 
	 * 
	 * @return an object representing a compiled grammar
	 */
	public ICompiledGrammar getGrammar();

	/**
	 * This method returns the URI of this session. 
	 * 
	 * @return URI representing this session.
	 */
	public String getSessionURI();

}
