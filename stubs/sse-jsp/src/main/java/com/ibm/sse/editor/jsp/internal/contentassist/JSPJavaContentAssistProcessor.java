/*
 * Stand-in for the host IDE's JSP editor (com.ibm.sse.editor.jsp, com.ibm.sse.javascript; WTP's JSP tools, JST, are not
 * installed): only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sse.editor.jsp.internal.contentassist;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Java content assist inside JSP scriptlets: it needs the JSP tools' Java translation of the page,
 * which is not installed, so it proposes nothing.
 */
public class JSPJavaContentAssistProcessor extends JSPContentAssistProcessor {
	public void initialize(IResource resource) {
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition) {
		return new ICompletionProposal[0];
	}
}
