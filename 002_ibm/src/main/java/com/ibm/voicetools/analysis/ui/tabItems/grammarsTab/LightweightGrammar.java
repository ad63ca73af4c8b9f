package com.ibm.voicetools.analysis.ui.tabItems.grammarsTab;

/**
 * A Class that maintains the session and grammar details.
 */
public class LightweightGrammar {

	// Instance Variables
	private String detail = null;
	/**
	 * A null session marks a grammar listed for the whole file rather than for one session.
	 */
	private String session = null;

	/**
	 * Construct and setup our instance variables
	 * @param dString - the details of the grammar
	 * @param sString - the session string
	 */
	public LightweightGrammar(String dString, String sString) {
		detail = dString;
		session = sString;
	}

	/**
	 * Get the details 
	 * @return String value of details
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * Get the session
	 * @return String value of session
	 */
	public String getSession() {
		return session;
	}

}
