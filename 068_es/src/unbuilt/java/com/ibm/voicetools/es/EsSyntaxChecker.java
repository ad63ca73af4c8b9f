package com.ibm.voicetools.es;

import com.ibm.voicetools.ide.Log;

import java.io.BufferedReader;
import java.io.Reader;

import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Use the org.mozilla.javascript package to call
 * the javascript compiler for the JS string and return the result.
 */
public class EsSyntaxChecker
{
	/**
	 * Read once from the resource bundle when the class loads.
	 */
	private static final String
	   errType = EsPlugin.getResourceString("SISR.error.type");
	
	private static Context cx;
	
	static Scriptable scope = null;

	static ScriptableObject topLevelScope = null;
	
	/**
	 * Check the JavaScript syntax.
	 * @param sR reader with the JavaScript source to check
	 * @return the string form of the result, or for an object its string-valued properties as "id:value" pairs.
	 */
	public static Object check(Reader sR) throws EsSyntaxError 
	{	
		Object result = null;

		// A new context on every call, so settings do not carry over between checks.
		cx = new Context();
		cx.setOptimizationLevel(-1); //can not dynamically generate java classes
		cx.setSecuritySupport(null); //do not support security checks
		cx.setClassShutter(new ClassShutter() {
			public boolean visibleToScripts(String fullClassName) {
				return false; //scripts get no access to Java classes
			}
		});

		Context.enter(cx);
		
		// The Scriptable interface which is expected as input to cx.evaluateReader() 
		// allow us to parse the source string in a specific scope in order to avoid
		// the polution of other scopes.
				
		topLevelScope = cx.initStandardObjects(null, false);
		
		// create a scope (prototype) object
		try {
				scope = cx.newObject(topLevelScope);
			}
		catch (org.mozilla.javascript.PropertyException e)
			{
				Log.log(EsSyntaxChecker.class, e.getMessage());
			}
		catch (org.mozilla.javascript.NotAFunctionException e)
			{
				Log.log(EsSyntaxChecker.class, e.getMessage());
			}
		catch (org.mozilla.javascript.JavaScriptException e)
			{
				Log.log(EsSyntaxChecker.class, e.getMessage());
			}


		BufferedReader reader = new BufferedReader(sR);
		
		try 
		{
			//Evaluate the script source and exception handle
			result = cx.evaluateReader(scope,
									   sR,
						 		       "<cmd>",
						 		       1,
						 		        null);
		}
		catch (java.io.IOException e)
		{
			Log.log(EsSyntaxChecker.class, e.getMessage());
		}
		catch (org.mozilla.javascript.JavaScriptException e)
		{
			Log.log(EsSyntaxChecker.class, e.getMessage());
			EsSyntaxError e2 = new EsSyntaxError();
			e2.addMessage(EsPlugin.getResourceString("SISR.error.undetermined"));
			e2.errorType = "java script";
			throw e2;
		}
		catch (EcmaError e)
		{
			// line and column numbers are taken directly from the JS error
			EsSyntaxError ese = new EsSyntaxError();
			// errType is a localized prefix put before the engine's own message.
			ese.addMessage(errType+e.getMessage());
			ese.addLine(e.getLineNumber());
			ese.addColumn(e.getColumnNumber());
			ese.errorType = "ecma error";
							  
			// An ECMA error reaches the caller with the engine's line and column, counted from
			// line 1 as given to evaluateReader.
			throw ese;
		}
		catch (org.mozilla.javascript.EvaluatorException e)
		{
			EsSyntaxError e2 = new EsSyntaxError();
			e2.addMessage(EsPlugin.getResourceString("SISR.error.undetermined"));
			e2.errorType = "evaluator";
			throw e2;
		}
	
		// If reading the source fails, result is still null here.
		String strResult = Context.toString(result);
		StringBuffer sb = new StringBuffer();
		// Only a plain object prints as "[object Object]"; strings, numbers and arrays are
		// returned as their own string form.
		if(strResult.equals("[object Object]"))
		{
			//parse the result and find all words with string value
			if(result instanceof ScriptableObject) {
				ScriptableObject rso = (ScriptableObject)result;
				Object ids[] = rso.getAllIds();
				for(int x=0; x<ids.length;x++)
				{
					if(ids[x] == null) continue;
					Object retVal = (ids[x] instanceof Integer)
						? ScriptableObject.getProperty(rso,((Integer)ids[x]).intValue())
						: ScriptableObject.getProperty(rso,(String)ids[x]);
					//'not found' returned if we look in the scriptable for a var that's non-existent but is defined as an id
					if(retVal==null || retVal.equals(Scriptable.NOT_FOUND)) continue;
					// Only string-valued properties are kept, so {a:"x", b:2} gives "a:x " with a
					// trailing space.
					if(retVal instanceof String)
					{
						sb.append(ids[x]+":");
						sb.append(retVal);
						sb.append(" ");
					}
				}
			}
			return sb.toString();
		}
		else {
			return strResult;
		}
	}
	
	/**
	 * If you are done parsing source code and need to close the context,
	 * call this method.
	 *
	 */
	public static void exit(){
		// Each Context.enter() made in check must be paired with one exit on the same thread.
		Context.exit();
	}	
}
