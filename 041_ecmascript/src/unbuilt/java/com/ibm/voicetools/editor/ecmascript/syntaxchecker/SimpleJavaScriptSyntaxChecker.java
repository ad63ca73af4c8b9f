/*
 * Finds syntax errors in script text by checking it again and again through EsPlugin, which
 * reports at most one error per check. The text is split into lines. After each error, that line
 * is mapped back to its place in the original text and switched off, and the remaining enabled
 * lines are joined and checked again. This repeats until a check passes or the enabled text is
 * blank. An evaluator error is recorded once and then ends the search. Line numbers in the results
 * are 0-based indexes into the original lines.
 */
package com.ibm.voicetools.editor.ecmascript.syntaxchecker;

import com.ibm.voicetools.es.EsPlugin;
import com.ibm.voicetools.es.EsSyntaxError;

import java.util.ArrayList;
import java.util.List;

public class SimpleJavaScriptSyntaxChecker {

	/**
	 * A shared zero-length result, returned when no errors are found instead of building a new
	 * array.
	 */
	public static final ECMAScriptError[] EMPTY_ERROR_ARRAY = new ECMAScriptError[] {};
	
	public static final String TEST_CODE =
			"alert (\"Hello world\"); \n jeje(); \n var a = 0; \n var b = 3 \n jiji(); \n  ";
	
	public static void main(String[] args) {
		ECMAScriptError[] errors = evaluateString(TEST_CODE);
		if (errors.length > 0) System.out.println(errors.length + " ERRORS FOUND:");
		for (int i = 0; i < errors.length; i++)
		{
			System.out.println(errors[i].toString());
		}

	}
	
	/**
	 * Joins the enabled lines, each followed by "\n". Only as many lines are read as both arrays
	 * cover.
	 */
	protected static String constructString(String[] fullString,
			boolean[] enabledVector) {

		String constructedString = "";
		int length = fullString.length;
		if (length > enabledVector.length) {
			length = enabledVector.length;
		}
		for (int i = 0; i < length; i++) {
			if (enabledVector[i]) {
				constructedString += (fullString[i]+"\n");
			}
		}
		return constructedString;
	}

	
	public static ECMAScriptError getFirstError(String text)
	{
		ECMAScriptError e = null;
		boolean contextEntered = false;
		
		if (EsPlugin.esExist())
		{
			try
			{
				EsPlugin.checkEsSyntax(text);
				contextEntered = true;
			} 
			catch (EsSyntaxError ese)
			{
				// The engine's error type picks the message prefix and the type string. An error
				// type that matches none of the three leaves the result null, which the caller
				// treats as a passing check.
				if (ese.errorType.equals("java script"))
					{
					e = new ECMAScriptError("J - " + ese.getMessage(), "_javascript_error", ese.getLine(), ese.getColumn());
					}					
				else
					if (ese.errorType.equals("evaluator"))
					{
						e = new ECMAScriptError("EV - " + ese.getMessage(), "_evaluator_error", ese.getLine(), ese.getColumn());
					}
					else
					{
						if (ese.errorType.equals("ecma error"))
						{
							e = new ECMAScriptError("EC - " + ese.getMessage(), "_ecmascript_error", ese.getLine(), ese.getColumn());	
						}
					}

			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					// The context is exited only when the check returned normally. Any failure
					// during the exit is ignored.
					if (contextEntered)
					{
						EsPlugin.esExitContext();
					}
				}
				catch (Exception ex2)
				{
				}
			}
		}
		else
		{
			e = new ECMAScriptError("EC - Rhino is not installed", "_ecmascript_error", 1, 1);
		}				
		
		return e;
	}
	
	protected static int getOriginalLineNumber(int lineNumber, boolean[] enabledVector)
	{
		int result = lineNumber;
		int found = 0;
		
		for (int i = 0; i < enabledVector.length; i++)
		{
			if (enabledVector[i])
			{
				found++;
			}
			if (found == lineNumber)
			{
				result = i + 1;
				break;
			}
		}
				
		return result;
	}

	/**
	 * Array form of the list overload. It starts a fresh list and returns EMPTY_ERROR_ARRAY when
	 * nothing is found.
	 */
	public static ECMAScriptError[] evaluateString(
			String theString) {

		List errors = evaluateString(theString, null);
		if (errors.size() <= 0) {
			return EMPTY_ERROR_ARRAY;
		}
		ECMAScriptError[] errorArray = new ECMAScriptError[errors.size()];
		errors.toArray(errorArray);
		return errorArray;
	}

	
	/**
	 * Appends the errors found to the given list, or to a new list when the list is null, and
	 * returns that list.
	 */
	public static List evaluateString(
			String theString, List errors) {

		ECMAScriptError theError = null;
		if (null == errors) {
			errors = new ArrayList();
		}

		String[] fullString = theString.split("\n");
		String constructedString = null;
		boolean finished = false;
		if (fullString.length <= 0)
		{
			return errors;
		}
		boolean[] enabledVector = new boolean[fullString.length];
		/*
		 * enable every line
		 */
		for (int i = 0; i < enabledVector.length; i++) {
			enabledVector[i] = true;
		}
		int originalLineNumber = -1;
		boolean evaluatorAlreadyReported = false;
		do {
			constructedString = constructString(fullString, enabledVector);
			// Stops once every non-blank line has been switched off, since there is nothing left
			// to check.
			if (constructedString.trim().equals("")) {
				return errors;
			}
			theError = getFirstError(constructedString);
			if (null == theError) {
				finished = true;
			} else {
				if (theError.type.equals("_evaluator_error")) {

					if (evaluatorAlreadyReported)
					{
						return errors;
					}
					else
					{
						originalLineNumber = getOriginalLineNumber(theError.getLineNumber(), enabledVector);
						// Turns the 1-based original line into the 0-based index that is stored
						// and used for enabledVector.
						theError.setLineNumber(originalLineNumber-1);
						errors.add(errors.size(), theError);
						evaluatorAlreadyReported = true;
					}
					
				} else {
					
					originalLineNumber = getOriginalLineNumber(theError.getLineNumber(), enabledVector);
					theError.setLineNumber(originalLineNumber-1);
					
					// Out-of-range lines end the loop instead of being disabled.
					if (theError.getLineNumber() >= 0 && theError.getLineNumber() < enabledVector.length)
					{
						// Switching off the failing line lets the next pass go on to look for
						// errors further on.
						enabledVector[theError.getLineNumber()] = false;	
					}
					else
					{
						finished = true;
					}
					
					errors.add(errors.size(), theError);
				}
			}
		} while (!finished);

		return errors;
	}
	
}
