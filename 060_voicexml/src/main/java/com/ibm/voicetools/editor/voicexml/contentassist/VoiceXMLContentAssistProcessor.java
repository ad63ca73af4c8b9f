/*
 * Offers VoiceXML completions in the structured source editor by overriding the base content
 * assist hooks. Auto-activation characters come from a lazily loaded preference store. The
 * processor listens to that store so that edits to two keys rebuild the characters; init registers
 * the listener and release removes it. At document level, tag insertion and tag name proposals are
 * built here from the content model's available root children, and the "vxml" root is swapped for
 * a prebuilt start tag with attributes. Deeper levels go to the superclass. JSV content, detected
 * through the viewer model's content type handler, adds extra root tag text and, for fragments,
 * hidden root element macros.
 */
package com.ibm.voicetools.editor.voicexml.contentassist;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.structured.contentassist.CustomCompletionProposal;
import com.ibm.sed.structured.contentassist.xml.AbstractContentAssistProcessor;
import com.ibm.sed.structured.contentassist.xml.ContentAssistRequest;
import com.ibm.sed.structured.contentassist.xml.SourceEditorImageHelper;
import com.ibm.sed.structured.text.ITextRegion;
import com.ibm.sed.structured.text.ITextRegionCollection;
import com.ibm.sed.util.StringUtils;
import com.ibm.voicetools.editor.voicexml.content.ContentTypeHandlerForJSV;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.editor.voicexml.preferences.VoiceXMLJSPHiddenRootElementsMacroManager;
import com.ibm.voicetools.editor.voicexml.preferences.VoiceXMLMacroManager;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Content assist processor for the VoiceXML editor. At document level it
 * proposes the xml declaration, the DOCTYPE and the root elements (the vxml
 * root element with its attributes), and it proposes tag names. For JSV files
 * it also adds the root element macros.
 */
public class VoiceXMLContentAssistProcessor extends AbstractContentAssistProcessor 
    implements IPropertyChangeListener {
	/**
	 * Null until getPreferenceStore first runs, then cached for the life of the processor.
	 */
	protected IPreferenceStore fPreferenceStore = null;

	protected PreferenceManager getMacroManager() {
		return VoiceXMLMacroManager.getXMLMacroManager();
	}
	
	/**
	 * Registers the listener before reinit so that later changes to the two auto-propose keys
	 * reach propertyChange; release must be called to undo the registration.
	 */
	protected void init() {
		getPreferenceStore().addPropertyChangeListener(this);
		reinit();
	}
	protected void reinit() {
		// When autoPropose is true, every character of autoProposeCode becomes an activation
		// character, so a stored "<." yields two triggers; when false, activation characters are
		// cleared to null.
		if (getPreferenceStore().getBoolean("autoPropose")) //$NON-NLS-1$
			super.completionProposalAutoActivationCharacters = getPreferenceStore().getString("autoProposeCode").toCharArray(); //$NON-NLS-1$
		else
			super.completionProposalAutoActivationCharacters = null;
	}
	public void release() {
		// Runs the superclass release first, then detaches this listener from the same cached
		// store.
		super.release();
		getPreferenceStore().removePropertyChangeListener(this);
	}
	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getProperty();
		// Only these two keys recompute the activation characters; every other property change is
		// ignored.
		if (propertyName.compareTo("autoPropose") == 0 || //$NON-NLS-1$
		    propertyName.compareTo("autoProposeCode") == 0) //$NON-NLS-1$
			reinit();
	}
	protected IPreferenceStore getPreferenceStore() {
		// Loaded once from the common preferences plugin under the VoiceXML key, then reused by
		// init, reinit and release.
		if (fPreferenceStore == null)
			fPreferenceStore = CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.VOICEXML");
		
		return fPreferenceStore;
	}
	protected ContentAssistRequest computeCompletionProposals(
		int documentPosition,
		String matchString,
		ITextRegion completionRegion,
		XMLNode treeNode,
		XMLNode xnode) {
			// Delegates unchanged; kept as an override point.
			return super.computeCompletionProposals(documentPosition,
							matchString,
							completionRegion,
							treeNode,
							xnode );
	}
	protected String getDocTypeEntry() {
		return VoiceXMLResourceHandler.getDoctypeEntry();
	}
	protected String getEncoding() {
		return VoiceXMLResourceHandler.getEncoding();
	}
	protected String getRootElementName() {
		return "vxml"; //$NON-NLS-1$
	}

	public boolean isJSV() {
		// Casts the viewer to StructuredTextViewer, so this assumes the processor is installed on
		// that viewer type.
		if (((StructuredTextViewer) super.fTextViewer).getModel().getContentTypeHandler() instanceof ContentTypeHandlerForJSV)
			return true;
		return false;
	}
	/* guesses if this is a JSV file with vxml fragment inside */
	public boolean isJSVFragment(ContentAssistRequest contentAssistRequest) {
		// Returns true only for JSV content whose document has no leading processing instruction,
		// no DOCTYPE and no top-level vxml element; a JSV file starting with a vxml element gives
		// false, one holding only text gives true.
		boolean taken = false;
		if (isJSV()) {
			Node doc = contentAssistRequest.getNode().getOwnerDocument();
			Node first = doc.getFirstChild();
			// Only the very first child is checked for a processing instruction.
			if (first != null && first.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				taken = true;
			}
			if (!taken) {
				// Scans the top-level children, stopping at the first DOCTYPE or vxml element.
				for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n != null && n.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
						taken = true;
						break;
					}
					if (n != null && n.getNodeType() == Node.ELEMENT_NODE && "vxml".equals(n.getNodeName())) { //$NON-NLS-1$
						taken = true;
						break;
					}					
				}
			}
			if (!taken) {
				return true;
			}
			// A JSV file that does hold a full document reports false, like a non-JSV file.
			taken = false;
		}
		return taken;
	}
	/*
	 * get vxml element with attributes. If the vxml file is a jsv then add the
	 * jsv prefix stuff to the returned proposal text.
	 */
	protected String getRootElementAndAttributes() {
		// Stays empty unless the file is JSV, in which case the JSV content type text is placed
		// after the start tag end.
		String t1 = "";
		if (isJSV())
			t1 = " " + VoiceXMLResourceHandler.getString("VoiceXMLJSPContentType") + "\n "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Order is start tag, xml:lang, start tag end, optional JSV text, meta entry, end tag, so
		// one proposal inserts the whole root element.
		return VoiceXMLResourceHandler.getString("VoiceXMLStartTag") + //$NON-NLS-1$
			VoiceXMLResourceHandler.getXmlLang() + 
			VoiceXMLResourceHandler.getString("VoiceXMLStartTagEnd") + //$NON-NLS-1$
			t1 +
			VoiceXMLResourceHandler.getMetaEntry() + 
			VoiceXMLResourceHandler.getString("VoiceXMLEndTag"); //$NON-NLS-1$
	}	
	protected void addDocTypeProposal(ContentAssistRequest request) {
			String docTypeEntry = getDocTypeEntry(); 
			String displayString = "<!DOCTYPE ... >";//$NON-NLS-1$
			// The cursor lands 10 characters into the inserted DOCTYPE; relevance is 600.
			request.addProposal(new CustomCompletionProposal(docTypeEntry, request.getReplacementBeginPosition(),
                    request.getReplacementLength(), 10,
                    ((SourceEditorImageHelper)super.fCommonUIImageHelper).getImage("icons/doctype.gif"), //$NON-NLS-1$
			displayString,null,null,600));
	}
	protected void addXMLProposal(ContentAssistRequest request) {
			// Concatenates the processing instruction with encoding, the DOCTYPE and the full root
			// element, so accepting it writes a complete document skeleton.
			String displayString = (
				VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") + //$NON-NLS-1$ 
    			VoiceXMLResourceHandler.getEncoding() + 
    			VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") + //$NON-NLS-1$ 
				VoiceXMLResourceHandler.getDoctypeEntry() +
    			getRootElementAndAttributes());    			
			String proposalText = displayString;			
			// Cursor position equals the text length, leaving the caret after the inserted
			// skeleton.
			request.addProposal(new CompletionProposal(proposalText, request.getReplacementBeginPosition(),
                    request.getReplacementLength(), proposalText.length(),
                    super.fSourceEditorImageHelper.getImage("icons/processinginstruction.gif"), //$NON-NLS-1$
			"<?xml ... ?>",null,null)); //$NON-NLS-1$
	}
	/**
	 * At document level before the XML declaration only macros are offered. For JSV, or after the
	 * DOCTYPE, document-level parents get root proposals and macros. Other parents there go to the
	 * superclass. Otherwise nothing is added.
	 */
	protected void addTagInsertionProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
		Node parent = contentAssistRequest.getParent();

		if (parent != null && parent.getNodeType() == Node.DOCUMENT_NODE && !isCursorAfterXMLPI(contentAssistRequest)) {
			addMacros(contentAssistRequest,"tag"); //$NON-NLS-1$
			return;
		}

		if (isJSV() || isCursorAfterDoctype(contentAssistRequest)) {
			if (parent.getNodeType() == Node.DOCUMENT_NODE) {
				boolean hasXML = false;
				boolean hasDOCTYPE = false;
				// Stays -1 when neither an xml declaration nor a DOCTYPE is a top-level child.
				int minOffset= -1;
				for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling() ) {
					boolean isXML = child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE  && child.getNodeName().equals("xml"); //$NON-NLS-1$
					boolean isDOCTYPE = child.getNodeType() == Node.DOCUMENT_TYPE_NODE;
					// Operator precedence makes this isXML || (isDOCTYPE && minOffset < 0), so an
					// xml declaration always sets the offset while a DOCTYPE only sets it when
					// still unset. The offset is the end of the node's first region, e.g. start 0
					// plus length 38 gives 38.
					if ( isXML || isDOCTYPE && minOffset < 0) {
						minOffset = (((ITextRegionCollection) ((XMLNode) child).getFirstFlatNode()).getStartOffset() + ((ITextRegion) ((XMLNode) child).getFirstFlatNode()).getTextLength());
					}
					hasXML = hasXML || isXML;
					hasDOCTYPE = hasDOCTYPE || isDOCTYPE;
				}
				// With minOffset at -1 no position is below it, so the declaration is proposed
				// only when a DOCTYPE exists without one and the cursor is before the DOCTYPE's
				// end.
				if ( !hasXML && contentAssistRequest.getReplacementBeginPosition() < minOffset ) {
					addXMLProposal(contentAssistRequest);
				}
				// When no declaration or DOCTYPE exists, minOffset is -1 and the root children are
				// always proposed.
				if (contentAssistRequest.getReplacementBeginPosition() >= minOffset) {
					List children = getAvailableRootChildren((Document) parent, childPosition);
					CMElementDeclaration ed = null;
					for (int i = 0; i < children.size(); i++) {
						ed = (CMElementDeclaration) children.get(i);
						if( ed != null ) {
							String proposedInfo = getRequiredText(parent, ed);
							String displayName = getRequiredName(parent, ed);
							// The root element's required text is replaced by the full root
							// element with attributes.
							if( getRootElementName().compareTo(displayName) == 0) {
								proposedInfo = getRootElementAndAttributes();
							}
							// Places the caret at the content generator's minimal start tag
							// length; relevance is 500.
							int cursorPosition = getContentGenerator().getMinimalStartTagLength(parent, ed);
							String additionalProposalInfo = getAdditionalInfo(null,ed);
							CustomCompletionProposal proposal = new CustomCompletionProposal(proposedInfo, 
								                     contentAssistRequest.getReplacementBeginPosition(),
									                 contentAssistRequest.getReplacementLength(), 
									                 cursorPosition, 
									                 super.fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), //$NON-NLS-1$
									                 displayName,null,additionalProposalInfo,
									                 500);
						
							contentAssistRequest.addProposal(proposal);
						}
					}
				}
				addMacros(contentAssistRequest,"tag"); //$NON-NLS-1$
				return;			
			}
		}
		else {
			return;
		}
		// Reached only for JSV or after-DOCTYPE requests whose parent is not the document.
		super.addTagInsertionProposals(contentAssistRequest,childPosition);
	}

	protected void addTagNameProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
		Node parent = contentAssistRequest.getParent();
		XMLNode xmlNode = (XMLNode) contentAssistRequest.getNode();
		String matchString = contentAssistRequest.getMatchString();

		// A document-level parent gets tag name proposals from this method. Every other
		// parent gets the superclass ones.
		if (parent.getNodeType() == Node.DOCUMENT_NODE) {
			// Every proposal built in this loop is filtered by the match string below.
			List children = getAvailableRootChildren((Document) parent, childPosition);
			CMNode node = null;
			for (int i = 0; i < children.size(); i++) {
				node = (CMNode) children.get(i);
				if (node != null) {
					// at Document level, these will be elements
					CMElementDeclaration ed = null;
					int relativeCursorPosition = 0;
					String proposedInfo = getRequiredName(parent, node);
					String displayName = getRequiredName(parent, node);
					if( getRootElementName().compareTo(displayName) == 0) {
						// Drops the first character of the built root text before it is matched
						// and inserted.
						proposedInfo = getRootElementAndAttributes().substring(1);
					}
					if (beginsWith(proposedInfo, matchString)) {
						// Precedence reads (node non-null with attributes) || (non-text node whose
						// first region is ended); either case inserts the bare text with the caret
						// at its end.
						if ( xmlNode != null && 
						     (xmlNode.getAttributes() != null && xmlNode.getAttributes().getLength() > 0) ||
						     (xmlNode.getNodeType() != Node.TEXT_NODE && xmlNode.getFirstFlatNode().isEnded()) ) {
							relativeCursorPosition = proposedInfo.length();
						}
						else
						{
							relativeCursorPosition = proposedInfo.length();
							// For non-empty elements the caret goes one past the name, e.g.
							// "prompt" gives caret 7 in "prompt></prompt>"; empty elements get the
							// start tag close and a caret at the end.
							if (node instanceof CMElementDeclaration) {
								ed = (CMElementDeclaration) node;
								if (ed.getContentType() == CMElementDeclaration.EMPTY) {
									// the ">" only
									proposedInfo = proposedInfo + getContentGenerator().getStartTagClose(parent, ed);
									relativeCursorPosition = proposedInfo.length();
								}
								else {
									// the ></foo> and cursor coming before > 
									relativeCursorPosition = proposedInfo.length() + 1;
									// the root element already carries its end tag
									if( getRootElementName().compareTo(displayName) != 0) {
										proposedInfo =
											proposedInfo
												+ "></"
												+ getRequiredName(parent, ed)
												+ ">";
									}
								}
							}
						}

						String additionalProposalInfo = getAdditionalInfo(null,node);

						// Relevance 1200 ranks these above the 500 and 600 document proposals; the
						// display name is always the plain required name.
						CustomCompletionProposal proposal = new CustomCompletionProposal(proposedInfo, contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), relativeCursorPosition, super.fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), getRequiredName(parent, node),null,additionalProposalInfo, 1200); //$NON-NLS-1$

						contentAssistRequest.addProposal(proposal);
					}
				}
			}

			return;
		}
		// Non-document parents use the superclass tag name logic.
		super.addTagNameProposals(contentAssistRequest, childPosition);
	}
	/*
	 * Add the start document proposals and, for a JSV fragment at
	 * document level, the root element macros.
	 */
	protected void addStartDocumentProposals(ContentAssistRequest contentAssistRequest) {
		// Superclass proposals come first; root element macros are added only for a JSV fragment
		// at document level.
		super.addStartDocumentProposals(contentAssistRequest);
		if ( isJSVFragment(contentAssistRequest) && contentAssistRequest.getParent().getNodeType() == Node.DOCUMENT_NODE) {
			addRootElementMacros(contentAssistRequest,"tag"); //$NON-NLS-1$
		}
	}
	/*
	 * add tags macros for the jsv file (the root element)
	 */
	protected void addRootElementMacros(ContentAssistRequest contentAssistRequest,String macroContext) {
		// A null request returns before the macro context is recorded.
		if (contentAssistRequest == null) return;
		// The context is recorded even if no macro manager is found afterwards.
		super.macroContexts.add(macroContext);
					
		PreferenceManager macroManager = VoiceXMLJSPHiddenRootElementsMacroManager.getXMLMacroManager();
		if (macroManager == null) return;
					
		// When the request wants proposals separated, the macros go to its macro list instead of
		// the main proposal list.
		boolean addProposal = !contentAssistRequest.shouldSeparate();
			
		Node root = macroManager.getRootElement();
		// Without a root element in the macro manager no macros are added.
		if(root == null) return;
		Node snode = root.getFirstChild();
					
		while (snode != null) {
				// Only element children whose macro matches the context and is enabled produce
				// proposals.
				if (snode.getNodeType() == Node.ELEMENT_NODE){
	    		Element macroNode = (Element) snode;
	    		// check for macro type here
	    		if(super.fMacroHelper.isContext(macroNode,macroContext))
	    			if(super.fMacroHelper.isEnabled(macroNode)) {
	    				// The completion string, converted to HTML content, doubles as the
	    				// proposal's additional info.
	    				String descriptionInfo = fMacroHelper.getCompletionString(macroNode);
	    				if(descriptionInfo!=null){
	    					descriptionInfo = StringUtils.convertToHTMLContent(descriptionInfo);
	    				}
	    				CustomCompletionProposal proposal = new CustomCompletionProposal(
										super.fMacroHelper.getCompletionString(macroNode), 
										contentAssistRequest.getReplacementBeginPosition(),
										contentAssistRequest.getReplacementLength(),
										super.fMacroHelper.getCursorPosition(macroNode),
										super.fSourceEditorImageHelper.getImage(super.fMacroHelper.getIconLocation(macroNode)),
										super.fMacroHelper.getName(macroNode), null,
										descriptionInfo,500);
	    				if (addProposal)
	    					contentAssistRequest.addProposal(proposal);
	    				else
	    					contentAssistRequest.addMacro(proposal);
	    			}
	    	}
			    	// Advances for every child, including non-elements, so the walk always reaches
			    	// the end of the sibling list.
			    	snode = snode.getNextSibling();
				}
	}

}
