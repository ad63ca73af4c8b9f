/*
 * Routes content assist for JSV documents, which are VXML mixed with JSP. Partition types are
 * mapped to a shared JSV processor, a VXML-JSP processor or the JSP Java processor, and the JSP
 * bean tags are mapped to processors by tag name. When the superclass cannot choose a processor,
 * the region type at the caret decides between the Java and XML processors. Every proposal list is
 * extended with the proposals of the JSP directive processor.
 */
package com.ibm.voicetools.editor.jsv.internal.contentassist;

import com.ibm.sse.editor.jsp.internal.contentassist.JSPJavaContentAssistProcessor;
import com.ibm.sse.editor.jsp.internal.contentassist.JSPPropertyContentAssistProcessor;
import com.ibm.sse.editor.jsp.internal.contentassist.JSPUseBeanContentAssistProcessor;
import org.eclipse.wst.xml.ui.internal.contentassist.NoRegionContentAssistProcessor;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class NoRegionContentAssistProcessorForJSV extends NoRegionContentAssistProcessor {
	/**
	 * Region types that are treated as JSP regions.
	 */
	private String[] fJSPContexts = null;


	public NoRegionContentAssistProcessorForJSV() {
		// The JSP region list is filled only after the superclass constructor returns, so
		// fJSPContexts is null until then.
		super();
		initJSPContexts();
	}

	/*
	 * @see NoRegionContentAssistProcessor#initPartitionToProcessorMap()
	 */
	protected void initPartitionToProcessorMap() {
		super.initPartitionToProcessorMap();

		// One JSV processor instance serves five partition types, so any state it keeps is shared
		// across all of them.
		JSVContentAssistProcessor jsv = new JSVContentAssistProcessor();
		VXMLJSPContentAssistProcessor vxmlJspProc = new VXMLJSPContentAssistProcessor();
		addPartitionProcessor("org.eclipse.wst.sse.ST_DEFAULT", jsv); //$NON-NLS-1$
		// The XML default partition goes to the VXML-JSP processor; guessContentAssistProcessor
		// also falls back to this entry for regions that are not JSP.
		addPartitionProcessor("org.eclipse.wst.xml.XML_DEFAULT", vxmlJspProc); //$NON-NLS-1$
		addPartitionProcessor("org.eclipse.jst.jsp.DEFAULT_JSP", jsv); //$NON-NLS-1$
		addPartitionProcessor("org.eclipse.jst.jsp.JSP_DIRECTIVE", jsv); //$NON-NLS-1$
		addPartitionProcessor("org.eclipse.jst.jsp.JSP_CONTENT_DELIMITER", jsv); //$NON-NLS-1$
		addPartitionProcessor("org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT", jsv); //$NON-NLS-1$

		// Java content inside JSP is handled by the JSP Java processor
		JSPJavaContentAssistProcessor jspJava = new JSPJavaContentAssistProcessor();
		// This entry is also the fallback that guessContentAssistProcessor uses for JSP regions.
		addPartitionProcessor("org.eclipse.jst.jsp.SCRIPT.JAVA", jspJava); //$NON-NLS-1$
	}

	/*
	 * @see NoRegionContentAssistProcessor#initNameToProcessorMap()
	 */
	protected void initNameToProcessorMap() {
		super.initNameToProcessorMap();

		// bean property tags share one property processor
		JSPPropertyContentAssistProcessor prop = new JSPPropertyContentAssistProcessor();
		// setProperty and getProperty share one processor instance.
		addNameProcessor("jsp:setProperty", prop); //$NON-NLS-1$
		addNameProcessor("jsp:getProperty", prop); //$NON-NLS-1$

		JSPUseBeanContentAssistProcessor useBeanCAP = new JSPUseBeanContentAssistProcessor();
		addNameProcessor("jsp:useBean", useBeanCAP); //$NON-NLS-1$
	}

	private void initJSPContexts() {
		// Exactly five region types count as JSP; isJSPRegion walks all of them.
		fJSPContexts = new String[5];
		fJSPContexts[0] = "JSP_CLOSE"; //$NON-NLS-1$
		fJSPContexts[1] = "JSP_CONTENT"; //$NON-NLS-1$
		fJSPContexts[2] = "JSP_DECLARATION_OPEN"; //$NON-NLS-1$
		fJSPContexts[3] = "JSP_EXPRESSION_OPEN"; //$NON-NLS-1$
		fJSPContexts[4] = "JSP_SCRIPTLET_OPEN"; //$NON-NLS-1$
	} 


	private boolean isJSPRegion(IStructuredDocumentRegion textRegion) {
		String regionType = textRegion.getType();
		// Returns true on the first type that matches and false once the list is exhausted.
		for (int i = 0; i < fJSPContexts.length; i++) {
			if (regionType == fJSPContexts[i]) {
				return true;
			}
		}
		return false;
	}

	protected IContentAssistProcessor guessContentAssistProcessor(ITextViewer viewer, int documentPosition) {
		IContentAssistProcessor proc = super.guessContentAssistProcessor(viewer, documentPosition);
		// The fallback runs only when the superclass found no processor for this position; a
		// non-null result is returned unchanged.
		if (proc == null) {
			// The region is taken at the caret offset, and its type selects the fallback.
			IStructuredDocumentRegion textRegion = ((IStructuredDocument) viewer.getDocument()).getRegionAtCharacterOffset(documentPosition);
			// JSP regions fall back to the Java processor, everything else to the XML one
			if (isJSPRegion(textRegion)) {
				proc = getPartitionProcessor("org.eclipse.jst.jsp.SCRIPT.JAVA"); //$NON-NLS-1$

			}
			else {
				proc = getPartitionProcessor("org.eclipse.wst.xml.XML_DEFAULT"); //$NON-NLS-1$
			}
		}
		return proc;
	}

	/**
	 * @see IContentAssistProcessor#computeCompletionProposals(ITextViewer,
	 *      int)
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition) {
		ICompletionProposal[] proposalsReturn = null;
		ICompletionProposal[] proposals = super.computeCompletionProposals(viewer, documentPosition);
		ICompletionProposal[] jspDirectiveProposals = null;

		jspDirectiveProposals = getJSPDirectiveProposals(viewer, documentPosition);
		// The base proposals come first, followed by the directive proposals; for example, 3 base
		// and 2 directive proposals give an array of 5, with the directive ones at indexes 3 and
		// 4.
		ICompletionProposal[] proposalsNew = new ICompletionProposal[proposals.length + jspDirectiveProposals.length];
		System.arraycopy(proposals, 0, proposalsNew, 0, proposals.length);
		System.arraycopy(jspDirectiveProposals, 0, proposalsNew, proposals.length, jspDirectiveProposals.length);
		proposalsReturn = proposalsNew;
		return proposalsReturn;
	}

	private ICompletionProposal[] getJSPDirectiveProposals(ITextViewer viewer, int documentPosition) {
		ICompletionProposal[] jspDirectiveProposals;
		// The processor registered for JSP_DIRECTIVE is the shared JSV processor from
		// initPartitionToProcessorMap, so that mapping must already be set up.
		jspDirectiveProposals = (getPartitionProcessor("org.eclipse.jst.jsp.JSP_DIRECTIVE")).computeCompletionProposals(viewer, documentPosition); //$NON-NLS-1$
		return jspDirectiveProposals;
	}
}
