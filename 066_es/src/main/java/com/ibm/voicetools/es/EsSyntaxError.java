package com.ibm.voicetools.es;

/**
 * <p><b>ECMAScript</b> syntax error.</p>
 *
 * Provides details regarding errors detected during a pseudo-compile of the specified content
 * 
 */
public class EsSyntaxError extends Exception {

	// Message for the compile error.
	private String errMsg = null;

	// Line number where the compile error occured.
	private int errLine = -1;

	// Column number where the compile error occured.
	private int errColumn = -1;

	// Severity of problem encountered during the compile.
	private String severity = null;

	/** Type of EsSyntaxError that occurs. */
	public String errorType = "";

	/** indicates that the EvaluatorException is thrown during compile */
	public final String EVALUATOR = "evaluator";
	
	/** Indicates that the EcmaError is thrown during compile */
	public final String ECMA_ERROR = "ecma error";
	
	/** Indicates that the JavaScriptException is thrown during compile */
	public final String JAVA_SCRIPT = "java script";
	
	/**
	 *  The WARNING level for a problem encountered during compile.
	 */
	public final static String WARNING = "warning";
	
	/**
	 *  The ERROR level for a problem encountered during compile.
	 */
	public final static String ERROR = "error";

	/**
	 * Constructs a new ES syntax error.
	 */
	public EsSyntaxError() {
		//Indicate that the problem is an error.
		this.severity = ERROR;
	}

	/**
	 * Adds a message for the compile error.
	 * 
	 * @param m
	 *            the compile errMsg
	 */
	public void addMessage(String m) {
		// Replaces any earlier message, so only one message is ever kept.
		this.errMsg = m;
	}

	/**
	 * Returns the message for the compile error.
	 * 
	 * @return the compile errMsg
	 */
	public String getMessage() {
		// Overrides Throwable.getMessage. It returns null until addMessage is called.
		return errMsg;
	}

	/**
	 * Adds the line number where the compile error occured.
	 * 
	 * @param l
	 *            the compile error's line number
	 */
	public void addLine(int l) {
		// -1 means no line is known.
		this.errLine = l;
	}

	/**
	 * Returns the line number where the compile error occured.
	 * 
	 * @return the compile error's line number
	 */
	public int getLine() {
		return errLine;
	}

	/**
	 * Adds the column number where the compile error occured.
	 * 
	 * @param c
	 *            the compile error's column number
	 */
	public void addColumn(int c) {
		// -1 means no column is known.
		this.errColumn = c;
	}

	/**
	 * Returns the column number where the compile error occured.
	 * 
	 * @return the compile error's column number
	 */
	public int getColumn() {
		return errColumn;
	}

	/**
	 * Returns boolean which tells whether any error messages have been added to
	 * the exception
	 * 
	 * @return the boolean which indicates whether there are any compile errMsgs
	 */
	public boolean isEmpty() {
		// Stays true until addMessage is given a non-null message.
		if (errMsg == null)
			return true;
		else
			return false;
	}

	/**
	 * Adds the severity of the problem encouterned in the compile as a String.
	 * 
	 * @param severity the string that contains the severity
	 */
	public void addSeverity(String severity) {

		// The match is exact and case-sensitive. Any other value is ignored and the current
		// severity (ERROR by default) is kept. A null argument throws NullPointerException.
		if ((severity.equals(ERROR)) || (severity.equals(WARNING))) {
			this.severity = severity;
		}
	}

	/**
	 * Returns the severity as a String.
	 * 
	 * @return the severity string
	 */
	public String getSeverity()
		{return severity;}

} // EsSyntaxError
