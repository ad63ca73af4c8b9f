/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist.xml;

import com.ibm.sed.edit.adapters.ContentAssistAdapter;
import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.Notifier;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

/** XML content assist as an adapter of the node at the cursor. */
public class XMLContentAssistAdapter extends com.ibm.sed.structured.contentassist.xml.AbstractContentAssistProcessor implements ContentAssistAdapter {
	protected IResource resource;

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset, IndexedNode node) {
		return computeCompletionProposals(viewer, documentOffset);
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset, IndexedNode node) {
		return computeContextInformation(viewer, documentOffset);
	}

	public void initialize(IResource resource) {
		this.resource = resource;
	}

	public boolean isAdapterForType(Object type) {
		return type == ContentAssistAdapter.class;
	}

	public void notifyChanged(Notifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
	}
}
