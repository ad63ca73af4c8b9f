package com.ibm.voicetools.debug.vxml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

public class VoiceXMLVariableManager {

	/**
	 * Scope codes double as indexes into the count and offset arrays in getVariableNames, and a
	 * lower code counts as a higher-order scope when duplicate names are resolved.
	 */
	private static final int APPLICATION = 0;
	private static final int SESSION = APPLICATION + 1;
	private static final int DOCUMENT = SESSION + 1;
	private static final int DIALOG = DOCUMENT + 1;
	private static final int ANONYMOUS = DIALOG + 1;

	VoiceXMLDebugTarget debugTarget;
	VoiceXMLThread parent;

	private Map varMap = new HashMap(8);
	private ECMAScriptVariable[] fVariables = null;
	private String[] rootVarNameList = null;
	private String[] varTypeFilters = null;
	private String[] varScopeFilters = null;
	private boolean fFilterByScope = false;
	private boolean fHighOrderScope = true;

	/**
	 * The parent must also be a VoiceXMLDebugElement. Option values match only the exact
	 * upper-case "TRUE". By default scope filtering is off and higher-order scopes win. Filters
	 * are read once here, so later option changes need a new manager.
	 */
	public VoiceXMLVariableManager(VoiceXMLThread parent) {
		this.parent = parent;
		this.debugTarget = ((VoiceXMLDebugElement) parent)
				.getVoiceXMLDebugTarget();
		varTypeFilters = getVariableTypeFilters();
		varScopeFilters = getVariableScopeFilters();
		fFilterByScope = VoiceXMLDebugModelPlugin.getDefault().getOption(
				"FILTER_VARIABLE_SCOPE", "FALSE")
				.equals("TRUE");
		fHighOrderScope = VoiceXMLDebugModelPlugin.getDefault().getOption(
				"VARIABLE_SCOPE_HIGH", "TRUE").equals(
				"TRUE");
	}

	/**
	 * A DebugException is swallowed, so callers must handle a null frame.
	 */
	public VoiceXMLStackFrame getTopStackFrame() {
		VoiceXMLStackFrame frame = null;
		try {
			frame = (VoiceXMLStackFrame) parent.getTopStackFrame();
		} catch (DebugException e) {
		}
		return frame;
	}

	public void clear() {
		varMap.clear();
	}

	public void buildVariableTree() {

		// - Initialize our variable map
		rootVarNameList = getVariableNames();

		// When there are no names, the existing variable list is left as it was.
		if (rootVarNameList == null)
			return;
		for (int i = 0; i < rootVarNameList.length; i++) {
			varMap.put(rootVarNameList[i], createVariable(rootVarNameList[i]));
		}

		updateVariables();
	}

	public ECMAScriptVariable createVariable(String variableName) {

		// Dropping the entry forces variableToString to evaluate the variable again instead of
		// reusing a cached memento. The map entry is then replaced by the parsed variable object.
		varMap.remove(variableName);
		return this
				.stringToVariable(variableToString(variableName));
	}

	public String variableToString(String variable) {
		String strMemento = null;
		Object value = varMap.get(variable);
		// The map holds either a cached memento String or a parsed ECMAScriptVariable. Only a
		// String counts as a cache hit.
		if (value != null && value instanceof String) {
			strMemento = (String) value;
		} else {

			System.out.println("**** VARIABLE-TO-STRING");
			StringBuffer variableBuffer = new StringBuffer(40);
			// The name is spliced in twice, once as a quoted label and once as an expression. So
			// it must be a valid script expression with no double quotes, e.g.
			// application.com_ibm_voicetools_printVar("dialog.x", dialog.x).
			variableBuffer.append("application.com_ibm_voicetools_printVar(\"");
			variableBuffer.append(variable).append("\", ").append(variable)
					.append(")");
			String cmd = variableBuffer.toString();
			System.out.println("**** " + cmd);

			strMemento = getVoiceXMLDebugTarget().eval(cmd);
			System.out.println("**** " + strMemento + " Len="
					+ ((strMemento != null) ? strMemento.length() : 0));
			varMap.put(variable, strMemento);
		}
		return strMemento;
	}

	private ECMAScriptVariable stringToVariable(String memento) {
		if (memento == null)
			return null;
		int end = 0;
		int start = 0;
		String refTypename = null;
		String valueString = null;
		String varName = null;
		Object valueObject = null;
		ECMAScriptVariable var = null;
		ECMAScriptValue valueInfo = null;

		// - Create the variable instance we are returning
		var = new ECMAScriptVariable(null, getTopStackFrame());
		StringBuffer strMemento = new StringBuffer(memento.trim());
		// The memento has the form "<type> <name>=<value>". Without a space or an '=' it cannot be
		// parsed and null is returned.
		end = strMemento.toString().indexOf(' ');
		if (end == -1)
			return null;
		refTypename = strMemento.substring(start, end).toString().trim();
		strMemento.delete(start, end);
		strMemento.deleteCharAt(0);

		// - Get the variable name
		start = 0;
		end = strMemento.toString().indexOf('=');
		if (end == -1)
			return null;
		varName = strMemento.substring(start, end).toString().trim();
		strMemento.delete(start, end);
		strMemento.deleteCharAt(0);
		// The value is not trimmed first, so a compound value is recognised only when '{' directly
		// follows '='. With "x= {" the value is kept as plain text.
		char nextChar = (strMemento.length() > 0) ? strMemento.charAt(0)
				: '\0';

		// - Build our value -- Child variables
		valueInfo = new ECMAScriptValue(var, this.getVoiceXMLDebugTarget());
		// A compound value is a run of adjacent brace groups, each holding one child memento, e.g.
		// "={String a='1'}{Number b=2}". Children that fail to parse are dropped.
		if (nextChar == '{') {

			// - Get the children
			String[] strChildren = getChildMementos(strMemento);

			// - Translate the children to ECMA variables
			if (strChildren.length > 0) {

				// - Create an array to hold our ECMA child variables
				ArrayList childVariables = new ArrayList(strChildren.length);

				// - Convert the children
				ECMAScriptVariable child = null;
				for (int i = 0; i < strChildren.length; i++) {
					child = stringToVariable(strChildren[i]);
					if (child != null) {
						child.setParent(valueInfo);
						childVariables.add(child);
					}
				}
				valueObject = childVariables;
			}
		} else {
			valueObject = new String(strMemento.toString().trim());
		}

		// - Set the variable values and its value parameters
		var.setReferenceTypeName(refTypename);
		var.setName(varName);
		valueInfo.setTypeName(refTypename);

		// - Set the value information object
		if (valueObject instanceof String) {
			valueString = (String) valueObject;
			// String values lose one pair of enclosing single quotes, so 'abc' becomes abc.
			if (refTypename.equals("String") && valueString.startsWith("'")
					&& valueString.endsWith("'"))
				valueString = valueString.substring(1,
						valueString.length() - 1);
			valueInfo.setValue(valueString);
		} else if (valueObject instanceof List) {
			List valuelist = (List) valueObject;
			try {
				valueInfo
						.setVariables((IVariable[]) valuelist
								.toArray(new ECMAScriptVariable[valuelist
										.size()]));
			} catch (DebugException e) {
			}
		}

		// - Set the value object into the variable
		try {
			var.setValue(valueInfo);
		} catch (DebugException e1) {
		}
		return var;
	}

	/**
	 * Splits adjacent balanced groups and strips each group's outer braces. The buffer is
	 * consumed. Text between groups, or unbalanced braces, ends in a
	 * StringIndexOutOfBoundsException. At least one child is always returned.
	 */
	protected String[] getChildMementos(StringBuffer complexmemento) {
		String strChild = null;
		int end = 0;
		int open = 0;
		int close = 0;
		char nextChar;
		StringBuffer strChildBuffer = null;
		ArrayList children = new ArrayList(10);
		do {
			open = 0;
			close = 0;
			end = 0;
			do {
				nextChar = complexmemento.charAt(end);
				end++;
				if (nextChar == '{') {
					open++;
				} else if (nextChar == '}') {
					close++;
				}
			} while (open != close);

			// - Get the memento for just this child
			strChildBuffer = new StringBuffer(complexmemento.substring(0, end));
			complexmemento.delete(0, end);
			strChildBuffer.deleteCharAt(strChildBuffer.length() - 1);
			strChildBuffer.deleteCharAt(0);
			strChild = strChildBuffer.toString().trim();
			children.add(strChild);
		} while (complexmemento.length() > 0);
		return (String[]) children.toArray(new String[children.size()]);
	}

	// - Update our local list of variable information
	private void updateVariables() {
		ECMAScriptVariable var = null;
		ECMAScriptVariable newVar = null;
		ArrayList vars = new ArrayList(rootVarNameList.length);

		for (int i = 0; i < rootVarNameList.length; i++) {
			// Only variables that survived the last filtering are found. An existing object is
			// kept and refreshed from the new one, so the same instance persists across refreshes.
			// Its modified flag is cleared before the update.
			var = findVariable(rootVarNameList[i], fVariables);
			newVar = null;
			Object newObj = varMap.get(rootVarNameList[i]);
			if (newObj instanceof ECMAScriptVariable)
				newVar = (ECMAScriptVariable) newObj;

			// - Add variables to new variable list
			if (var == null) {
				var = newVar;
			} else {
				try {
					var.setModified(false);
					var.updateVariable(newVar);
				} catch (DebugException e) {
				}
			}
			// A null entry, from a failed parse, is removed by filterVariables.
			vars.add(var);
		}

		// - Now save the filtered variable list
		fVariables = filterVariables((ECMAScriptVariable[]) vars
				.toArray(new ECMAScriptVariable[vars.size()]));
		VoiceXMLDebugModelPlugin.debugMsg("New variables list");
		for (int i = 0; i < fVariables.length; i++) {
			VoiceXMLDebugModelPlugin.debugMsg(fVariables[i].toString());
		}
	}

	/**
	 * Return the entry associated with a particular key.
	 */
	protected ECMAScriptVariable findVariable(String key,
			ECMAScriptVariable[] coll) {
		if (coll != null && key != null) {
			for (int i = 0; i < coll.length; i++) {
				try {
					if (key.equals(coll[i].getName()))
						return coll[i];
				} catch (DebugException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Return a scope integer value representing the name passed in. If the name
	 * is not one of the scope names, above, return ANONYMOUS.
	 */
	protected int getScope(String name) {
		// Matching is by prefix, so any name starting with a scope word, even without a dot, takes
		// that scope. Names without a scope prefix, such as "rect", are ANONYMOUS.
		if (name.startsWith("application"))
			return APPLICATION;
		if (name.startsWith("session"))
			return SESSION;
		if (name.startsWith("document"))
			return DOCUMENT;
		if (name.startsWith("dialog"))
			return DIALOG;
		return ANONYMOUS;
	}

	/*
	 * Here's an example of what kind of names getPropertyNames() returns. An
	 * explanation of which ones are used and why is in getVariableNames(),
	 * below. { 'dialog.rectarray', 'dialog.var2', 'dialog.var3', 'dialog.var4',
	 * 'document.a', 'document.b', 'ibm_voicexml_getVarType', 'rect', 'var1' }
	 */
	// - Retrieve all the names of our variables from the VXML SE
	protected String[] getVariableNames() {
		String varStr = null;
		List variableList = new ArrayList();
		List uniqueList = new ArrayList();
		// One slot per scope code, ANONYMOUS being the last.
		int[] count = { 0, 0, 0, 0, 0 };
		int[] idx = { 0, 0, 0, 0, 0 };

		try {
			String[] varNames = getVoiceXMLDebugTarget()
					.getPropertyNames(null);
			if (varNames != null) {
				int index;
				int scope;
				int alreadyscope;
				for (int i = 0; i < varNames.length; i++) {
					if (filterVariableName(varNames[i])) {
						continue;
					}
					index = varNames[i].indexOf('.');
					scope = getScope(varNames[i]);

					// Cache the index of a var (without the [scope])
					varStr = varNames[i].substring(index + 1);
					// With scope filtering, only one name per unqualified suffix is kept. When
					// fHighOrderScope is set, application.x replaces dialog.x; otherwise the
					// reverse.
					if (fFilterByScope) {
						index = uniqueList.indexOf(varStr);
					} else {
						index = -1;
					}
					if (index == -1) { // The variable is unique so far so save
										// it
						variableList.add(varNames[i]);
						uniqueList.add(varStr);
						count[scope]++;
					} else { // The variable has a duplicate so add it anyway if
								// it is a higher scope
						alreadyscope = getScope((String) variableList
								.get(index));
						boolean higherScope;
						if (fHighOrderScope)
							higherScope = scope < alreadyscope;
						else
							higherScope = scope > alreadyscope;
						if (higherScope) {
							variableList.set(index, varNames[i]);
							count[scope]++;
							count[alreadyscope]--;
						}
					}

					VoiceXMLDebugModelPlugin.debugMsg("Variable("
							+ varNames[i] + ") was added to variables list");

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(variableList, new Comparator() {
			public int compare(Object a, Object b) {
				boolean anonA = getScope((String) a) == ANONYMOUS;
				boolean anonB = getScope((String) b) == ANONYMOUS;
				if (anonA != anonB)
					return anonA ? -1 : 1;
				return ((String) a).compareTo((String) b);
			}
		});

		// Offsets into the sorted list follow the order anonymous, application, dialog, document,
		// session. Each starts where the previous count ends, e.g. counts 2, 0, 4, 2 give offsets
		// 0, 2, 2, 6, 8.
		idx[ANONYMOUS] = 0;
		idx[APPLICATION] = idx[ANONYMOUS] + count[ANONYMOUS];
		idx[DIALOG] = idx[APPLICATION] + count[APPLICATION];
		idx[DOCUMENT] = idx[DIALOG] + count[DIALOG];
		idx[SESSION] = idx[DOCUMENT] + count[DOCUMENT];

		ArrayList names = new ArrayList();
		names.ensureCapacity(variableList.size());

		// Output order is application, session, document, dialog, then anonymous.
		for (int i = idx[APPLICATION]; i < idx[APPLICATION]
				+ count[APPLICATION]; i++) {
			names.add(variableList.get(i));
		}
		for (int i = idx[SESSION]; i < idx[SESSION] + count[SESSION]; i++) {
			names.add(variableList.get(i));
		}
		for (int i = idx[DOCUMENT]; i < idx[DOCUMENT] + count[DOCUMENT]; i++) {
			names.add(variableList.get(i));
		}
		for (int i = idx[DIALOG]; i < idx[DIALOG] + count[DIALOG]; i++) {
			names.add(variableList.get(i));
		}
		for (int i = idx[ANONYMOUS]; i < idx[ANONYMOUS] + count[ANONYMOUS]; i++) {
			names.add(variableList.get(i));
		}

		String[] stringNames = new String[names.size()];
		names.toArray(stringNames);
		return stringNames;
	}

	protected boolean filterVariableName(String name) {
		/*
		 * Each variable name is prepended with the scope e.g, session. We
		 * negotiate past the scope to the variable name. If the variable name
		 * starts with _ such as _library then we filter it out. Variables named
		 * func1 and application variables prefixed with com_ibm_voicetools_ (the debugger's helper functions) are filtered
		 * as well.
		 */
		int index = name.indexOf('.');
		// Names with no scope prefix are never filtered here.
		if (index == -1) {
			return false;
		}
		String varName = name.substring(index + 1);
		if (varName.startsWith("_"))
			return true;
		if (varName.equals("func1"))
			return true;

		if (name.startsWith("application.com_ibm_voicetools_"))
			return true;
		return false;
	}

	/**
	 * Get the set of variable type filters used to remove variables from
	 * variable list Return: a string array of variable type names
	 */
	protected String[] getVariableTypeFilters() {
		ArrayList filterList = new ArrayList();
		String rawFilters = VoiceXMLDebugModelPlugin.getDefault().getOption(
				"FILTER_VARIABLE_TYPES", null);
		if (rawFilters != null) {
			boolean done = false;
			String token = null;
			// - Make a list of the variable type names
			do {
				int index = rawFilters.indexOf(',');
				if (index == -1) {
					done = true;
					token = rawFilters;
				} else {
					token = rawFilters.substring(0, index);
					rawFilters = rawFilters.substring(index + 1);
				}
				// The length check comes before trimming, so a blank token between commas is kept
				// as an empty filter. For example, "Function, Object" gives Function and Object.
				if (token.length() > 0)
					filterList.add(token.trim());
			} while (!done);
		}
		return (String[]) filterList.toArray(new String[filterList.size()]);
	}

	/**
	 * Returns true if this variables type name is in our set of filtered
	 * variable types
	 */
	protected boolean filterVariableType(ECMAScriptVariable var) {
		if (varTypeFilters == null)
			return false;
		;
		try {
			String typeName = var.getReferenceTypeName();
			for (int i = 0; i < varTypeFilters.length; i++) {
				if (varTypeFilters[i].equalsIgnoreCase(typeName))
					return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Get the set of variable scope filters used to remove variables from
	 * variable list Return: a string array of variable scope names
	 */
	protected String[] getVariableScopeFilters() {
		ArrayList filterList = new ArrayList();
		String rawFilters = VoiceXMLDebugModelPlugin
				.getDefault()
				.getOption(
						"FILTER_VARIABLE_SCOPE_TYPES",
						null);
		if (rawFilters != null) {
			boolean done = false;
			String token = null;
			// - Make a list of the variable scope names
			do {
				int index = rawFilters.indexOf(',');
				if (index == -1) {
					done = true;
					token = rawFilters;
				} else {
					token = rawFilters.substring(0, index);
					rawFilters = rawFilters.substring(index + 1);
				}
				if (token.length() > 0)
					filterList.add(token.trim());
			} while (!done);
		}
		return (String[]) filterList.toArray(new String[filterList.size()]);
	}

	/**
	 * Returns true if this variables scope type name is in our set of filtered
	 * variable types
	 */
	protected boolean filterVariableScope(ECMAScriptVariable var) {
		if (varScopeFilters == null)
			return false;
		;
		try {
			String varName = var.getName();
			// A name without a dot makes substring throw. The exception is caught, so such
			// variables are never scope-filtered.
			String scopeName = varName.substring(0, varName.indexOf('.'));
			for (int i = 0; i < varScopeFilters.length; i++) {
				if (varScopeFilters[i].equalsIgnoreCase(scopeName))
					return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Iterate through variables and if the variable has a null value or a null
	 * name or has a type in our filter list do not add it to the list of
	 * variables we'll return
	 */
	public ECMAScriptVariable[] filterVariables(ECMAScriptVariable[] raw) {
		ArrayList finallist = new ArrayList(raw.length + 1);
		for (int i = 0; i < raw.length; i++) {
			try {
				// Variables whose name or value cannot be read are logged and left out.
				if (raw[i] == null || raw[i].getName() == null
						|| raw[i].getValue() == null)
					continue;

				// - Filter if its a known type
				if (filterVariableType(raw[i]))
					continue;

				// - Check to see if we should exclude the variable's scope
				if (filterVariableScope(raw[i]))
					continue;

				// - Add variable to our temp variable list
				finallist.add(raw[i]);
			} catch (DebugException dbgexc) {
				((CoreException) dbgexc).printStackTrace();
			}
		}

		return (ECMAScriptVariable[]) finallist
				.toArray(new ECMAScriptVariable[finallist.size()]);
	}

	public String queryVariableType(String varName) {
		String type = null;
		try {
			type = getVoiceXMLDebugTarget().eval(
					"application.com_ibm_voicetools_getVarType(" + varName + ")");
			// Both a null result and the literal text "null" map to "Undefined", as does any
			// failure.
			if (type == null || type.equals("null")) {
				type = "Undefined";
			}
		} catch (Exception e) {
			type = "Undefined";
		}
		return type;
	}

	private VoiceXMLDebugTarget getVoiceXMLDebugTarget() {
		return debugTarget;
	}

	public ECMAScriptVariable[] getVariables() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLVariableManager.getVariables()");
		// Null until buildVariableTree has produced a list.
		return fVariables;
	}

	public boolean hasVariables() throws DebugException {
		boolean retVal = (fVariables != null) && (fVariables.length > 0);
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLVariableManager.hasVariables()=" + retVal);
		return retVal;
	}
}
