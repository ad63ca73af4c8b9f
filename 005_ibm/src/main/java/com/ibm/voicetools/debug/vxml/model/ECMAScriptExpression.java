/*
 * Evaluates a debugger watch expression by asking the debug target to run it inside a print
 * helper, then splits the reply into an ECMAScript type name and a value string.
 */
package com.ibm.voicetools.debug.vxml.model;

import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;

public class ECMAScriptExpression extends VoiceXMLDebugElement 
	implements IExpression 
{

	private String exp =  null;
	private ECMAScriptValue expResult = null;

	public ECMAScriptExpression(VoiceXMLDebugTarget target, String expression) { 
		super(target);
		exp = expression;
	}
  
	/**
	 * @see org.eclipse.debug.core.model.IExpression#getExpressionText()
	 */
	public String getExpressionText() {
		return exp;
	}
	
	public void setExpressionText(String exp_) {
		exp = exp_;
	}
	
	/**
	 * @see org.eclipse.debug.core.model.IExpression#getValue()
	 */
	public IValue getValue() { 
		IValue retValue = null;
		
		String expression = getExpressionText();
		
		if (expression != null) { 
			// the evaluation returns "type value"
			String query = new StringBuffer().append("ibm_voicexml_printEvalValue(").append(expression).append(")").toString();  	//$NON-NLS-1$	
			String result = getVoiceXMLDebugTarget().eval(query); 
		
			// get the return type;
			ECMAScriptValue temp = new ECMAScriptValue(null, getVoiceXMLDebugTarget());			
	
			// Only the first space splits the reply, so a value may contain spaces: "String hello
			// world" gives type "String" and value "hello world"; a reply without any space yields
			// null.
			int start = 0;
			int end = result.indexOf(' ');
			if(end == -1) {
				return null;
			}
			temp.setValue(result);
			temp.setTypeName(result.substring(start, end).toString().trim());
			temp.setValue(result.substring(end+1));
			
			retValue = temp;
		}
		return retValue;
	}

	public void dispose() { }
	
}
