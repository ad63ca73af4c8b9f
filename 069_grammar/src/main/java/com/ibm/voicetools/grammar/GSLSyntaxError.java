package com.ibm.voicetools.grammar;

/**
 * Thrown when a GSL grammar cannot be parsed for conversion to JSGF.
 */
public class GSLSyntaxError extends Exception {

	public GSLSyntaxError(String message) {
		super(message);
	}
}
