/*
 * Bundles five strings for one input variable: name, value, required flag, description and visible
 * flag; the no-argument constructor leaves every field null.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

class InputVarValueGroup
{
	public String sVariableName;
	public String sValue;
	public String sRequiredFlag;
	public String sDescription;
	public String sVisible;
	
	InputVarValueGroup(String sVarName, String sVal, String sReq, String sDesc, String sVis)
	{
		sVariableName = sVarName;
		sValue = sVal;
		sRequiredFlag = sReq;
		sDescription = sDesc;
		sVisible = sVis;
	}
	
	InputVarValueGroup()
	{

	}
}
