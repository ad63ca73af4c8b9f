/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.contentassist.xml;

import com.ibm.sed.flatmodel.Region;
import com.ibm.sed.structured.contentassist.CustomCompletionProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.w3c.dom.Node;

/** One content assist request: where the text is replaced, the node and region there, and the proposals. */
public class ContentAssistRequest {
	protected Node node;
	protected Node parent;
	protected Region region;
	protected int replacementBeginPosition;
	protected int replacementLength;
	protected String matchString;
	protected List proposals = new ArrayList();
	protected List macros = new ArrayList();

	public ContentAssistRequest(Node node, Node parent, Region region, int begin, int length, String filter) {
		this.node = node;
		this.parent = parent;
		this.region = region;
		this.replacementBeginPosition = begin;
		this.replacementLength = length;
		this.matchString = filter;
	}

	public void addProposal(ICompletionProposal proposal) {
		proposals.add(proposal);
	}

	public void addMacro(ICompletionProposal proposal) {
		macros.add(proposal);
	}

	public Node getNode() {
		return node;
	}

	public Node getParent() {
		return parent;
	}

	public Region getRegion() {
		return region;
	}

	public int getReplacementBeginPosition() {
		return replacementBeginPosition;
	}

	public int getReplacementLength() {
		return replacementLength;
	}

	public String getMatchString() {
		return matchString == null ? "" : matchString;
	}

	public boolean shouldSeparate() {
		return !proposals.isEmpty() && !macros.isEmpty();
	}

	public List getProposals() {
		return proposals;
	}

	public List getMacros() {
		return macros;
	}

	public ICompletionProposal[] getCompletionProposals() {
		List all = new ArrayList(proposals);
		all.addAll(macros);
		return (ICompletionProposal[]) all.toArray(new ICompletionProposal[all.size()]);
	}
}
