/*
 * Models one ECMAScript variable of a VoiceXML stack frame for the Eclipse debug views. It holds a
 * name, a type name and an ECMAScriptValue, plus a modified flag that hasValueChanged reports. The
 * setters for name, type and value all feed setModified. That method fires a CONTENT change event
 * while the frame is suspended, pushes a set flag up to the parent variable, and pushes a cleared
 * flag down to every child variable. Edits from the UI go through setValue(String), which
 * evaluates an assignment in the debug target and then copies fresh state back through
 * updateVariable.
 */
package com.ibm.voicetools.debug.vxml.model;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class ECMAScriptVariable extends VoiceXMLDebugElement implements IVariable
{
    
    private ECMAScriptValue value;
	private String name;
    private String typeName;
	private VoiceXMLStackFrame stackFrame;
	/**
	 * The value this variable belongs to; null marks a top-level variable, which changes
	 * getDisplayName and the braces in toString.
	 */
	private ECMAScriptValue parent = null;
	/**
	 * Written only by setModified, so events and parent or child propagation always go together
	 * with a change of this flag.
	 */
	private boolean fModified = false;
    /**
     * Holds one of the SUSPEND or BREAKPOINT flags set by setProperty; 0 means neither.
     */
    private int iImageProperty = 0;
	
	// Image property flags
    public static final int SUSPEND     = 1; 
    public static final int BREAKPOINT  = 2; 	

	/**
	 * Name, type and value start null and are filled in later by the setters or by updateVariable.
	 */
	public ECMAScriptVariable(ECMAScriptValue aParent, VoiceXMLStackFrame aStackFrame)
	{
		super(aStackFrame.getVoiceXMLDebugTarget());
		stackFrame = aStackFrame;
        setParent(aParent);             
	}

    public void setParent(ECMAScriptValue newParent)
    {
        parent = newParent;
    }

	/**
	 * @see org.eclipse.debug.core.model.IVariable#getValue()
	 */
	public IValue getValue() throws DebugException
	{
		return value;
	}

	/**
	 * 
	 * @param newName
	 */
    public void setName(String newName)
    {
		// Null-safe inequality test, so a refresh that brings the same name again does not mark
		// the variable modified.
		if ((name == null) ? newName != null : !name.equals(newName))
		{
			name = new String(newName);	
			try
			{
				setModified(true);
			}
			catch (DebugException e)
			{		
				// ignore any exceptions here
			}	
		}
    }

	/**
	 * @see org.eclipse.debug.core.model.IVariable#getName()
	 */
	public String getName() throws DebugException
	{
		return name;
	}

	/**
	 * @see org.eclipse.debug.core.model.IDebugElement#getDisplayName()
	 */
	public String getDisplayName() throws DebugException
	{
        // Top-level variables show their full name.
        if (parent == null)
        {
            return name;
        }
        
        try
        {
            // Child variables show only the part after the last dot, e.g. "a.b.c" gives "c"; with
            // no dot, lastIndexOf is -1 and the whole name is kept.
            return name.substring(name.lastIndexOf('.') + 1);
        }
        catch (NullPointerException e)
        {
            // Reached when name is still null, so null is returned.
            return name;
        }
	}

    public void setReferenceTypeName(String newTypeName)
    {
		if ((typeName == null) ? newTypeName != null : !typeName.equals(newTypeName))
		{
			typeName = (newTypeName == null) ? null : new String(newTypeName);	
			try
			{
				setModified(true);
			}
			catch (DebugException e)
			{		
				// ignore any exceptions here
			}	
		}
    }
	/**
	 * @see org.eclipse.debug.core.model.IVariable#getReferenceTypeName()
	 */
	public String getReferenceTypeName() throws DebugException
	{
		return typeName;
	}

	/**
	 * @see org.eclipse.debug.core.model.IVariable#hasValueChanged()
	 */
	public boolean hasValueChanged() throws DebugException
	{
		return fModified;
	}

    /**
     * Fire a content change event for this variable.
     * Clearing the flag also clears it on all child values;
     * setting it also marks the parent as modified.
     * @throws DebugException
     */
    public void setModified(boolean modified) throws DebugException
	{
		// Only a real transition does anything, which also ends the recursion between parents and
		// children.
		if (fModified != modified)
		{
        	fModified = modified;	
        	// No event is fired while the frame is running; the flag is still updated.
        	if (fModified && stackFrame.isSuspended())
        	{
        		fireChangeEvent(DebugEvent.CONTENT);
        	}
        	if (!modified)
        	{
        		IValue val = getValue();
        		if (val != null && val.hasVariables())
        		{
        			// The children are cast to ECMAScriptVariable, and clearing recurses so the
        			// whole subtree loses its changed mark.
        			ECMAScriptVariable vars[] = (ECMAScriptVariable [])val.getVariables();
        			for (int i=0; i < vars.length; i++)
        			{
        				vars[i].setModified(modified);
        			}
        		}
        	// if we are changing a child then set the parent to modified if
        	// hasn't changed already
        	}
        	else if (parent != null)
        	{
        		// The parent is a value; adapting it to ECMAScriptVariable gives the owning
        		// variable, whose flag is then set. The climb stops at the first ancestor already
        		// marked.
        		ECMAScriptVariable par = (ECMAScriptVariable)parent.getAdapter(ecmaScriptVariableClass == null ? (ecmaScriptVariableClass = loadClass("com.ibm.voicetools.debug.vxml.model.ECMAScriptVariable")) : ecmaScriptVariableClass);
        		if (par != null) par.setModified(modified);
        	}
		}
	}

	/**
	 * @see org.eclipse.debug.core.model.IVariable#setValue(String)
	 */
	public void setValue(String expression) throws DebugException
	{
		// Evaluate the assignment, then refresh this variable from the
		// variable manager.
		VoiceXMLDebugTarget target = getVoiceXMLDebugTarget();
		// With name "x" and expression "5", the target evaluates "x=5".
		target.eval(name + "=" + expression);				
		
		// A fresh variable of the same name is fetched from the thread's variable manager and
		// copied in; the result is this variable's modified flag.
		boolean modified = updateVariable(((VoiceXMLThread)stackFrame.getThread()).getVarManager().createVariable(getName()));
		if (modified)
		{
			setModified(modified);	
		}		
	}

	/**
	 * @see org.eclipse.debug.core.model.IValueModification#setValue(IValue)
	 */
	public void setValue(IValue newValue) throws DebugException
	{
		boolean modified = false;
		if (newValue != null)
		{
			if (newValue instanceof ECMAScriptValue)
			{
                
				// The existing value object is updated in place (type, raw value, children); this
				// branch by itself does not set modified.
				if (value != null)
				{
					value.setTypeName(newValue.getReferenceTypeName());
					value.setValue(((ECMAScriptValue)newValue).getValueRaw());
					value.setVariables(((ECMAScriptValue)newValue).getUnsortedVariables());
				}
				else
				{
					value = (ECMAScriptValue)(newValue);
					modified = true;
				}
			}
		}
		else
		{
			// A null new value clears the value, and counts as a change only if there was one.
			if (value != null)
			{
				value = null;
				modified = true;
			}
		}
		if (modified)
		{
			setModified(modified);			
		}
	}

	/**
	 * @see org.eclipse.debug.core.model.IValueModification#supportsValueModification()
	 */
	public boolean supportsValueModification()
	{
		try
		{
			// Object and Array types are never editable here. Other variables are editable only
			// when they have a value, a name and no child variables.
			if ("Object".equals(getReferenceTypeName()) || "Array".equals(getReferenceTypeName()))
				return false;
			if (value != null && name != null &&
				  (value.getVariables() == null  || value.getVariables().length == 0))
			{
			    return true;	
			}
			return false;
		}
		catch(DebugException de) { return false; }
	}

	/**
	 * @see org.eclipse.debug.core.model.IValueModification#verifyValue(String)
	 */
	public boolean verifyValue(String expression) throws DebugException
	{
		VoiceXMLDebugModelPlugin.debugMsg("ECMAScriptVariable.verifyValue("+expression+")");
		// Evaluation is only attempted while the frame is suspended.
		if (!stackFrame.isSuspended())
		{
			return false;
		}
		if (name != null)
		{
			VoiceXMLDebugTarget target = getVoiceXMLDebugTarget();
			// The expression alone is evaluated as a test; a null, "undefined" or "null" result
			// rejects it, while any other result text accepts it.
			String result = target.eval(expression);
			// an expression that evaluates to "undefined" or "null" is rejected
			if (result != null &&
				(!result.equals("undefined")) &&
				(!result.equals("null")))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * @see org.eclipse.debug.core.model.IValueModification#verifyValue(IValue)
	 */
	public boolean verifyValue(IValue newValue) throws DebugException
	{
		if (newValue instanceof ECMAScriptValue)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter)
	{
		VoiceXMLDebugModelPlugin.debugMsg("ECMAScriptVariable.getAdapter("+adapter.getName()+")");
		// Each Class field is loaded once on first use and then reused; IVariable or
		// ECMAScriptVariable requests return this variable itself.
		if (adapter.equals(iVariableClass == null ? (iVariableClass = loadClass("org.eclipse.debug.core.model.IVariable")) : iVariableClass) || adapter.equals(ecmaScriptVariableClass == null ? (ecmaScriptVariableClass = loadClass("com.ibm.voicetools.debug.vxml.model.ECMAScriptVariable")) : ecmaScriptVariableClass))
		{
			return this;
		}
		else if (adapter.equals(iValueClass == null ? (iValueClass = loadClass("org.eclipse.debug.core.model.IValue")) : iValueClass) || adapter.equals(ecmaScriptValueClass == null ? (ecmaScriptValueClass = loadClass("com.ibm.voicetools.debug.vxml.model.ECMAScriptValue")) : ecmaScriptValueClass))
		{
			try
			{
				return getValue();
			}
			catch (DebugException e)
			{
				// ignore
			}
		}
		else if (adapter.equals(voiceXMLStackFrameClass == null ? (voiceXMLStackFrameClass = loadClass("com.ibm.voicetools.debug.vxml.model.VoiceXMLStackFrame")) : voiceXMLStackFrameClass))
		{
			return stackFrame;
		}
        else if (adapter.equals(iResourceClass == null ? (iResourceClass = loadClass("org.eclipse.core.resources.IResource")) : iResourceClass))
        {
            try
            {
                // ask the source element of the stack frame for the resource
                URLStorage storage = (URLStorage) getLaunch().getSourceLocator().getSourceElement(stackFrame);
                if (storage != null)
                {
                    return storage.getAdapter(adapter);
                }
            }
            catch (NullPointerException e)
            {
                // Ignore
            }
            
        }
		// Any other adapter type, or a failed lookup above, goes to the inherited implementation.
		return super.getAdapter(adapter);
	}

	/*
	 * Copy type name, name and value of the given variable into this one.
	 */
	public boolean updateVariable(ECMAScriptVariable evVariable) throws DebugException
	{
		// Type and name are copied before the value; any of the three setters may set modified.
		// The returned flag also stays true if it was already set before the call.
		setReferenceTypeName(evVariable.getReferenceTypeName());
		this.setName(evVariable.getName());
		this.setValue(evVariable.getValue());
		return hasValueChanged();
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// Child variables are wrapped in braces, giving e.g. "{Number x=5}".
		if (parent != null)
		{
			buf.append('{');			
		}
		try
		{
			buf.append(getReferenceTypeName());
			buf.append(' ');
			buf.append(getName());
			buf.append('=');
			ECMAScriptValue val = (ECMAScriptValue)getValue();
			if (val == null)
			{
				// A missing value, or a value whose string is null, prints as "undefined"; a value
				// with children prints through its own toString.
				buf.append("undefined");
			}
			else if (val.hasVariables() == false)
			{
				String valStr = val.getValueString();
				if (valStr == null)
				{
					buf.append("undefined");					
				}
				else
				{
					buf.append(valStr);
				}
			}
			else
			{
				buf.append(val.toString());
			}
		}
		catch (DebugException e)
		{
			buf.append("ERROR");
		}
		if (parent != null)
		{
			buf.append('}');			
		}
		return buf.toString();
	}

    /**
     * Image property methods
     */
    public void setProperty (int property)
    {
        // A CONTENT event fires only when the property really changes, whether or not the frame is
        // suspended.
        if (iImageProperty != property)
        {
            iImageProperty = property;
            fireChangeEvent(DebugEvent.CONTENT);
        }
    }
    
    public int getProperty()
    {
        return iImageProperty;
    }

    /**
     * Lazily filled by loadClass on first use in getAdapter or setModified.
     */
    static Class ecmaScriptVariableClass;
    static Class iVariableClass;
    static Class iValueClass;
    static Class ecmaScriptValueClass;
    static Class voiceXMLStackFrameClass;
    static Class iResourceClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the inline
     * lookups need no try blocks.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
