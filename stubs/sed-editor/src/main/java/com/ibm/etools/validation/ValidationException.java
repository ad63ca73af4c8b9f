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
}
