/* Stand-in for the local grammar compiler API (com.ibm.speech.grammar): its native compiler (ibmgram) cannot be had. */
package com.ibm.speech.grammar;

public class CompilerServiceException extends Exception {
	public CompilerServiceException(String message) {
		super(message);
	}
}
