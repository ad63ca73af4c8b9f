/*
 * Holds two public flags about a parsed rule, which can be set together or copied from another
 * instance.
 */
package com.ibm.voicetools.grammar.converter;

class RuleParseData
{
	public boolean hasEATTag = false;
	public boolean complexRule = false;
	
	public RuleParseData()
	{
		;
	}
	
	public void setParseData(boolean hasEATTag, boolean complexRule)
	{
		this.hasEATTag = hasEATTag;
		this.complexRule = complexRule;
	}
	
	public void setParseData(RuleParseData data)
	{
		// Copies both flags from data; passing null throws NullPointerException.
		this.hasEATTag = data.hasEATTag;
		this.complexRule = data.complexRule;
	}
}
