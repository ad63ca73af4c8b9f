/*
 * Finds several JavaScript syntax errors in one text by checking it again and again. Each pass
 * rebuilds the source from the lines still kept, asks the ES plugin for the first error, maps that
 * error's line back to the original text, and drops that line before the next pass. evaluateString
 * drives the loop, constructString and getOriginalLineNumber share the boolean array of kept
 * lines, and getFirstError wraps the plugin call. The loop stops when a pass finds no error, the
 * remaining source is blank, a line is reported twice, the reported line falls outside the text,
 * or a second evaluator error appears.
 */
package com.ibm.voicetools.editor.ecmascript.syntaxchecker;

import com.ibm.voicetools.es.EsPlugin;
import com.ibm.voicetools.es.EsSyntaxError;

import java.util.ArrayList;
import java.util.List;

public class SimpleJavaScriptSyntaxChecker {
	
	/** Empty error array. */
	public static final ECMAScriptError[] EMPTY_ERROR_ARRAY = {};

	/** Test code. */
	public final static String TEST_CODE = 
		"alert (\"Hello world\"); \n" +
		" jeje(); \n" + //bad statement 
		" var a = 0; \n" +
		" var b = 3 \n" + //missing semicolon statement (simple case)
		" jiji(); \n" + //bad statement
		"  ";

	/**
	 * Main
	 */
	public static void main(String args[]) {
		// Runs the checker on TEST_CODE and prints the count header only when at least one error
		// exists.
		ECMAScriptError errors[] = SimpleJavaScriptSyntaxChecker.evaluateString(TEST_CODE);
		if (errors.length > 0) {
			System.out.println(errors.length + " ERRORS FOUND:");
		}
		for (int i=0;i<errors.length;i++) {
			System.out.println(errors[i].toString());
		}
		
	}

	/**
	 * @param lines
	 * @param conservedIdxs 
	 */
	protected static String constructString(String lines[], boolean conservedIdxs[]) {
		String str = "";
		// Only the first min(lines, flags) entries are used, and every kept line, the last
		// included, ends with a newline; for example, lines [a,b,c] with flags [T,F,T] give
		// "a\nc\n".
		int min = lines.length;
		if (min > conservedIdxs.length) {
			min = conservedIdxs.length;
		}
		for (int i=0;i<min;i++) {
			if (conservedIdxs[i] == true) {
				str += lines[i];
				str += "\n";
			}
		}
		return str;
	}


	/**
	 * @param js
	 */
	public static ECMAScriptError getFirstError(String js) {

		ECMAScriptError error = null;
		// This is set only after checkEsSyntax returns normally, so the finally block exits the
		// context only in that case.
		boolean contextEntered = false;
		if (EsPlugin.esExist()) {
			try {
				EsPlugin.checkEsSyntax(js);
				contextEntered = true;
			} catch(EsSyntaxError ese){
				// Each known error type gets a message prefix and a type tag, and evaluateString
				// relies on the _evaluator_error tag; an unrecognized type leaves error null,
				// which the caller treats as no error.
				if (ese.errorType.equals("java script")) 
					error	= new ECMAScriptError("J - " + ese.getMessage(), "_javascript_error", ese.getLine(), ese.getColumn());
				else if (ese.errorType.equals("evaluator")) 
					error	= new ECMAScriptError ( "EV - " + ese.getMessage(), "_evaluator_error", ese.getLine(), ese.getColumn());
				else if (ese.errorType.equals("ecma error")) 
					error = new ECMAScriptError( "EC - " + ese.getMessage(), "_ecmascript_error", ese.getLine(), ese.getColumn());
			} catch (Exception e) {
				// Any other failure is printed and also yields null.
				e.printStackTrace();
			}finally{
				if (contextEntered){
					try{
						EsPlugin.esExitContext();
					}catch (Exception ex){
						//nothing
					}
				}

			}
		}
		else {
			error = new ECMAScriptError( "EC - Rhino is not installed", "_ecmascript_error", 1, 1);
		
		}
		
		return error;
	}


	/**
	 * @param lineNumber
	 * @param conservedIdxs
	 */
	protected static int getOriginalLineNumber(int lineNumber, boolean[] conservedIdxs) {
		
		int result = lineNumber;
		int count = 0;
		for (int i=0;i<conservedIdxs.length;i++) {
			if (conservedIdxs[i] == true) {
				count++;
			}
			if (count == lineNumber) {
				result = i+1;
				break;
			}
		}

		return(result);

	}


	/**
	 * @param str
	 */
	public static ECMAScriptError[] evaluateString(String str) {
		List/*<ECMAScriptError>*/ errors = evaluateString(str, null);
		if (errors.size() > 0) {
			ECMAScriptError off[] = new ECMAScriptError[errors.size()];
			errors.toArray(off);
			return off;
		} else {
			return EMPTY_ERROR_ARRAY;
		}
		
	}



	/**
	 * @param str
	 * @param passederrors (optional)
	 * @return(errors)
	 */
	public static java.util.List/*<ECMAScriptError>*/ evaluateString(String str, List /*<ECMAScriptError>*/ passederrors) {

		// When the caller passes a list, errors are appended to it, so the same list is both
		// changed and returned.
		List/*<ECMAScriptError>*/ errors = passederrors;
		if (errors == null) {		
			errors = new ArrayList();
		}

		boolean done = false;
		String strings[] = null;
		// String.split drops trailing empty strings, so input made only of newlines yields an
		// empty array.
		strings = str.split("\n"); /* split string */



		if (strings.length <= 0) {
			return errors;  // nothing to do
		}

		boolean conservedIdxs[] = new boolean[strings.length]; /* idxs of the array */

		for (int i=0;i<conservedIdxs.length;i++)
			conservedIdxs[i] = true;

		ECMAScriptError firstError = null;

		boolean gotEvaluatorError = false;
		while (done == false) {
			String js = constructString(strings, conservedIdxs);
			// When every line has been dropped or only whitespace remains, there is nothing left
			// to check.
			if (js.trim().equals(""))
				break;
			firstError = getFirstError(js);
			if (firstError == null) {
				done = true;
			}
			else if (firstError.type.equals("_evaluator_error")) { // we got an evaluator error
				// An evaluator error removes no line, so the next pass sees the same source, and a
				// second such error ends the loop.
				if (gotEvaluatorError) {
					return errors;  // don't repeat
				}
				else {     // first evaluator error
					gotEvaluatorError = true;
					// Unlike other errors, the mapped line of an evaluator error is shifted down
					// by one.
					int lineNumber = getOriginalLineNumber(firstError.getLineNumber(), conservedIdxs)-1;
					firstError.setLineNumber(lineNumber);
					errors.add(errors.size(), firstError);
				}
			}
			else {

				/* get the line number */
				int lineNumber = firstError.getLineNumber();

				int orlineNumber = getOriginalLineNumber(lineNumber, conservedIdxs);

				firstError.setLineNumber(orlineNumber);

				// A mapped line outside 1..length cannot be dropped, so the error is recorded and
				// the loop ends.
				if ((firstError.getLineNumber() > 0) && (firstError.getLineNumber() <= conservedIdxs.length)) {			
					// A line that was already dropped cannot be removed again; without this return
					// the same source would be checked forever.
					if (conservedIdxs[firstError.getLineNumber() - 1] == false) {
						return errors;
					} else 
						conservedIdxs[firstError.getLineNumber() - 1] = false; /* do not include the error in the next string */		
				} else {
					done = true;
				}
				errors.add(errors.size(), firstError);		    
			}
		}
		return(errors);
	}
}
