/*
 * Evaluates script text from a Reader with the Rhino engine and turns the outcome into either a
 * result string or a thrown EsSyntaxError. check builds a fresh Context with no access to Java
 * classes, enters it on the current thread, creates the standard objects and a child scope, then
 * evaluates. The context and scopes live in static fields, so each call replaces the previous
 * ones. check never leaves the context it entered, so exit must be called afterwards on the same
 * thread.
 */
package com.ibm.voicetools.es;

import com.ibm.voicetools.ide.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NotAFunctionException;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Check the syntax of an input reader using Rhino JavaScript engine
 *
 */
public class EsSyntaxChecker {
    
    /**
     * Resolved once, when the class loads, through the plugin's resource lookup; it is the prefix
     * for Ecma error messages.
     */
    private static final String errType = EsPlugin.getResourceString("SISR.error.type");
	private static Context context;
	static Scriptable scope = null;
	static ScriptableObject topLevelScope = null;
	
	/**
	 *  Check the syntax of a reader     
	 *                       
	 *  @throws EsSyntaxError
	 *  @return parsedValue
	 */            
	public static Object check (Reader reader) throws EsSyntaxError {
		
		Object parsedValue = null;
		// create a new context
        context = new Context();
	    // A level of -1 makes Rhino interpret the script instead of compiling it to bytecode.
	    context.setOptimizationLevel(-1); //Turn off the optimization
	    context.setSecuritySupport(null);
	    // scripts are evaluated without access to Java classes
	    context.setClassShutter(new ClassShutter() {
	        // Returning false for every class name hides all Java classes from scripts.
	        public boolean visibleToScripts(String fullClassName) {
	            return false;
	        }
	    });
        // Entering binds the context to the current thread until exit runs.
        Context.enter(context);
		topLevelScope = context.initStandardObjects(null, false);
		
		try {
			scope = context.newObject(topLevelScope);
		} catch (PropertyException e1) {
			// Scope creation failures are only logged, and evaluation still runs with whatever
			// scope holds; the class reference for Log is loaded once and cached.
			Log.log(syntaxCheckerClass==null?(syntaxCheckerClass=loadClass("com.ibm.voicetools.es.EsSyntaxChecker")):syntaxCheckerClass,e1.getMessage());
		} catch (NotAFunctionException e1) {
			Log.log(syntaxCheckerClass==null?(syntaxCheckerClass=loadClass("com.ibm.voicetools.es.EsSyntaxChecker")):syntaxCheckerClass,e1.getMessage());
		} catch (JavaScriptException e1) {
			Log.log(syntaxCheckerClass==null?(syntaxCheckerClass=loadClass("com.ibm.voicetools.es.EsSyntaxChecker")):syntaxCheckerClass,e1.getMessage());
		}
		BufferedReader bufferedReader = new BufferedReader(reader);
		
		try {
			// Errors report positions against the name "<cmd>", counting lines from 1 at the start
			// of the reader; an IOException is only logged and leaves parsedValue null.
			parsedValue =  context.evaluateReader(scope, reader, "<cmd>", 1, null);
		} catch (IOException e) {
			Log.log(syntaxCheckerClass==null?(syntaxCheckerClass=loadClass("com.ibm.voicetools.es.EsSyntaxChecker")):syntaxCheckerClass,e.getMessage());
		} catch (JavaScriptException e) {
			Log.log(syntaxCheckerClass==null?(syntaxCheckerClass=loadClass("com.ibm.voicetools.es.EsSyntaxChecker")):syntaxCheckerClass,e.getMessage());			
			EsSyntaxError essyntaxError = new EsSyntaxError();
			essyntaxError.addMessage(EsPlugin.getResourceString("SISR.error.undetermined"));
			essyntaxError.errorType = essyntaxError.JAVA_SCRIPT;
			// A value thrown by the script gets a generic message and no position, so getLine and
			// getColumn stay at -1.
			throw essyntaxError;
		} catch (EcmaError e) {
			// This branch carries the line and column.
			EsSyntaxError essyntaxError = new EsSyntaxError();
			essyntaxError.addMessage(errType + e.getMessage());			
			// Only Ecma errors carry a line and column into the EsSyntaxError.
			essyntaxError.addLine(e.getLineNumber());
			essyntaxError.addColumn(e.getColumnNumber());
			essyntaxError.errorType = essyntaxError.ECMA_ERROR;
			throw essyntaxError;
		} catch (EvaluatorException e) {			
			EsSyntaxError essyntaxError = new EsSyntaxError();
			essyntaxError.addMessage(EsPlugin.getResourceString("SISR.error.undetermined")); 
			essyntaxError.errorType = essyntaxError.EVALUATOR;
			throw essyntaxError;
		}
		
	   	String parsedString = Context.toString(parsedValue);
    		   	
	   	// for a plain object, list its string properties as "id:value"
	   	StringBuffer valueReturn = new StringBuffer();
	    	// For example, ({a:"x", b:2, c:"y"}) returns "a:x c:y " with a trailing space, because
	    	// b's value is a number rather than a String and is skipped.
	    	if (parsedString.equals("[object Object]")) {	    	
	    		if (parsedValue instanceof ScriptableObject) {
				ScriptableObject so = (ScriptableObject) parsedValue;
				Object [] ids = so.getAllIds();
				Object property;
				for (int i = 0; i < ids.length; i++) {
			    		if (ids[i] != null) {
			    			// Integer ids are fetched by index, all others by name.
			    			property = ids[i] instanceof Integer ? ScriptableObject.getProperty(so,((Integer)ids[i]).intValue()) : ScriptableObject.getProperty(so,(String)ids[i]);
						if (property != null && !property.equals(Scriptable.NOT_FOUND)) {
							if (property instanceof String) {
								valueReturn = valueReturn.append(ids[i] + ":");
								valueReturn = valueReturn.append(property);
								valueReturn = valueReturn.append(" ");
							}
						}
			    		}
				}
	    		}
	    		return valueReturn.toString();
	    	} else { 
	    		return parsedString;
	    	}	    	
	}     

    /**
    	* exit a context
	 */    
    public static void exit() {
        Context.exit();
    }

    
    
    static Class syntaxCheckerClass;
    /**
     * Turns a ClassNotFoundException into an unchecked error, so the Log calls need no catch.
     */
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {			
			throw new NoClassDefFoundError(e.getMessage());
		}
	} 
    
}
