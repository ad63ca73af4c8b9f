package com.ibm.voicetools.grammar.graphical.model;

import java.util.List;

/**
 * A model holding a list of rule expansions: a rule (through its sequence) or an alternative.
 */
public interface IRuleExpansionContainer {
	public void addExpansion(IRuleExpansion toAdd);

	public void addExpansionAt(int index, IRuleExpansion toAdd);

	/**
	 * Adds toAdd in front of ref.
	 */
	public void addExpansionAt(IRuleExpansion toAdd, IGrammarElement ref);

	/**
	 * Removes the expansion and returns the index it had, or -1.
	 */
	public int removeExpansion(IRuleExpansion toRemove);

	public void replaceExpansion(IRuleExpansion oldExpansion, IRuleExpansion newExpansion);

	public List getExpansions();

	public void setExpansions(List expansions);

	public int getNumExpansions();
}
