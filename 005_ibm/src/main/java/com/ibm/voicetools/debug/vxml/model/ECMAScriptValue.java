/*
 * Models one ECMAScript value in the debugger as either a type name plus a scalar string or a set
 * of child variables, and acts as its own comparator for sorting those children by name. Setting a
 * non-null scalar clears the children, and storing a non-empty child list sets the scalar to null.
 * Each real change of type, value or children marks the parent variable as modified. Children are
 * kept twice: in arrival order for merging and as a sorted copy for display.
 */
package com.ibm.voicetools.debug.vxml.model;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class ECMAScriptValue extends VoiceXMLDebugElement implements IValue, java.util.Comparator  {
	public static final String UNDEFINED = "undefined";
	public static final String NULL = "null";

	public static final String VALUE_TRUE = "true";
	public static final String VALUE_FALSE = "false";

	public static final String TYPE_STRING = "String";
	public static final String TYPE_NUMBER = "Number";
	public static final String TYPE_OBJECT = "Object";
	public static final String TYPE_ARRAY = "Array"; 
	public static final String TYPE_BOOLEAN = "Boolean";
	public static final String TYPE_UNKNOWN = "Undefined";
	
	/**
	 * Shared zero-length default, so the child arrays start out empty rather than null.
	 */
	private static final IVariable[] EMPTY_VARIABLE_LIST = new ECMAScriptVariable[0];
  
	private ECMAScriptVariable parent = null;
	private String typeName = null;
	private String value = null;

	/**
	 * Unsorted children in the order received, used for merging and for the hasVariables and
	 * toString checks.
	 */
	private IVariable[] variables = EMPTY_VARIABLE_LIST;
	/**
	 * Display copy built by createSortedVarArray; it is never null, because that method returns
	 * the empty list for null input.
	 */
	private IVariable[] sortedVariables = EMPTY_VARIABLE_LIST;	
  
	public ECMAScriptValue(ECMAScriptVariable parent, VoiceXMLDebugTarget target) {
		super(target);
		setParent(parent);
	}

	public void setParent(ECMAScriptVariable variable) {
		parent = variable;
	}
  
	/**
	 * Return the ECMAScript type name of this value.
	 * @exception DebugException 
	 * 
	 */
	public String getReferenceTypeName() throws DebugException {
		return typeName;
	}

	/**
	 * Returns the value in string format, quoted if the type
	 * of the value is String, or "undefined" if the value is not set.
	 * @exception DebugException
	 * 
	 */
	public String getValueString() throws DebugException {
		// With type String the value is shown in single quotes, so "abc" becomes 'abc'; any other
		// type shows the raw string.
		if (value == null) {
			return UNDEFINED;
		} else {
			if (TYPE_STRING.equals(getReferenceTypeName())) {
				return new StringBuffer().append("'").append(value).append("'").toString();
			}
			else {
		 		return value;
			}
		}
	}
	
	/**
	 * Returns the given value quoted if the type of this value is String.
	 * The strings "null" and "undefined" are returned unchanged.
	 * @exception DebugException
	 * 
	 */
	public String getValueString(String value) throws DebugException {
		// Formats a caller-supplied string using this value's type; "null" and "undefined" are
		// left unquoted even when the type is String.
		if ((value != null) && (value.equals(NULL) || value.equals(UNDEFINED))) {
			return value;
		}
		else {
			if (TYPE_STRING.equals(getReferenceTypeName())) {
		 		return new StringBuffer().append("'").append(value).append("'").toString();
		 	}
		 	else {
		 		return value;
		 	}
		}
	}

	/**
	 * Always returns false.
	 * @exception DebugException
	 * 
	 */
	public boolean isAllocated() throws DebugException {
		return false;
	}

	/**
	 * Returns the variables associated with this value,
	 * or an empty collection if there are no associated variables.
	 *
	 * The IVariables are sorted by name, ignoring case, so they are
	 * displayed in order in a UI.
	 * @see ECMAScriptValue#compare(Object, Object)
	 * 
	 * @exception DebugException 
	 */
	public IVariable[] getVariables() throws DebugException {												
		return sortedVariables; 
	}	
	
	protected IVariable[] getUnsortedVariables() throws DebugException {												
		return variables; 
	}
	
	public boolean hasVariables() throws DebugException {
		return (variables != null) && (variables.length > 0);
	}

	public String toString() {
		try {
			String name = getReferenceTypeName();
			if (hasVariables()) {
			
				// Each child's text is appended with no separator; this cast relies on
				// setVariables always storing an ECMAScriptVariable array.
				ECMAScriptVariable[] variableCollection =(ECMAScriptVariable[])variables;	
				int variableCount = variableCollection != null ? variableCollection.length : 0;
				if (variableCount > 0) {
					StringBuffer sb = new StringBuffer();
					
					for (int i=0; i < variableCount; i++) {
						sb.append(variableCollection[i].toString());
					}
					
					return sb.toString();
				}			
				
				return UNDEFINED;  		//$NON-NLS-1$
			}
			String toStr = getValueString();
				
			if (toStr != null) {
				return toStr;
			}
			
			return UNDEFINED;  		//$NON-NLS-1$

	    } catch (DebugException e) {
	 	  // ignore
	    }
	    return "ERROR";
	}
  
	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
	 	
	 	VoiceXMLDebugModelPlugin.debugMsg(
                new StringBuffer("ECMAScriptValue.getAdapter(").append(adapter.getName()).append(")").toString());
                
	 	// The Class objects are loaded by name on first use and cached in static fields. A request
	 	// for IVariable or ECMAScriptVariable returns the owning variable, which can be null for a
	 	// value built without a parent, such as an expression result.
	 	if (adapter.equals(iValueClass == null ? (iValueClass = loadClass("org.eclipse.debug.core.model.IValue")) : iValueClass) || adapter.equals(ecmaScriptValueClass == null ? (ecmaScriptValueClass = loadClass("com.ibm.voicetools.debug.vxml.model.ECMAScriptValue")) : ecmaScriptValueClass))
	 		return this;
	 	if (adapter.equals(iVariableClass == null ? (iVariableClass = loadClass("org.eclipse.debug.core.model.IVariable")) : iVariableClass) || adapter.equals(ecmaScriptVariableClass == null ? (ecmaScriptVariableClass = loadClass("com.ibm.voicetools.debug.vxml.model.ECMAScriptVariable")) : ecmaScriptVariableClass))
	 		return parent; // this returns the ECMAScriptVariable from the Parent
	    return super.getAdapter(adapter);
	}
  
	public void setTypeName(String name) {
		// The null-aware comparison means that setting the same name twice does not mark the
		// parent modified.
		boolean modified = (typeName == null) ? name!=null : !typeName.equals(name);

		if (modified) {
			if (name!=null) {
				typeName   = new String(name);
			}
			else {
				typeName = name;
			}
			
			try {
				if (parent != null) {
					parent.setModified(true);
				}
			} catch (DebugException e) {}
		
		}
	}	 
  
	public void setValue(String v) {
		// Only a real change notifies the parent; a non-null value also discards the children,
		// while null keeps them, which setVariables relies on.
		boolean modified = (value == null) ? v != null : !value.equals(v);
  		if (modified) {
  			if (v!=null) {
  				value = new String(v);
  			}
  			else {
  				value = v;
  			}
		
			 try {
				 if (parent != null) {
						parent.setModified(true);
				}
			 } catch (DebugException e) {}

    		
			// clear the subvariables, if necessary
			if (v != null) {
				variables = EMPTY_VARIABLE_LIST;
				sortedVariables = EMPTY_VARIABLE_LIST;
			}
		}
  
	}
	
	public String getValueRaw() {
		
		return value;
	}
	
	public void setVariables(IVariable[] variables_) throws DebugException {
		
		// Starts as true only when the child list goes from null to non-null or back.
		boolean changed = (variables == null) ? variables_ != null : variables_ == null;
	
		// Null input stores null as the unsorted list and the empty list as the sorted one, then
		// returns without notifying the parent.
		if (variables_==null) {
			variables = variables_;
			sortedVariables = createSortedVarArray(variables_);
			return;
		}
		// Existing children are reused by position and updated in place, and extra new entries are
		// appended; with 3 old and 2 new entries, the first two old objects are kept, the third is
		// dropped and changed becomes true.
		if( !changed && (variables != null) && (variables_ != null) ) {
			ECMAScriptVariable[] oldCollection = (ECMAScriptVariable[])variables;
			int oldCount = variables != null ? variables.length : 0;
			int newCount = variables_ != null ? variables_.length : 0;

			if (oldCount != newCount) {
				changed = true;
			}
			
			ECMAScriptVariable[] newCollection = new ECMAScriptVariable[newCount];
			for (int i = 0; i < newCount; i++) {
				if (i < oldCount) {
					newCollection[i] = oldCollection[i];
					newCollection[i].updateVariable((ECMAScriptVariable)variables_[i]);
				}
				else {
					newCollection[i] = (ECMAScriptVariable)variables_[i];
				}
				changed |= newCollection[i].hasValueChanged();
			}
			
			variables = newCollection;
		}
		else {
			// Reached when there were no previous children; the entries are copied into a new
			// array instead of keeping the caller's array.
			ECMAScriptVariable[] newCollection = new ECMAScriptVariable[variables_.length];
			System.arraycopy(variables_, 0, newCollection, 0, newCollection.length);
			variables = newCollection;
		}

	// If there are now variables in this object, then the value should be null
	if ((variables != null) && (variables.length > 0)) {
		// A value holds either children or a scalar; setValue(null) leaves the children just
		// stored in place.
		setValue(null);
	}
    

	if (changed && (parent != null)) {
			parent.setModified(true);
		}

		// The sorted array is rebuilt from the merged array.
		sortedVariables = createSortedVarArray(variables);	
	}
  
  	/**
  	 * Sorts a copy with this object as the comparator, so the order of the unsorted array is left
  	 * unchanged.
  	 */
  	private IVariable[] createSortedVarArray(IVariable vars[]) {
		
		if (vars == null) {
			return EMPTY_VARIABLE_LIST;
		}
		
		int count = vars.length;
		
		ECMAScriptVariable[] newCollection = new ECMAScriptVariable[count];
		for (int i = 0; i < count; i++) {
			newCollection[i] = (ECMAScriptVariable)vars[i];
		}
	
		java.util.Arrays.sort(newCollection, this);
	
		return newCollection;
  	}
  
	/**
	 * Linear search on the exact, case-sensitive name that returns the first match, or null;
	 * entries whose getName throws are skipped.
	 */
	protected ECMAScriptVariable findVariable(String name,
							   ECMAScriptVariable[] variablesList) {
		ECMAScriptVariable retVariable = null;
		
		for (int i = 0; i < variablesList.length; i++) {
			try {
				if (name.equals(variablesList[i].getName())) {
					retVariable = variablesList[i];
					break;
				}
			} catch (DebugException e) {
			
			}
		}
		
		return retVariable;
	}
	
	/**
	 * Compares two Voice XML variables by name, ignoring case,
	 * so that they are displayed in alphabetic order.
   	 * @see java.util.Comparator#compare
   	 */
  
	public int compare(Object data1, Object data2) {

		// Sorting ignores case, so "apple" sorts before "Banana". If getName throws, that name
		// stays empty and sorts first; arguments that are not variables raise ClassCastException.
		if ((data1 instanceof ECMAScriptVariable) &&
			(data2 instanceof ECMAScriptVariable)) {

			String name1 = "";
			String name2 = "";

			try {
				name1 = ((ECMAScriptVariable)data1).getName();
				name2 = ((ECMAScriptVariable)data2).getName();
			}
			catch (DebugException e) {
				e.printStackTrace();
			}
			
			return name1.compareToIgnoreCase(name2);	
		}
		else {
			throw new ClassCastException();
		}
	}

	static Class iValueClass;
	
	static Class ecmaScriptValueClass;
	
	static Class iVariableClass;
	
	static Class ecmaScriptVariableClass;
	
  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError, so getAdapter fails at once if a
   * class cannot be found.
   */
  static Class loadClass(String className) {
		Class c = null;
		
		try {
			c = Class.forName(className);	
		} catch (ClassNotFoundException e) {
			throw(new NoClassDefFoundError(e.getMessage()));
		}
		return c;
	}	
  
}
