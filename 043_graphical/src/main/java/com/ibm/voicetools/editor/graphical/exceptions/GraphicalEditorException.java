/*
 * Checked exception whose four constructors forward an optional message and cause unchanged to
 * Exception, adding no fields or behavior.
 */
package com.ibm.voicetools.editor.graphical.exceptions;

public class GraphicalEditorException extends Exception {

	public GraphicalEditorException() {
		super();
	}

	public GraphicalEditorException(String message) {
		super(message);
	}

	public GraphicalEditorException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public GraphicalEditorException(Throwable throwable) {
		super(throwable);
	}

}
