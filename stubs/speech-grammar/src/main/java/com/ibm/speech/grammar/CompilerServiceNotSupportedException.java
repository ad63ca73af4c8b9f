/* Stand-in for the local grammar compiler API (com.ibm.speech.grammar): its native compiler (ibmgram) cannot be had. */
package com.ibm.speech.grammar;

public class CompilerServiceNotSupportedException extends Exception {
	public CompilerServiceNotSupportedException(String message) {
		super(message);
	}
}
