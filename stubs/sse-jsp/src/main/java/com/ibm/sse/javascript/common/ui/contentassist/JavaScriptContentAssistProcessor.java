/*
 * Stand-in for the host IDE's JSP editor (com.ibm.sse.editor.jsp, com.ibm.sse.javascript; WTP's JSP tools, JST, are not
 * installed): only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sse.javascript.common.ui.contentassist;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/** JavaScript content assist of script regions: WTP's JavaScript tools are not installed, so it proposes nothing. */
public class JavaScriptContentAssistProcessor implements IContentAssistProcessor {
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		return new ICompletionProposal[0];
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
