package com.ibm.voicetools.grammar.testtool.mrcp;

import com.ibm.voicetools.ide.Log;

import java.util.Locale;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NotAFunctionException;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class SISyntaxChecker {

	/**
	 * The context is static, so each new checker replaces the one used by all existing instances.
	 */
	private static Context cx = null;
	ScriptableObject topLevelScope = null;
	Scriptable scope = null;

	public SISyntaxChecker() {

		cx = new Context();
		// Level -1 runs scripts in Rhino's interpreter instead of compiling them to classes.
		cx.setOptimizationLevel(-1); // Default: 0                  
		cx.setSecuritySupport(null);
		cx.setLocale(Locale.getDefault());
		// we must enter once else can't do anything else
		Context.enter();
		// Get the top-level Scope for this engine
		topLevelScope = cx.initStandardObjects(null, false); // boolean sealed indicates if the Global Object is sealed or not
		// seal the Global Object
		topLevelScope.sealObject();
		// Sealing makes changes to the standard objects fail. Script variables land in the child
		// scope created next.
		try {
			// Create a new scope for this console
			scope = cx.newObject(topLevelScope);                    			
		} catch (PropertyException pe) {
			Log.log(this, pe.getMessage());
		} catch (NotAFunctionException nafe) {
			Log.log(this, nafe.getMessage());
		} catch (JavaScriptException jse) {
			Log.log(this, jse.getMessage());
		}		
	}

	/**
	 * Exit the Context.
	 *
	 */
	public void exit() {
		Context.exit();
	}

	/**
	 * Check is called with the line of JavaScript to be checked for syntax.
	 * 
	 * @param intline
	 * @return the value of the context or an empty string on error
	 */
	public String check(String intline) {
		Scriptable jsLine = null;
		// balance the exit in the finally block below
		Context.enter();

		// Returns the evaluation result as text. A failure and a script whose value is the empty
		// string both yield "".
		try {
			String line;
			// Object evaluateString(Scriptable scope, String source, String sourceName, int lineno, Object securityDomain) 

			Object o = cx.evaluateString(scope, intline, "<cmd>", 1, null);
			line = Context.toString(o);

			return line;
		} catch (JavaScriptException jse) {
			// since we must catch an exception -- all exceptions are only logged
			Log.log(this, jse.getMessage());

		}catch (EcmaError ee) {
			Log.log(this, ee.getMessage());

		}catch (EvaluatorException ee) {
			Log.log(this, ee.getMessage());
		} catch (Exception ee) {
			Log.log(this, ee.getMessage());
		}finally {
			// we should always exit
			Context.exit();
		}
		return "";

	}

}
