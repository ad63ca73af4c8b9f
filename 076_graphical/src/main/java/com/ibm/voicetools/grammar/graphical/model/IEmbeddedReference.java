package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener;

/**
 * Interface IEmbeddedReference
 * 
 */

public interface IEmbeddedReference extends IRuleExpansion, TextUpdateListener {
	/**
	 * Method setEmbeddedRule.
	 * @param refEmbRule
	 */
	public void setEmbeddedRule(EmbeddedRule refEmbRule);
	/**
	 * Method getEmbeddedRule.
	 * @return EmbeddedRule
	 */
	public EmbeddedRule getEmbeddedRule();

}
