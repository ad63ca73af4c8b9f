/* Stand-in for the local grammar compiler API (com.ibm.speech.grammar): its native compiler (ibmgram) cannot be had. */
package com.ibm.speech.grammar;

/** A grammar document could not be read; lineNumber is the line at fault, -1 when none. */
public class GrammarDocumentServiceException extends Exception {
	public int lineNumber = -1;

	public GrammarDocumentServiceException(String message) {
		super(message);
	}
}
