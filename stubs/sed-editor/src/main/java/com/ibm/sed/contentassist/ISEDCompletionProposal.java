/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/** A completion proposal with a relevance, to sort proposals by. */
public interface ISEDCompletionProposal extends ICompletionProposal {
	int getRelevance();
}
