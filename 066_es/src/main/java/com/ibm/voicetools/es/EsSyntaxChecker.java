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
 * <p><b>ECMAScript</b> syntax validator (checker).</p>
 *
 * Evaluates the supplied text for validity based on the ECMAScript standard.
 * Errors that might be thrown come from the ECMAScript reference implementation that
 * is being used to validate the input.
 *
 */
public class EsSyntaxChecker {

	/**
	 * Resolved once, when the class loads, through EsPlugin, so the plugin must exist before this
	 * class is first used. It is the prefix for ECMA error messages.
	 */
	private static final String errType = EsPlugin.getResourceString("SISR.error.type");
	/**
	 * Shared across all calls. Every check replaces the context and both scopes.
	 */
	private static Context cx;
	static Scriptable scope = null;
	static ScriptableObject topLevelScope = null;
	
	/**
	 * Invoke the Mozilla rhino ES compiler on the input.
	 * 
	 * @param r
	 *            The {@link Reader}to be compiled
	 * @return the object returned from the compilation of the input
	 * @throws EsSyntaxError
	 *             if any errors found in ES compile
	 */
	public static Object check(Reader r) throws EsSyntaxError {

		String ret = null;
		Object result = null;

		// Set-up the context for the evaluation: interpreted mode,
		// no security support and no access to Java classes from scripts.
		// Note: these guys are static and just used to compile
		cx = new Context();
		// Runs scripts in the interpreter rather than generating classes.
		cx.setOptimizationLevel(-1); // -1 is no optimizations
		// No security support is a new context's default; in Rhino 1.5R4.1 setSecuritySupport only
		// sets the class shutter, and refuses null.
		// Rejects every class name, so scripts cannot reach any Java class.
		cx.setClassShutter(new ClassShutter() {
			public boolean visibleToScripts(String fullClassName) {
				return false;
			}
		});
		// Each check enters once. exit() must be called on the same thread to leave it.
		Context.enter(cx); // enters a context for the current thread
		topLevelScope = cx.initStandardObjects(null, false); // gets top level
		// objects
		try {
			// creates a new object in the top level scope
			scope = cx.newObject(topLevelScope);
		} catch (PropertyException e1) {
			// If newObject fails, scope keeps its previous value (null on the first call) and
			// evaluation still runs.
			String m = e1.getMessage();
			Log.log(EsSyntaxChecker.class, m);
		} catch (NotAFunctionException e1) {
			String m = e1.getMessage();
			Log.log(EsSyntaxChecker.class, m);
		} catch (JavaScriptException e1) {
			String m = e1.getMessage();
			Log.log(EsSyntaxChecker.class, m);
		}

		BufferedReader br = new BufferedReader(r);
		try {
			// Starting at line 1 makes reported line numbers count from the first line of the
			// text.
			result = cx.evaluateReader(scope, r, "<cmd>", 1, null); // 1 is the
			// linenumber
		} catch (IOException e2) {
			String m = e2.getMessage();
			Log.log(EsSyntaxChecker.class, m);
		} catch (JavaScriptException e3) {
			String m = e3.getMessage();
			Log.log(EsSyntaxChecker.class, m);
			// A value thrown by the script is reported with a generic message and no position.
			EsSyntaxError err = new EsSyntaxError();
			err.addMessage(EsPlugin.getResourceString("SISR.error.undetermined"));
			err.errorType = err.JAVA_SCRIPT;
			throw err;
		} catch (EcmaError e4) {

			EsSyntaxError err = new EsSyntaxError();
			// Only ECMA errors carry a line and column.
			err.addMessage(errType + e4.getMessage());
			err.addLine(e4.getLineNumber());
			err.addColumn(e4.getColumnNumber());
			err.errorType = err.ECMA_ERROR;
			throw err;
		} catch (EvaluatorException e5) {

			// Generic message. Line and column stay at -1.
			EsSyntaxError err = new EsSyntaxError();
			err.addMessage(EsPlugin.getResourceString("SISR.error.undetermined"));
			err.errorType = err.EVALUATOR;
			throw err;
		}

		ret = Context.toString(result);
		StringBuffer sb = new StringBuffer();

		// For a plain object result, return its property names and values.
		if (ret.equals("[object Object]")) {
			// An object that prints as "[object Object]" but is not a ScriptableObject yields an
			// empty string.
			if (result instanceof ScriptableObject) {
				ScriptableObject so = (ScriptableObject) result;
				Object[] obj_list = so.getAllIds();
				for (int i = 0; i < obj_list.length; i++) {
					if (obj_list[i] == null) {
						continue;
					}
					Object property = (obj_list[i] instanceof Integer)
							? ScriptableObject.getProperty(so, ((Integer) obj_list[i]).intValue())
							: ScriptableObject.getProperty(so, (String) obj_list[i]);
					// Properties that are absent or null are left out.
					if (property == null || property.equals(Scriptable.NOT_FOUND)) {
						continue;
					}

					sb.append(obj_list[i] + ":");
					sb.append(property.toString());
					sb.append(" ");
				}
			}
			// the return string is in the form of prop1:value1 prop2:value2 ...
			// and empty if there are no properties
			return sb.toString();
		} else {
			return ret; // return non-"empty" objects
		}
	} // check

	/**
	 * Shuts down the context created to compile the input.
	 */
	public static void exit() {
		/* When the current context is no longer needed it has to be removed
		 * from thread-local storage by calling exit() method on that context:
		 */
		Context.exit();
	}

} // EsSyntaxChecker
