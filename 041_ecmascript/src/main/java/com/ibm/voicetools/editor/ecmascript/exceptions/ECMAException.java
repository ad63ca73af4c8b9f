/*
 * A checked exception that adds no state of its own; each constructor passes its message and cause
 * unchanged to Exception.
 */
package com.ibm.voicetools.editor.ecmascript.exceptions;

public class ECMAException extends Exception {

	public ECMAException() {
		super();
	}

	public ECMAException(String msg) {
		super(msg);
	}

	public ECMAException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ECMAException(Throwable cause) {
		super(cause);
	}

}
