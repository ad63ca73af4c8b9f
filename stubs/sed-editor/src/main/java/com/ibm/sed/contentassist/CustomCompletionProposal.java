/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist;

import org.eclipse.swt.graphics.Image;

/** The older name of the structured editor's completion proposal. */
public class CustomCompletionProposal extends com.ibm.sed.structured.contentassist.CustomCompletionProposal {
	public CustomCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition, Image image, String displayString, org.eclipse.jface.text.contentassist.IContextInformation contextInformation, String additionalProposalInfo, int relevance) {
		super(replacementString, replacementOffset, replacementLength, cursorPosition, image, displayString, contextInformation, additionalProposalInfo, relevance);
	}
}
