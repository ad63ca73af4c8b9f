/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation;

/** A validator could not run. */
public class ValidationException extends Exception {
	public ValidationException(String message) {
		super(message);
	}

	/** A validator's failure: the message that tells of it and its cause. */
	public ValidationException(IMessage message, Throwable cause) {
		super(message.getText(java.util.Locale.getDefault()), cause);
	}
}
