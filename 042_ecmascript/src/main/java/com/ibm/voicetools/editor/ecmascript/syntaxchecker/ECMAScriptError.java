package com.ibm.voicetools.editor.ecmascript.syntaxchecker;

/**
 * An error the syntax checker found: its message, its kind ("_javascript_error",
 * "_evaluator_error", "_ecmascript_error") and where it stands.
 */
public class ECMAScriptError {
	public String message;
	public String type;
	public int lineNumber;
	public int columnNumber;

	public ECMAScriptError(String message, String type, int lineNumber, int columnNumber) {
		this.message = message;
		this.type = type;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}

	public String getMessage() {
		return message;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public String toString() {
		return "line " + lineNumber + ", column " + columnNumber + ": " + message; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
