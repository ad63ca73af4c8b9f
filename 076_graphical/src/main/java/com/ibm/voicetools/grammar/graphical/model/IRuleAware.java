package com.ibm.voicetools.grammar.graphical.model;

/**
 * A grammar model that finds the rules and the grammar it stands in.
 */
public interface IRuleAware {
	/**
	 * The grammar holding the top rule, or null.
	 */
	public Grammar getTheGrammar();

	/**
	 * The top (declared) rule whose sequence holds this model, or null.
	 */
	public IRule getTheRule();

	/**
	 * The rule heading the nearest sequence that holds this model (itself when it is a rule).
	 */
	public IRule getSequenceRule();

	/**
	 * The rule heading the sequence above the sequence rule's own sequence, or null.
	 */
	public IRule getParentRuleAbove();

	/**
	 * Forgets the rules found, after the model moved.
	 */
	public void relevantRuleChanged();
}
