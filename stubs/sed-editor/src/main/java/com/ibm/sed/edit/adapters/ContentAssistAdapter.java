/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.adapters;

import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.IndexedNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/** The content assist of the node it is attached to. */
public interface ContentAssistAdapter extends Adapter {
	ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset, IndexedNode node);

	IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset, IndexedNode node);

	char[] getCompletionProposalAutoActivationCharacters();

	char[] getContextInformationAutoActivationCharacters();

	IContextInformationValidator getContextInformationValidator();

	String getErrorMessage();

	void initialize(IResource resource);

	void release();
}
