package com.ibm.voicetools.editor.lxml.contentassist;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import com.ibm.voicetools.editor.contentassist.VoicetoolsContentAssistProcessor;
import org.eclipse.wst.xml.ui.internal.editor.XMLEditorPluginImageHelper;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import com.ibm.voicetools.model.lxml.contenttype.IContentTypeIdentifierForLXML;
import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Content assist for lexicon documents. At document level it offers its own xml/DOCTYPE/root
 * proposals, and the root element is always proposed as a full template with attributes.
 */
public class LXMLContentAssistProcessor extends VoicetoolsContentAssistProcessor {
	protected String getContentTypeID() {
		return IContentTypeIdentifierForLXML.ContentTypeID_LXML;
	}

	protected void addTagInsertionProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
		Node parent = contentAssistRequest.getParent();
		Node node = null;
		if (parent != null && parent.getNodeType() == Node.DOCUMENT_NODE && !isCursorAfterXMLPI(contentAssistRequest)) {
			// we are not in a tag, so we are either adding content into the
			// document root, or nothing at all.
			addMacros(contentAssistRequest, "tag"); //$NON-NLS-1$
			return;
		}
		// see if a doctype and/or xml declarations already exist in this doc
		if (parent.getNodeType() == Node.DOCUMENT_NODE) {
			boolean xmlDeclExists = false;
			boolean doctypeExists = false;
			// Stays -1 when the document has neither an xml declaration nor a DOCTYPE. Every
			// replacement position is then >= docOffset, so root proposals are offered and the
			// declaration proposal never is.
			int docOffset = -1;
			node = parent.getFirstChild();
			while (node != null) {
				boolean isXmlDecl = (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE && node.getNodeName().equals("xml")); //$NON-NLS-1$
				boolean isDoctype = (node.getNodeType() == Node.DOCUMENT_TYPE_NODE);
				// An xml declaration always sets the offset; a DOCTYPE sets it only if nothing has
				// yet. The result is the end of the xml declaration's first region, or, without
				// one, the end of the first DOCTYPE.
				if (isXmlDecl || (isDoctype && docOffset < 0)) {
					// offset is the startOffset + length of the first region
					docOffset = ((IDOMNode) node).getFirstStructuredDocumentRegion().getStartOffset() + ((IDOMNode) node).getFirstStructuredDocumentRegion().getTextLength();
				}
				xmlDeclExists = xmlDeclExists || isXmlDecl;
				doctypeExists = doctypeExists || isDoctype;
				node = node.getNextSibling();
			}
			// add xml decl if it doesnt exist and we are before the declarations
			if (!xmlDeclExists && contentAssistRequest.getReplacementBeginPosition() < docOffset) {
				addXMLProposal(contentAssistRequest);
			}
			// add the root element proposals after the declarations
			if (contentAssistRequest.getReplacementBeginPosition() >= docOffset) {
				List vtest = getAvailableRootChildren((Document) parent, childPosition);
				for (int i = 0; i < vtest.size(); i++) {
					CMElementDeclaration ed = (CMElementDeclaration) vtest.get(i);
					if (ed != null) {
						String proposedInfo = getRequiredText(parent, ed);
						String repString = getRequiredName(parent, ed);
						// The root element needs its attributes to be valid.
						if (getRootElementName().compareTo(repString) == 0)
							proposedInfo = getRootElementAndAttributes();
						// Cursor position within the inserted text, measured from its start.
						int replacementOffset = getContentGenerator().getMinimalStartTagLength(parent, ed);
						String additionalInfo = getAdditionalInfo(null, ed);
						contentAssistRequest.addProposal(new CustomCompletionProposal(proposedInfo, contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), replacementOffset, XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/element_obj.gif"), repString, null, additionalInfo, 500)); //$NON-NLS-1$
					}
				}
			}
			// add user macros
			addMacros(contentAssistRequest, "tag"); //$NON-NLS-1$
			return;
		}
		super.addTagInsertionProposals(contentAssistRequest, childPosition);
	}
/* (non-Javadoc)
 * @see com.ibm.sse.editor.xml.contentassist.XMLContentAssistProcessor#addTagNameProposals(com.ibm.sse.editor.xml.contentassist.ContentAssistRequest, int)
 */
protected void addTagNameProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
	CMElementDeclaration ed = null;
	Node parent = contentAssistRequest.getParent();
	IDOMNode node = (IDOMNode) contentAssistRequest.getNode();
	CMNode cmnode = null;
	String matchString = contentAssistRequest.getMatchString();
	if (parent.getNodeType() == Node.DOCUMENT_NODE) {
		List vtest = getAvailableRootChildren((Document) parent, childPosition);
		for (int i = 0; i < vtest.size(); i++) {
			cmnode = (CMNode) vtest.get(i);
			if (cmnode != null) {
				ed = null;
				String repString = getRequiredName(parent, cmnode);
				String realRepString = getRequiredName(parent, cmnode);
				// name and replacement string info differs depending on the
				// position.
				// Special case for the root element.
				if (getRootElementName().compareTo(realRepString) == 0)
					repString = getRootElementAndAttributes().substring(1);

				if (beginsWith(repString, matchString)) {
					// set up alterateCursorPosition
					int cLength;
					if ((node != null && node.getAttributes() != null && node.getAttributes().getLength() > 0) || (node.getNodeType() != Node.TEXT_NODE && node.getFirstStructuredDocumentRegion().isEnded())) {
						// then just add the name, since there are already
						// attributes outside the cursor position waiting
						cLength = repString.length();
					} else {
						cLength = repString.length();
						if (cmnode instanceof CMElementDeclaration) {
							ed = (CMElementDeclaration) cmnode;
							if (ed.getContentType() == CMElementDeclaration.ANY) {
								// then ONLY add the name, and move cursor past >
								repString = repString + getContentGenerator().getStartTagClose(parent, ed);
								cLength = repString.length();
							} else {
								// then add the start tag name and an end tag,
								// along with the '>', '</', and '>', and move
								// cursor past the initial '>'
								cLength = repString.length() + 1;
								// The root template already carries its end tag, so no second one
								// is appended for the root.
								if (getRootElementName().compareTo(realRepString) != 0)
									repString = repString + "></" + getRequiredName(parent, ed) + ">"; //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
					String additionalInfo = getAdditionalInfo(null, cmnode);
					// Relevance 1200 ranks these name proposals above the 500 used for tag
					// insertion.
					contentAssistRequest.addProposal(new CustomCompletionProposal(repString, contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), cLength, XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/element_obj.gif"), getRequiredName(parent, cmnode), null, additionalInfo, 1200)); //$NON-NLS-1$
				}
			}
		}
		return;
	}
	super.addTagNameProposals(contentAssistRequest, childPosition);
}
protected String getRootElementAndAttributes() {
	// Shared by both root proposals and addXMLProposal. Start tag, locale as xml:lang, the
	// synthesizer pieces, a comment holding the user message, a blank line and the end tag.
	return LXMLResourceHandler.getString("LXMLStartTag")+LXMLResourceHandler.getXmlLang() +LXMLResourceHandler.getString("LXMLSynthesizerStartTag2")+ LXMLResourceHandler.getString("LXMLSynthesizerStartTag3")+"    <!-- "+LXMLResourceHandler.getString("LXMLUserMessage")+
" -->\n\n"+LXMLResourceHandler.getString("LXMLEndTag");
}
	/**
	 * Returns the encoding currently set in the voice toolkit.
	 * 
	 * @return java.lang.String
	 */
	protected String editorUniqueGetEncoding() {
		// The cast requires the plugin registered under this id to be a VoiceToolkitPlugin.
		Plugin plugin = VoiceToolkitPlugin.getDefault();
		String currentEncoding = ((VoiceToolkitPlugin) plugin).getCurrentEncoding();
		return currentEncoding;
	}
	protected String getRootElementName() {
		return "lexicon"; //$NON-NLS-1$
	}
	/**
	 * @param contentAssistRequest
	 */
	protected void addXMLProposal(ContentAssistRequest contentAssistRequest) {
		// Whole new-document text: xml declaration with the toolkit's current encoding, DOCTYPE
		// line, then the root template. The cursor ends after all of it.
		String str = LXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") + LXMLResourceHandler.getEncoding() + LXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") + LXMLResourceHandler.getDoctypeEntry() + getRootElementAndAttributes(); //$NON-NLS-1$
		String proposedInfo = str;
		contentAssistRequest.addProposal(new CompletionProposal(proposedInfo, contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), proposedInfo.length(), XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/proinst_obj.gif"), "<?xml ... ?>", null, null)); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * Adds the doctype to the list of proposals
	 */
	protected void addDocTypeProposal(ContentAssistRequest contentAssistRequest) {
		String proposedInfo = LXMLResourceHandler.getDoctypeEntry();
		// The cursor offset 10 is the length of "<!DOCTYPE ", the prefix built by getDoctypeIntro,
		// so the cursor lands on the root name.
		contentAssistRequest.addProposal(new CustomCompletionProposal(proposedInfo, contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), 10, XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/doctype.gif"), "<!DOCTYPE ... >", null, null, 600)); //$NON-NLS-1$ //$NON-NLS-2$
	}
	protected int getEditMode() {
		return 2;
	}
	/**
	 * Gets the validChildren that are allowed at this position. This is found by
	 * seeing what the parent nodes content model is, and then figuring out what
	 * children of that CMD make sense given the node 'at this position' in the
	 * tree and the 'parent' node
	 */
	protected List getAvailableChildrenAtIndex(Element parent, int index) {
		List result = new ArrayList();
		CMElementDeclaration parentCMElementDecl = getCMElementDeclaration(parent);
		if (parentCMElementDecl != null) {
			// the edit mode decides which insert actions are collected
			int editMode = getEditMode();
			// getEditMode is fixed at 2 here, so the first value of each conditional is used. A
			// subclass changing getEditMode switches both arguments together.
			ModelQueryUtil.getModelQuery(parent.getOwnerDocument()).getInsertActions(parent, parentCMElementDecl, index, (editMode == 2 ? 6 : 2), (editMode == 2 ? 2 : 0), result);
		}
		return result;
	}

}
