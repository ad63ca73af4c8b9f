/*
 * Content assist processor for VXML embedded in JSP, built on the VXML processor.
 * computeCompletionProposals merges the VXML proposals with the JSP proposals whose display
 * strings start with "JSP" or "jsp:". Element declarations come from a model query for embedded
 * VXML. The XML declaration proposal carries the configured encoding. At the document level of a
 * fragment, it adds the hidden root macros held by JSVHiddenRootElementsMacroManager, as regular
 * proposals or as macros depending on the request.
 */
package com.ibm.voicetools.editor.jsv.internal.contentassist;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import com.ibm.sse.editor.jsp.internal.contentassist.JSPContentAssistProcessor;
import com.ibm.sed.preferences.PreferenceManager;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.eclipse.wst.xml.ui.internal.editor.XMLEditorPluginImageHelper;
import com.ibm.sed.preferences.MacroHelper;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter;
import org.eclipse.wst.sse.core.utils.StringUtils;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.vxml.contentassist.VXMLContentAssistProcessor;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;
import com.ibm.voicetools.model.jsv.modelquery.ModelQueryAdapterFactoryForEmbeddedVXML;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VXMLJSPContentAssistProcessor extends VXMLContentAssistProcessor {


	/**
	 * Reads each macro element's context, enabled flag, name, completion text and cursor position.
	 */
	private MacroHelper fMacroHelper = new MacroHelper();
	/**
	 * Contexts whose macros were asked for.
	 */
	protected java.util.Set macroContexts = new java.util.HashSet();

	/**
	 * Supplies the JSP proposals that computeCompletionProposals filters and merges.
	 */
	JSPContentAssistProcessor jspContentProcessor = new JSPContentAssistProcessor();

	private static ModelQuery getModelQuery(Node node) {
		ModelQuery query = null;
		// A new adapter factory is created on each call; the query stays null when the factory
		// returns no adapter.
		ModelQueryAdapter adapter = (ModelQueryAdapter) new ModelQueryAdapterFactoryForEmbeddedVXML().adapt((INodeNotifier) node);
		if (adapter != null)
			query = adapter.getModelQuery();
		return query;
	}

	/**
	 * Looks up the element declaration through the embedded VXML model query.
	 */
	protected CMElementDeclaration getCMElementDeclaration(Node node) {
		CMElementDeclaration ed = null;

		// Only element nodes are looked up; any other node type yields null.
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			// The query is obtained from the owner document rather than from the element itself.
			ModelQuery modelQuery = getModelQuery(node.getOwnerDocument());
			if (modelQuery != null)
				ed = modelQuery.getCMElementDeclaration((Element) node);
		}

		return ed;
	}


	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition) {
		ICompletionProposal[] vxmlProposals = super.computeCompletionProposals(viewer, documentPosition);
		ICompletionProposal[] jspProposals = jspContentProcessor.computeCompletionProposals(viewer, documentPosition);
		ArrayList results = new ArrayList();
		if (vxmlProposals != null) {
			// add VXML proposals first
			results.addAll(Arrays.asList(vxmlProposals));
		}
		if (jspProposals != null) {
			for (int i = 0; i < jspProposals.length; i++) {
				String displayString = jspProposals[i].getDisplayString();
				// The prefix test is case-sensitive; for example, "jsp:useBean" and "JSP
				// expression" are kept, while "html" is dropped.
				if (displayString.startsWith("JSP") || displayString.startsWith("jsp:")) {//$NON-NLS-1$ //$NON-NLS-2$
					results.add(jspProposals[i]);
				}
			}
		}

		// VXML proposals come first and the filtered JSP ones follow; when both inputs are null
		// the result is an empty array.
		return (ICompletionProposal[]) results.toArray(new ICompletionProposal[0]);
	}

	protected void addXMLProposal(ContentAssistRequest contentAssistRequest) {
		// With an encoding of UTF-8, this gives <?xml version="1.0" encoding="UTF-8"?>.
		String dCodeName = "<?xml version=\"1.0\" encoding=\"" + VoiceXMLResourceHandler.getEncoding() + "\"?>"; //$NON-NLS-1$ //$NON-NLS-2$
		String dReplaceString = dCodeName;
		// The cursor offset equals the text length, so the caret ends up just after the inserted
		// declaration; its relevance of 1300 is higher than the 500 given to macros.
		int dOffset = dReplaceString.length();
		CustomCompletionProposal proposal = new CustomCompletionProposal(dReplaceString, contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), dOffset, XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/proinst_obj.gif"), dCodeName, null, null, 1300); //$NON-NLS-1$
		contentAssistRequest.addProposal(proposal);
	}

	protected void addStartDocumentProposals(ContentAssistRequest contentAssistRequest) {
		super.addStartDocumentProposals(contentAssistRequest);

		// notice we'd only do the root element macros if we're in the
		// start of the thing...
		if (!isJSVFragment(contentAssistRequest))
			return;
		// Root macros are offered only when the request's parent is the document node itself, not
		// when it is inside an element.
		Node parent = contentAssistRequest.getParent();
		if (parent.getNodeType() == Node.DOCUMENT_NODE) {
			addRootElementMacros(contentAssistRequest, "tag"); //$NON-NLS-1$
		}
	}

	/**
	 * Gives subclasses a chance to override/customize
	 *  
	 */
	protected String getContentTypeEntry() {
		String contentTypeID = VoiceXMLResourceHandler.getVoiceXMLJSPContentType();
		// The content type ID is followed by a newline and a space.
		return contentTypeID + "\n ";//$NON-NLS-1$
	}

	/**
	 * No JSV header usually indicates a VXML only fragment (the extraction uses no header)
	 * return true if and only if we can't find JSV stuff
	 */
	public boolean isJSVFragment(ContentAssistRequest contentAssistRequest) {
		// Returns true only when the document's first child is not a processing instruction and no
		// top-level node is a "vxml" element; for example, a document that starts with <?xml ...?>
		// gives false, and one whose only top-level node is <form> gives true.
		boolean foundJSV = false;
		Document doc = contentAssistRequest.getNode().getOwnerDocument();
		// check for first child, it may be prologue cruft
		Node aNode = doc.getFirstChild();
		if (aNode != null) {
			if (aNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				foundJSV = true;
			}
		}

		if (foundJSV == false) {
			aNode = doc.getFirstChild();
			while (aNode != null) {
				if (aNode != null && aNode.getNodeType() == Node.DOCUMENT_NODE) {
					foundJSV = true;
					break;
				}
				if (aNode != null && aNode.getNodeType() == Node.ELEMENT_NODE && "vxml".equals(aNode.getNodeName())) { //$NON-NLS-1$
					foundJSV = true;
					break;
				}
				aNode = aNode.getNextSibling();
			}
		}

		return (foundJSV == false);
	}

	/**
	 * Builds the root element and its attributes from the default DTD of the
	 * content type.
	 * 
	 * @return The rootElementAndAttributes value
	 */
	protected String getRootElementAndAttributes() {
		// The root element text is written by a generator built from the content type's default
		// DTD, into a string buffer that is then returned.
		LanguageDTD languageDTD = LanguageCatalog.getDefaultDTDForContentType(getContentTypeID());
		NewFileContentGenerator nfcg = new NewFileContentGenerator(languageDTD);

		StringWriter result = new StringWriter();
		nfcg.writeRootElement(new PrintWriter(result), /*include root element
													 */true);
		return result.toString();
	}

	protected void addRootElementMacros(ContentAssistRequest contentAssistRequest, String context) {
		if (contentAssistRequest == null)
			return;

		boolean insideTag = false;
		try {
			// insideTag is true when the preceding region's text is exactly "<"; a missing region
			// or missing text raises NullPointerException, which is caught, leaving it false.
			insideTag = contentAssistRequest.getDocumentRegion().getPrevious().getFullText().equals("<"); //$NON-NLS-1$ 
		}
		catch (NullPointerException e) {
		}

		// Each requested context is recorded in macroContexts, even if no macro is added
		// afterwards.
		macroContexts.add(context);

		PreferenceManager pMan = JSVHiddenRootElementsMacroManager.getXMLMacroManager();

		if (pMan == null)
			return;

		// When the request says proposals should not be separated, macros are added as ordinary
		// proposals; otherwise they go to the separate macro list.
		boolean crashOnCodeBlock = !contentAssistRequest.shouldSeparate();

		Node root = pMan.getRootElement();
		if (root == null)
			return;
		// Only element children of the root are considered; text and other nodes are skipped.
		for (Node aNode = root.getFirstChild(); aNode != null; aNode = aNode.getNextSibling()) {
			if (aNode.getNodeType() != Node.ELEMENT_NODE)
				continue;

			Element element = (Element) aNode;
			boolean contextOK = fMacroHelper.isContext(element, context);
			if (contextOK && fMacroHelper.isEnabled(element)) {
				String helper = fMacroHelper.getCompletionString(element);
				if (helper != null) {
					// The escaped copy is used only as the proposal's additional info; the
					// inserted text is the raw completion string.
					helper = StringUtils.convertToHTMLContent(helper);
				}
				String macroName = fMacroHelper.getName(element);
				// Inside a tag, the replacement starts one character earlier so the typed "<" is
				// replaced; for example, a request starting at offset 11 with "<" at 10 replaces
				// from offset 10.
				CustomCompletionProposal p = new CustomCompletionProposal(fMacroHelper.getCompletionString(element), contentAssistRequest.getReplacementBeginPosition() - (insideTag ? 1 : 0), contentAssistRequest.getReplacementLength(), fMacroHelper.getCursorPosition(element), XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/tag-macro.gif"), macroName, null, helper, 500); //$NON-NLS-1$
				if (crashOnCodeBlock) {
					contentAssistRequest.addProposal(p);
				}
				else {
					contentAssistRequest.addMacro(p);
				}
			}
		}
	}
}
