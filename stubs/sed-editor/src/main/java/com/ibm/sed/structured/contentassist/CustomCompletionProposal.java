/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.contentassist;

import org.eclipse.swt.graphics.Image;

/** A completion proposal with its own cursor position and relevance: WTP's. */
public class CustomCompletionProposal extends org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal implements com.ibm.sed.contentassist.ISEDCompletionProposal {
	public CustomCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition, Image image, String displayString, org.eclipse.jface.text.contentassist.IContextInformation contextInformation, String additionalProposalInfo, int relevance) {
		super(replacementString, replacementOffset, replacementLength, cursorPosition, image, displayString, contextInformation, additionalProposalInfo, relevance);
	}
}
