package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

/**
 * An element of a rule's right-hand side: token, rule reference, group, alternative, connection,
 * rule end or tag.
 */
public interface IRuleExpansion extends IGrammarElement {
	/**
	 * The alternative holding this expansion, or null.
	 */
	public RuleAlternative getAlternative();

	/**
	 * The position among the siblings that are no connection or rule, or -1.
	 */
	public int getIndexInParent();

	/**
	 * The position among all the siblings, or -1.
	 */
	public int getRealIndexInParent();

	public IRuleExpansion getPreviousSibling();

	public IRuleExpansion getNextSibling();

	/**
	 * The connector right after this expansion, or null.
	 */
	public IConnector getConnector();

	public ICommentCarrier getCommentManager();
}
