package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener;

import java.util.List;

/**
 * A rule: public, private, root, or the embedded rule of a group. Its expansions stand in its
 * sequence.
 */
public interface IRule extends IGrammarElement, IRuleExpansionContainer {
	/**
	 * The position of the rule's stack among the grammar's children, or -1.
	 */
	public int getRuleIndex();

	public String nextEmbRuleID();

	public String lastEmbRuleID();

	public void addEmbeddedRule(EmbeddedRule rule);

	public void removeEmbeddedRule(EmbeddedRule rule);

	public List getEmbeddedRules();

	public void addTextUpdateListener(TextUpdateListener listener);

	public void removeTextUpdateListener(TextUpdateListener listener);

	/**
	 * The root rule of the grammar this rule belongs to, or null.
	 */
	public RootRule getRootRule();
}
