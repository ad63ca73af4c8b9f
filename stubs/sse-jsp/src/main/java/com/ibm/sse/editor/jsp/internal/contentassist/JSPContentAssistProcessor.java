/*
 * Stand-in for the host IDE's JSP editor (com.ibm.sse.editor.jsp, com.ibm.sse.javascript; WTP's JSP tools, JST, are not
 * installed): only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sse.editor.jsp.internal.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * JSP content assist: proposes the JSP elements (scriptlet, expression, declaration, comment), the
 * JSP directives and the standard jsp: actions whose text starts with what is typed before the
 * caret (from its last "<").
 */
public class JSPContentAssistProcessor implements IContentAssistProcessor {
	/** {display string, inserted text, caret offset in the inserted text} */
	private static final String[][] ELEMENTS = {
		{"JSP scriptlet <% %>", "<%  %>", "3"},
		{"JSP expression <%= %>", "<%=  %>", "4"},
		{"JSP declaration <%! %>", "<%!  %>", "4"},
		{"JSP comment <%-- --%>", "<%--  --%>", "5"},
		{"JSP page directive", "<%@ page  %>", "9"},
		{"JSP include directive", "<%@ include file=\"\" %>", "18"},
		{"JSP taglib directive", "<%@ taglib uri=\"\" prefix=\"\" %>", "16"},
		{"jsp:include", "<jsp:include page=\"\"/>", "19"},
		{"jsp:forward", "<jsp:forward page=\"\"/>", "19"},
		{"jsp:param", "<jsp:param name=\"\" value=\"\"/>", "17"},
		{"jsp:useBean", "<jsp:useBean id=\"\" class=\"\"/>", "17"},
		{"jsp:getProperty", "<jsp:getProperty name=\"\" property=\"\"/>", "23"},
		{"jsp:setProperty", "<jsp:setProperty name=\"\" property=\"\"/>", "23"},
	};

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition) {
		String prefix = prefix(viewer.getDocument(), documentPosition);
		List proposals = new ArrayList();
		for (int i = 0; i < ELEMENTS.length; i++) {
			if (ELEMENTS[i][1].startsWith(prefix)) {
				proposals.add(new CompletionProposal(ELEMENTS[i][1], documentPosition - prefix.length(), prefix.length(), Integer.parseInt(ELEMENTS[i][2]), null, ELEMENTS[i][0], null, null));
			}
		}
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/** What is typed from the last "<" before the caret, or "" when a blank or ">" comes first. */
	static String prefix(IDocument document, int offset) {
		try {
			for (int i = offset - 1; i >= 0; i--) {
				char c = document.getChar(i);
				if (c == '<')
					return document.get(i, offset - i);
				if (Character.isWhitespace(c) || c == '>')
					break;
			}
		} catch (BadLocationException e) {
			// an offset past the document proposes everything
		}
		return "";
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] {'<'};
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
