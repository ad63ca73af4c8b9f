package com.ibm.voicetools.es;

/**
 * User exception for EsSyntaxChecker
 * A helper to store the syntax errors for evaluating Ecma Script
 */
public class EsSyntaxError extends Exception {

	private String errMsg;
	private int errLine;
	private int errColumn;
	private String severity;
	public String errorType = "";
	
	/**
	 * These are instance fields, so they are read through an error object.
	 */
	public final String EVALUATOR = "evaluator";
	public final String ECMA_ERROR = "ecma error";
	public final String JAVA_SCRIPT = "java script";
	
	public static final String WARNING = "warning";
	public static final String ERROR = "error";
		
	public EsSyntaxError() {
		errMsg = null;
		// A value of -1 means no position is known. Only ECMA errors set the line and column.
		errLine = -1;
		errColumn = -1;
		//default severity to error
		severity = ERROR;
	}
	
	/**
	 * @method addMessage
	 * @param String m
	 * @return void 
	 */
		
	public void addMessage(String m){
		errMsg = m;
	}
	
	/**
	 * @method getMessage
	 * @return String
	 */
	 
  	public String getMessage(){
  		return errMsg;	
  	}
  	
   /**
	 * @method addLine
	 * @param int l
	 * @return void 
	 */
		
	public void addLine(int l){
		errLine = l;
	}
	
  	public int getLine(){
  		return errLine;	
  	}
  	
  	public void addColumn(int c){
		errColumn = c;
	}
	
  	public int getColumn(){
  		return errColumn;	
  	}
  	
  	public boolean isEmpty(){
  		// An error stays empty until a message is added.
  		if (errMsg == null)
  			return true;
  		else
  			return false;
  	}
  	
  	/**
	 * add error severity
	 * @param String severity
	 * @return void 
	 */
		
	public void addSeverity(String severity){
		// Any value other than ERROR or WARNING is ignored and the current severity is kept. A
		// null argument throws NullPointerException.
		if ((severity.equals(ERROR)) || (severity.equals(WARNING))) 
			this.severity = severity;
	}
	
  	public String getSeverity(){
  		return severity;	
  	}
}
