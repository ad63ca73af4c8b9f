/*
 * Supplies content-assist proposals for CCXML documents, building on the generic XML processor.
 * init registers this object as a listener on the CCXML preference store and reads the
 * auto-activation settings; a change to either of two keys re-reads them, and release removes the
 * listener. At document level it builds its own proposals: an XML declaration, a DOCTYPE entry,
 * macros and root-level tags. Choosing the root element inserts a whole skeleton of declaration,
 * doctype and empty root element built from resource strings. Positions inside the element tree go
 * to the superclass.
 */
package com.ibm.voicetools.editor.ccxml.contentassist;

import com.ibm.etools.contentmodel.CMElementDeclaration;
import com.ibm.etools.contentmodel.CMNode;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.structured.contentassist.CustomCompletionProposal;
import com.ibm.sed.structured.contentassist.xml.AbstractContentAssistProcessor;
import com.ibm.sed.structured.contentassist.xml.ContentAssistRequest;
import com.ibm.sed.structured.contentassist.xml.SourceEditorImageHelper;
import com.ibm.sed.structured.text.ITextRegion;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;
import com.ibm.voicetools.editor.ccxml.preferences.CCXMLMacroManager;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CCXMLContentAssistProcessor extends AbstractContentAssistProcessor  implements IPropertyChangeListener {

	/**
	 * Filled lazily by getPreferenceStore, so that after the first call init, reinit and release
	 * all work with the same store.
	 */
	protected IPreferenceStore fPreferenceStore = null;

	protected PreferenceManager getMacroManager(){
		return CCXMLMacroManager.getXMLMacroManager();
	}
	
	/**
	 * Initialize.
	 */
	protected void init() {
		getPreferenceStore().addPropertyChangeListener(this);
		reinit();
	}
	
	/**
	 * re-get basic internal preferences for the content assist processor.
	 */
	protected void reinit() {
		// When auto-propose is on, each character of the configured code string becomes a trigger;
		// for example, "<." gives two triggers. Null turns automatic activation off.
		if (getPreferenceStore().getBoolean("autoPropose")) {
			super.completionProposalAutoActivationCharacters = getPreferenceStore().getString("autoProposeCode").toCharArray();
		}
		else {
			super.completionProposalAutoActivationCharacters = null;
		}
	}
	
	/**
	 * Clean up.
	 */
	public void release() {
		super.release();
		// The listener must be removed here, or the store would go on calling reinit on a
		// processor that has been released.
		getPreferenceStore().removePropertyChangeListener(this);
	}
	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String p = event.getProperty();
		// Only these two keys affect the activation characters, so every other preference change
		// is ignored.
		if (p.compareTo("autoPropose") == 0 || p.compareTo("autoProposeCode") == 0) {
			reinit();
		}
	}

	/**
	 * Our preference store.
	 * @return IPreferenceStore
	 */
	protected IPreferenceStore getPreferenceStore(){
		if (fPreferenceStore == null) {
			// The store is looked up by the same id string that the CCXML content type handler
			// reports.
			fPreferenceStore = CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.CCXML");
		}
		return fPreferenceStore;
	}
	
	protected ContentAssistRequest computeCompletionProposals(int documentPosition, String matchString, ITextRegion completionRegion, XMLNode treeNode, XMLNode xmlnode) {
	
		ContentAssistRequest contentAssistRequest = null;
		// Returns the superclass request unchanged.
		contentAssistRequest = super.computeCompletionProposals(documentPosition, matchString, completionRegion, treeNode, xmlnode);
		return contentAssistRequest;
	}
	
	protected String getDocTypeEntry() {
		return CCXMLResourceHandler.getDoctypeEntry();
	}
	
	protected String getEncoding() {
		return CCXMLResourceHandler.getEncoding();
	}
	
	/**
	 * @return String
	 */
	protected String getRootElementName() {
		return "ccxml"; //$NON-NLS-1$
	}

	protected String getRootElementAndAttributes() {
		String s = ""; //$NON-NLS-1$
		
		// The skeleton is an XML declaration carrying the configured encoding, then the doctype
		// entry, then the root start and end tags.
		s = CCXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") + //$NON-NLS-1$
				 CCXMLResourceHandler.getEncoding() +//$NON-NLS-1$
				CCXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") + //$NON-NLS-1$
				CCXMLResourceHandler.getDoctypeEntry() +//$NON-NLS-1$
				CCXMLResourceHandler.getString("CCXMLStartTag") + CCXMLResourceHandler.getString("CCXMLEndTag"); //$NON-NLS-1$ //$NON-NLS-2$
		return s;
	}
	
	protected void addDocTypeProposal(ContentAssistRequest request) {
		String pi= getDocTypeEntry();
		

			// Relevance 600 is higher than the 500 given to root-level tag proposals.
			request.addProposal(new CustomCompletionProposal(
					pi,
					request.getReplacementBeginPosition(),
					request.getReplacementLength(),
					10,
					((SourceEditorImageHelper)fCommonUIImageHelper).getImage("icons/doctype.gif"),
					"<!DOCTYPE ... >",//$NON-NLS-1$
					null,
					null,
					600));
}

	protected void addXMLProposal(ContentAssistRequest request) {
		// This proposal inserts the full document skeleton, not only the declaration.
		String pi=
		CCXMLResourceHandler.getString("CCXMLEditorXMLProcessingInstructionStart") + //$NON-NLS-1$
		 CCXMLResourceHandler.getEncoding() +//$NON-NLS-1$
		CCXMLResourceHandler.getString("CCXMLEditorXMLProcessingInstructionEnd") + //$NON-NLS-1$
		CCXMLResourceHandler.getDoctypeEntry() + //$NON-NLS-1$
		CCXMLResourceHandler.getString("CCXMLStartTag") + CCXMLResourceHandler.getString("CCXMLEndTag"); //$NON-NLS-1$ //$NON-NLS-2$
		String pi_display= pi;
		

			// Setting the cursor position to the text length leaves the caret after all of the
			// inserted text.
			request.addProposal(new CompletionProposal(
					pi,
					request.getReplacementBeginPosition(),
					request.getReplacementLength(),
					pi_display.length(),
					super.fSourceEditorImageHelper.getImage("icons/processinginstruction.gif"),//$NON-NLS-1$
					"<?xml ... ?>",//$NON-NLS-1$
					null,
					null));
		}

	protected void addTagInsertionProposals(ContentAssistRequest contentAssistRequest, int childPosition) {

		CMElementDeclaration ed = null;
		Node parent = contentAssistRequest.getParent();
		// inside document, but cursor not after the XML PI: offer only macros
		if (parent != null && parent.getNodeType() == Node.DOCUMENT_NODE && 
			isCursorAfterXMLPI(contentAssistRequest) == false) {
			// At document level, when the caret is not after the XML declaration, macros are the
			// only proposals.
			addMacros(contentAssistRequest, "tag");
			return;
		}

		if (parent != null && parent.getNodeType() == Node.DOCUMENT_NODE) {
			// inside document, but not inside the root element
			int startOffset = -1;		// offset after xml tag or doctype tag
			boolean foundXMLDeclaration = false;
			boolean foundDocTypeDeclaration = false;
			
			Node n = parent;
			// first locate any PIs and record the insertion offsets
			for(n = n.getFirstChild();n != null;n = n.getNextSibling())
			{
				boolean isXMLDeclaration = (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE &&
														n.getNodeName().equals("xml"));
				boolean isDocTypeDeclaration = (n.getNodeType() == Node.DOCUMENT_TYPE_NODE);
				// An XML declaration always moves the offset to the end of its first flat node. A
				// doctype sets it only when nothing is recorded yet, so a doctype that follows a
				// declaration leaves the declaration's offset.
				if(isXMLDeclaration || (isDocTypeDeclaration && startOffset < 0))
				{
					// record this insertion spot
					startOffset = ((XMLNode)n).getFirstFlatNode().getStartOffset()
									+ ((XMLNode)n).getFirstFlatNode().getTextLength();
				}
				foundXMLDeclaration |= isXMLDeclaration;
				foundDocTypeDeclaration |= isDocTypeDeclaration;
			}
			// The XML declaration is proposed only when the document has none and the caret lies
			// before the recorded offset.
			if(foundXMLDeclaration == false &&
				contentAssistRequest.getReplacementBeginPosition() < startOffset)
			{
				addXMLProposal(contentAssistRequest);
			}

			// Root-level tags are offered only at or after the end of the declaration or doctype.
			if(contentAssistRequest.getReplacementBeginPosition() >= startOffset)
			{
				List availableTags = getAvailableRootChildren((Document) parent, childPosition);
				
				for (int i = 0; i < availableTags.size(); i++) {
					ed = (CMElementDeclaration) availableTags.get(i);
					if (ed != null) {
						String proposedInfo = super.getRequiredText(parent, ed);
						String displayString = super.getRequiredName(parent, ed);
			
						// replacing the root entry inserts the whole document skeleton
						if(getRootElementName().compareTo(displayString) == 0)
							proposedInfo = getRootElementAndAttributes();
							
						int cursorAdjustment = super.getContentGenerator().getMinimalStartTagLength(parent, ed);
						String addInfo = super.getAdditionalInfo(null, ed);
						contentAssistRequest.addProposal(new CustomCompletionProposal(
							proposedInfo,
							contentAssistRequest.getReplacementBeginPosition(),
							contentAssistRequest.getReplacementLength(),
							cursorAdjustment,
							super.fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), //$NON-NLS-1$
							displayString,
							null,
							addInfo,
							500));
					}
				}
			}
			
			// Macros are added at document level whether or not tags were proposed.
			addMacros(contentAssistRequest, "tag");
		} else {
			// inside of the document tree
			super.addTagInsertionProposals(contentAssistRequest, childPosition);
		}
		return;
	}


	protected void addTagNameProposals(ContentAssistRequest contentAssistRequest, int childPosition) {

		CMElementDeclaration ed = null;
		Node parent = contentAssistRequest.getParent();
		XMLNode treeNode = (XMLNode) contentAssistRequest.getNode();
		String nodeName = null;
		String matchString = contentAssistRequest.getMatchString();
		// Only a document-level parent gets proposals here; inside the tree this override adds
		// none.
		if (parent.getNodeType() == Node.DOCUMENT_NODE) {
			List availableTags = getAvailableRootChildren((Document) parent, childPosition);
			for (int i = 0; i < availableTags.size(); i++) {
				CMNode cmNode = (CMNode) availableTags.get(i);
				if (cmNode != null) {
					nodeName = super.getRequiredName(parent, cmNode);
					String rootName = super.getRequiredName(parent, cmNode);
					if(getRootElementName().compareTo(rootName) == 0)
						nodeName = getRootElementAndAttributes().substring(1);
					if (beginsWith(nodeName, matchString)) {
						boolean includeSuffix = false;
						boolean hasAttributes = treeNode != null && ((Node)treeNode).getAttributes() != null && ((Node)treeNode).getAttributes().getLength() > 0;
						// The suffix counts as present when the node already has attributes, or is
						// an ended non-text node. In that case only the name is inserted.
						includeSuffix = hasAttributes
							|| (treeNode != null && ((Node)treeNode).getNodeType() != Node.TEXT_NODE && treeNode.getFirstFlatNode().isEnded());
	
						// Check for whether we should include
						//   the suffix.
						// Also check for special case of
						//   ccxml as this would make for a very
						//   confused cursor position :)
						int cursorAdjustment = nodeName.length();
						if (!includeSuffix && (cmNode instanceof CMElementDeclaration)) {
							ed = (CMElementDeclaration) cmNode;
							if (ed.getContentType() == CMElementDeclaration.EMPTY) {
								// An EMPTY element gets its start-tag close appended, and the
								// caret goes to the end of the text.
								nodeName = nodeName + super.getContentGenerator().getStartTagClose(parent, ed);
								cursorAdjustment = nodeName.length();
							}
							else {
								// For a non-root element such as "if", the inserted text becomes
								// "if></if>" and the caret goes to 3, just after ">". For the
								// root, no suffix is added and the caret sits at the end of the
								// skeleton.
								cursorAdjustment = nodeName.length() + (getRootElementName().compareTo(rootName) != 0 ? 1 : 0);
								if(getRootElementName().compareTo(rootName) != 0)
									nodeName = nodeName + "></" + super.getRequiredName(parent, ed) + ">";
							}
						}
						String addInfo = super.getAdditionalInfo(null, cmNode);
						// Relevance 1200, with the plain element name as the display string.
						contentAssistRequest.addProposal(new CustomCompletionProposal(
							nodeName,
							contentAssistRequest.getReplacementBeginPosition(),
							contentAssistRequest.getReplacementLength(),
							cursorAdjustment,
							super.fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), //$NON-NLS-1$
							super.getRequiredName(parent, cmNode),
							null,
							addInfo,
							1200));
					}
				}
			}
		}
		
	}

	protected void addStartDocumentProposals(ContentAssistRequest contentAssistRequest) {
		super.addStartDocumentProposals(contentAssistRequest);
	}
}
