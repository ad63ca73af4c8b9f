/*
 * Holds one named grammar rule: its public flag, a rule value assigned after construction, and a
 * parse-data object created fresh for each rule.
 */
package com.ibm.voicetools.grammar.converter;

public class GrammarRule {
	boolean		 		m_fIsPublic = false;
	public String		m_sRuleName = null;
	RuleItem			m_RuleValue = null;
	boolean             bTagsConverted = false;
	RuleParseData       parseData = new RuleParseData();

public RuleParseData getParseData() {
	return parseData;
}

public GrammarRule(String sRuleName, boolean fIsPublic) {
	super();

	m_fIsPublic = fIsPublic;
	m_sRuleName = sRuleName;
}

public void setRuleValue(RuleItem sRuleValue) {
	m_RuleValue = sRuleValue;
}

/**
 * Returns null until setRuleValue is called.
 */
public RuleItem getRuleValue() {
	return m_RuleValue;
}

}
