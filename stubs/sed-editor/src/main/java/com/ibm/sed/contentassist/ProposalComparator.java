/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/** Orders proposals by relevance (highest first), then by display string. */
public class ProposalComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		int r1 = o1 instanceof ISEDCompletionProposal ? ((ISEDCompletionProposal) o1).getRelevance() : 0;
		int r2 = o2 instanceof ISEDCompletionProposal ? ((ISEDCompletionProposal) o2).getRelevance() : 0;
		if (r1 != r2)
			return r2 - r1;
		return ((ICompletionProposal) o1).getDisplayString().compareToIgnoreCase(((ICompletionProposal) o2).getDisplayString());
	}
}
