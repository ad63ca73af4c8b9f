/* Stand-in for the local grammar compiler API (com.ibm.speech.grammar): its native compiler (ibmgram) cannot be had. */
package com.ibm.speech.grammar;

public class CompilerServiceCreationException extends Exception {
	public CompilerServiceCreationException(String message) {
		super(message);
	}
}
