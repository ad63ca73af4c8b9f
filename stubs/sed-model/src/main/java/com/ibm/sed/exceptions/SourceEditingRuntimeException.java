/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.exceptions;

/** Unchecked wrapper of a failure inside the structured editor. */
public class SourceEditingRuntimeException extends RuntimeException {
	private Throwable originalException;

	public SourceEditingRuntimeException() {
		super();
	}

	public SourceEditingRuntimeException(String message) {
		super(message);
	}

	public SourceEditingRuntimeException(Throwable originalException) {
		this(originalException, originalException == null ? null : originalException.getMessage());
	}

	public SourceEditingRuntimeException(Throwable originalException, String message) {
		super(message, originalException);
		this.originalException = originalException;
	}

	public Throwable getOriginalException() {
		return originalException;
	}
}
