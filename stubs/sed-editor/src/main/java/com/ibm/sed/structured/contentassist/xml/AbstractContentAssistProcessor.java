/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.contentassist.xml;

import com.ibm.sed.flatmodel.Region;
import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.modelquery.ModelQueryUtil;
import com.ibm.sed.preferences.MacroHelper;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.structured.contentassist.CustomCompletionProposal;
import com.ibm.sed.structured.text.ITextRegion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Content assist of an XML model: finds the node and region at the cursor, and proposes the elements
 * and attributes that the document's content model (WTP's model query) allows there, plus macros.
 */
public abstract class AbstractContentAssistProcessor implements IContentAssistProcessor {
	protected ITextViewer fTextViewer;
	protected char[] completionProposalAutoActivationCharacters;
	protected char[] contextInformationAutoActivationCharacters;
	protected String fErrorMessage;
	protected SourceEditorImageHelper fSourceEditorImageHelper = new SourceEditorImageHelper();
	protected Object fCommonUIImageHelper = fSourceEditorImageHelper;
	protected MacroHelper fMacroHelper = new MacroHelper();
	protected List macroContexts = new ArrayList();
	protected com.ibm.sed.contentassist.xml.AbstractContentModelGenerator fGenerator;

	public AbstractContentAssistProcessor() {
		init();
	}

	protected void init() {
	}

	public void release() {
	}

	protected PreferenceManager getMacroManager() {
		return null;
	}

	protected com.ibm.sed.contentassist.xml.AbstractContentModelGenerator getContentGenerator() {
		if (fGenerator == null)
			fGenerator = new com.ibm.sed.contentassist.xml.AbstractContentModelGenerator() {
			};
		return fGenerator;
	}

	protected ModelQuery getModelQuery(Node node) {
		Document document = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
		return document == null ? null : ModelQueryUtil.getModelQuery(document);
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition) {
		fTextViewer = viewer;
		fErrorMessage = null;
		if (!(viewer instanceof com.ibm.sed.editor.StructuredTextViewer))
			return new ICompletionProposal[0];
		IndexedNode node = ((com.ibm.sed.editor.StructuredTextViewer) viewer).getModel().getNode(documentPosition);
		if (!(node instanceof XMLNode))
			return new ICompletionProposal[0];
		ITextRegion region = getCompletionRegion(documentPosition, (XMLNode) node);
		String match = "";
		if (region != null && documentPosition > region.getStartOffset() && documentPosition <= region.getTextEndOffset())
			match = region.getText().substring(0, documentPosition - region.getStartOffset());
		ContentAssistRequest request = computeCompletionProposals(documentPosition, match, region, (XMLNode) node, (XMLNode) node);
		return request == null ? new ICompletionProposal[0] : request.getCompletionProposals();
	}

	protected ITextRegion getCompletionRegion(int documentPosition, XMLNode node) {
		com.ibm.sed.structured.text.IStructuredDocumentRegion flatNode = node.getFirstFlatNode();
		return flatNode == null ? null : flatNode.getRegionAtCharacterOffset(documentPosition > 0 ? documentPosition - 1 : 0);
	}

	protected ContentAssistRequest newContentAssistRequest(Node node, Node parent, Region region, int begin, int length, String filter) {
		return new ContentAssistRequest(node, parent, region, begin, length, filter);
	}

	protected ContentAssistRequest computeCompletionProposals(int documentPosition, String matchString, ITextRegion completionRegion, XMLNode treeNode, XMLNode xmlnode) {
		Node parent = treeNode.getNodeType() == Node.DOCUMENT_NODE ? treeNode : treeNode.getParentNode();
		ContentAssistRequest request = newContentAssistRequest(treeNode, parent, completionRegion, documentPosition - matchString.length(), matchString.length(), matchString);
		if (parent == null || parent.getNodeType() == Node.DOCUMENT_NODE)
			addStartDocumentProposals(request);
		else
			addTagInsertionProposals(request, getElementIndex(treeNode));
		return request;
	}

	protected ContentAssistRequest computeAttributeProposals(int documentPosition, String matchString, Region completionRegion, XMLNode treeNode, XMLNode xmlnode) {
		ContentAssistRequest request = newContentAssistRequest(treeNode, treeNode.getParentNode(), completionRegion, documentPosition - matchString.length(), matchString.length(), matchString);
		addAttributeNameProposals(request);
		return request;
	}

	protected int getElementIndex(Node node) {
		int index = 0;
		for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling())
			index++;
		return index;
	}

	protected CMElementDeclaration getCMElementDeclaration(Node node) {
		ModelQuery modelQuery = node == null ? null : getModelQuery(node);
		return modelQuery == null || !(node instanceof Element) ? null : modelQuery.getCMElementDeclaration((Element) node);
	}

	/**
	 * This stub ignores index and returns every local element of the parent's declaration, with no
	 * check of what may legally stand at that child position; the structured editor's processor
	 * asks the model query which children can be inserted at that index.
	 */
	protected List getAvailableChildrenAtIndex(Element parent, int index) {
		List result = new ArrayList();
		CMElementDeclaration declaration = getCMElementDeclaration(parent);
		if (declaration != null) {
			CMNamedNodeMap elements = declaration.getLocalElements();
			for (int i = 0; i < elements.getLength(); i++)
				result.add(elements.item(i));
		}
		return result;
	}

	protected List getAvailableRootChildren(Document document, int childIndex) {
		List result = new ArrayList();
		ModelQuery modelQuery = getModelQuery(document);
		if (modelQuery != null && modelQuery.getCorrespondingCMDocument(document) != null) {
			CMNamedNodeMap elements = modelQuery.getCorrespondingCMDocument(document).getElements();
			for (int i = 0; i < elements.getLength(); i++)
				result.add(elements.item(i));
		}
		return result;
	}

	protected boolean beginsWith(String aString, String prefix) {
		if (aString == null || prefix == null)
			return true;
		return aString.toLowerCase().startsWith(prefix.toLowerCase());
	}

	protected String getRequiredName(Node parentOrOwner, CMNode cmnode) {
		return cmnode == null ? null : cmnode.getNodeName();
	}

	protected String getRequiredText(Node parentOrOwner, CMElementDeclaration elementDecl) {
		StringBuffer buffer = new StringBuffer();
		getContentGenerator().generateTag(parentOrOwner, elementDecl, buffer);
		return buffer.toString();
	}

	/**
	 * Always null in this stub, so tag proposals carry no additional information; the structured
	 * editor's processor supplies documentation taken from the content model.
	 */
	protected String getAdditionalInfo(CMElementDeclaration parentType, CMNode node) {
		return null;
	}

	protected void addProposal(ContentAssistRequest request, String text, int cursor, String name, String info) {
		request.addProposal(new CustomCompletionProposal(text, request.getReplacementBeginPosition(), request.getReplacementLength(), cursor, fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), name, null, info, 1000));
	}

	/**
	 * Empty in this stub, so nothing is proposed when the cursor's node is the document or a child
	 * of the document; the structured editor's processor proposes there, for instance the root
	 * elements the content model allows.
	 */
	protected void addStartDocumentProposals(ContentAssistRequest contentAssistRequest) {
	}

	protected void addTagInsertionProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
		Node parent = contentAssistRequest.getParent();
		if (!(parent instanceof Element))
			return;
		List children = getAvailableChildrenAtIndex((Element) parent, childPosition);
		for (int i = 0; i < children.size(); i++) {
			CMElementDeclaration declaration = (CMElementDeclaration) children.get(i);
			String name = getRequiredName(parent, declaration);
			if (beginsWith(name, contentAssistRequest.getMatchString().replaceFirst("^<", ""))) {
				String text = getRequiredText(parent, declaration);
				addProposal(contentAssistRequest, text, text.indexOf('>') + 1, name, getAdditionalInfo(null, declaration));
			}
		}
	}

	protected void addTagNameProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
		Node parent = contentAssistRequest.getParent();
		if (!(parent instanceof Element))
			return;
		List children = getAvailableChildrenAtIndex((Element) parent, childPosition);
		for (int i = 0; i < children.size(); i++) {
			String name = getRequiredName(parent, (CMNode) children.get(i));
			if (beginsWith(name, contentAssistRequest.getMatchString()))
				addProposal(contentAssistRequest, name, name.length(), name, null);
		}
	}

	protected void addTagCloseProposals(ContentAssistRequest contentAssistRequest) {
		Node node = contentAssistRequest.getNode();
		if (node instanceof Element && !node.hasChildNodes())
			addProposal(contentAssistRequest, "></" + node.getNodeName() + ">", 1, "</" + node.getNodeName() + ">", null);
	}

	protected void addAttributeNameProposals(ContentAssistRequest contentAssistRequest) {
		Node node = contentAssistRequest.getNode();
		CMElementDeclaration declaration = getCMElementDeclaration(node);
		if (declaration == null)
			return;
		CMNamedNodeMap attributes = declaration.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.item(i).getNodeName();
			if (((Element) node).getAttributeNode(name) == null && beginsWith(name, contentAssistRequest.getMatchString()))
				addProposal(contentAssistRequest, name + "=\"\"", name.length() + 2, name, null);
		}
	}

	/**
	 * Empty in this stub, so no entity reference proposals are ever made; the structured editor's
	 * processor proposes the entity references available in the document.
	 */
	protected void addEntityProposals(ContentAssistRequest contentAssistRequest, int documentPosition, Region completionRegion, XMLNode treeNode) {
	}

	protected void addMacros(ContentAssistRequest contentAssistRequest, String context) {
		PreferenceManager manager = getMacroManager();
		if (manager == null || manager.getRootElement() == null)
			return;
		NodeList macros = manager.getRootElement().getChildNodes();
		for (int i = 0; i < macros.getLength(); i++) {
			Node macro = macros.item(i);
			if (macro.getNodeType() != Node.ELEMENT_NODE || !fMacroHelper.isContext(macro, context) || !fMacroHelper.isEnabled(macro))
				continue;
			if (beginsWith(fMacroHelper.getName(macro), contentAssistRequest.getMatchString()))
				contentAssistRequest.addMacro(new CustomCompletionProposal(fMacroHelper.getCompletionString(macro), contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), fMacroHelper.getCursorPosition(macro), fSourceEditorImageHelper.getImage(fMacroHelper.getIconLocation(macro)), fMacroHelper.getName(macro), null, null, 500));
		}
	}

	protected boolean isCursorAfterXMLPI(ContentAssistRequest request) {
		Node first = request.getNode() == null || request.getNode().getOwnerDocument() == null ? null : request.getNode().getOwnerDocument().getFirstChild();
		return first != null && first.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE;
	}

	protected boolean isCursorAfterDoctype(ContentAssistRequest request) {
		Document document = request.getNode() == null ? null : request.getNode().getOwnerDocument();
		return document != null && document.getDoctype() != null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentPosition) {
		return new IContextInformation[0];
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return completionProposalAutoActivationCharacters;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return contextInformationAutoActivationCharacters;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		return fErrorMessage;
	}
}
