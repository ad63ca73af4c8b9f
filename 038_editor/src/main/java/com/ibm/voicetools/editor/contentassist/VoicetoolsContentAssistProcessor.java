/*
 * Provides content assist for XML documents of a voice language by extending the XML editor's
 * processor. When the cursor's parent is the document node, tag proposals are built here;
 * otherwise the inherited behaviour is used. Before the XML declaration (as judged by
 * isCursorAfterXMLPI) only tag templates are offered, as macros. After it, a complete prolog
 * proposal can be offered ahead of the prolog's end, and root element proposals after it, followed
 * by the macros. The root element, its attributes and the doctype all come from the default DTD of
 * the content type that a subclass returns from getContentTypeID.
 */
package com.ibm.voicetools.editor.contentassist;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.eclipse.wst.xml.ui.internal.contentassist.XMLContentAssistProcessor;
import org.eclipse.wst.xml.ui.internal.editor.XMLEditorPluginImageHelper;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.xml.ui.internal.XMLUIPlugin;
import org.eclipse.wst.xml.ui.internal.templates.TemplateContextTypeIdsXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class
VoicetoolsContentAssistProcessor extends XMLContentAssistProcessor {
	/**
	 * Only a parent that is the document node is handled here; any other parent falls through to
	 * the superclass at the end.
	 */
	protected void
addTagInsertionProposals(ContentAssistRequest cache, int childPosition) {
		Node parent = cache.getParent();

		boolean isFrontMatter = false;
		boolean afterDTDPI = false;
		//
		// Before the xml processing instruction only macros are offered.
		if (parent != null) {
			if (parent.getNodeType() == Node.DOCUMENT_NODE) {
				// With the cursor not after the XML processing instruction, the tag templates are
				// the only proposals and the method returns early.
				if (!isCursorAfterXMLPI(cache)) {
					addMacros(cache,"tag");
					return;
				}
			}
		}
		// Scans the document's top-level children to find the offset where the root element may
		// start.
		if (parent.getNodeType() == Node.DOCUMENT_NODE) {
			//
			Node current = parent.getFirstChild();
			boolean pi = false;
			boolean dt = false;
			// cursorPos stays -1 when there is neither an xml processing instruction nor a
			// doctype, so every replacement position counts as past the prolog: root proposals are
			// offered and the prolog proposal is not.
			int cursorPos = -1;
			//
			while (current != null) {
				pi = (current.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE && current.getNodeName().equals("xml") ? true : false);
				dt = (current.getNodeType() == Node.DOCUMENT_TYPE_NODE ? true : false);
				// the end of the xml pi, or else of the doctype, is where the root element may start
				if (pi) {
					// The end offset is the start plus the length of the node's first region; for
					// example, a declaration starting at 0 with length 38 gives 38. An xml
					// processing instruction always overwrites the value, so its end wins over a
					// doctype's.
					cursorPos = (((IDOMNode) current).getFirstStructuredDocumentRegion().getStartOffset())+ (((IDOMNode) current).getFirstStructuredDocumentRegion()).getTextLength();
				}
				if (dt && cursorPos < 0) {
					// A doctype sets the offset only when no processing instruction has set it
					// yet.
					cursorPos = (((IDOMNode) current).getFirstStructuredDocumentRegion().getStartOffset())+ (((IDOMNode) current).getFirstStructuredDocumentRegion()).getTextLength();
				}
				// see if we have an xml pi and a doctype
				afterDTDPI = (afterDTDPI == true) || (pi == true) ? true : false;
				isFrontMatter = (isFrontMatter) || (dt == true) ? true : false;
				current = current.getNextSibling();
			}
			// The combined declaration, doctype and root proposal is offered only when the
			// document has no xml processing instruction and the cursor lies before the prolog
			// end.
			if (!afterDTDPI && cache.getReplacementBeginPosition() < cursorPos) {
				addXMLProposal(cache);
			}
			if (cache.getReplacementBeginPosition() >= cursorPos) {
				List avail = getAvailableRootChildren(((Document)parent), childPosition);
		//
				for (int chl = 0; chl < avail.size(); chl++) {
					CMElementDeclaration ed = (CMElementDeclaration) avail.get(chl);
					if (ed != null) {
						String ins = getRequiredText(parent, ed);
						String dis = getRequiredName(parent, ed);
						// the root element is inserted together with its attributes
						if (getRootElementName().compareTo(dis) == 0) {
							ins = getRootElementAndAttributes();
						}
						
						// shiftLen is passed as the cursor position within the inserted text, so
						// the caret lands after the minimal start tag; 500 is the proposal's
						// relevance.
						int shiftLen = getContentGenerator().getMinimalStartTagLength(parent, ed);
						String info = getAdditionalInfo(null, ed);
						cache.addProposal(new CustomCompletionProposal(ins, cache.getReplacementBeginPosition(), cache.getReplacementLength(), shiftLen, XMLEditorPluginImageHelper.getInstance().getImage(
						"icons/full/obj16/element_obj.gif"), dis, null /*contextInformation*/, info /*additionalProposalInfo*/, 500));
					}
				}
			}			
		// Macros are appended after any root proposals, whatever the cursor position.
		addMacros(cache,"tag");
		return;
		} 
		super.addTagInsertionProposals(cache, childPosition);
	}

	/**
	 * Returns the fixed mode 2, which getAvailableChildrenAtIndex tests to choose the arguments of
	 * its model query.
	 */
	protected int
	getEditMode() {
		return 2;
	}

	/**
	 * Returns the insert actions available for the given element at the
	 * specified index.
	 */
	protected List getAvailableChildrenAtIndex(Element parent, int index) {
		List applicableChildren = new ArrayList();

		CMElementDeclaration ed = getCMElementDeclaration(parent);
		if (ed != null) {
			int mode = getEditMode();
			// In mode 2 the insert-action query receives 6 and 2, otherwise 2 and 0; matching
			// actions are collected into applicableChildren, which stays empty when the element
			// has no declaration.
			ModelQueryUtil.getModelQuery(parent.getOwnerDocument()).getInsertActions(parent, ed, index, ((mode == 2) ? 6 : 2), ((mode == 2) ? 2 : 0),
			applicableChildren);
		}
		//
		return applicableChildren;
	}

	protected String getRootElementName() {
		// Looks up the default DTD registered for this processor's content type and returns its
		// root element name.
		LanguageDTD defaultDTD = LanguageCatalog.getDefaultDTDForContentType(getContentTypeID());
		String ffdtd = defaultDTD.getRootElement();
		return ffdtd;
	}

	protected String getRootElementAndAttributes() {
		LanguageDTD defaultDTD = LanguageCatalog.getDefaultDTDForContentType(getContentTypeID());
		NewFileContentGenerator contentGenerator = new NewFileContentGenerator(defaultDTD);
		StringWriter sw = new StringWriter();
		// The generator writes the root element into a StringWriter and the collected text is
		// returned; false is passed to writeRootElement as is.
		contentGenerator.writeRootElement(new PrintWriter(sw), false);
		return sw.toString();
	}

	/**
	 * Builds one proposal holding the whole prolog: start of the processing instruction, the
	 * encoding preference, end of the processing instruction, the doctype and the root element, in
	 * that order. The caret goes to the end of the inserted text.
	 */
	protected void addXMLProposal(ContentAssistRequest cache) {
		
		StringBuffer addPartsBuff = new StringBuffer();
		String stuff = "";
		
		// Add the XML proc inst
		stuff = VoicetoolsResourceHandler.getString("XMLProcessingInstructionStart");
		addPartsBuff.append(stuff);
		//
		String saveEncoding = VoicetoolsResourceHandler.getEncoding();
		addPartsBuff.append(saveEncoding);
		//
		stuff = VoicetoolsResourceHandler.getString("XMLProcessingInstructionEnd");
		addPartsBuff.append(stuff);
		//
		stuff = getDoctypeEntry();
		addPartsBuff.append(stuff);
		//
		// add the root element
		addPartsBuff.append(getRootElementAndAttributes());
		String additionalInfo = null;
		String entryText = addPartsBuff.toString();
		stuff = entryText;
		//
		CompletionProposal proposal = new CompletionProposal(stuff, cache.getReplacementBeginPosition(), cache.getReplacementLength(), stuff.length(), 
		XMLEditorPluginImageHelper.getInstance().getImage("icons/full/obj16/proinst_obj.gif"), /*dis*/"<?xml ... ?>", null /*contextInfo*/, additionalInfo);
		cache.addProposal(proposal);
	}

	protected void addDocTypeProposal(ContentAssistRequest cache) {
		String stuff = getDoctypeEntry(); 
			// Inserts the doctype for the content type's default DTD, with the caret at offset 10
			// and relevance 600, so it ranks above the root element proposals' 500.
			CustomCompletionProposal proposal = new CustomCompletionProposal(stuff, cache.getReplacementBeginPosition(), cache.getReplacementLength(), 10, XMLEditorPluginImageHelper.getInstance().getImage(
			"icons/full/obj16/doctype.gif"), /*dis*/"<!DOCTYPE ... >", null /*contextInfo*/, null /*additionalInfo*/, 600);
			cache.addProposal(proposal);
	}
	
	/**
	 * Adds the XML editor's tag templates as macros.
	 */
	protected void addMacros(ContentAssistRequest cache, String context) {
		// The template processor reads templates from the XML plugin's store and always uses the
		// XML tag context type, whatever the context argument holds; it supplies no image.
		TemplateCompletionProcessor macros = new TemplateCompletionProcessor() {
			protected Template[] getTemplates(String contextTypeId) {
				return XMLUIPlugin.getDefault().getTemplateStore().getTemplates(contextTypeId);
			}
			protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
				return XMLUIPlugin.getDefault().getTemplateContextRegistry().getContextType(TemplateContextTypeIdsXML.TAG);
			}
			protected Image getImage(Template template) {
				return null;
			}
		};
		// Proposals are computed for the current viewer at the replacement start, and each one is
		// added as a macro rather than as a normal proposal.
		ICompletionProposal[] proposals = macros.computeCompletionProposals(fTextViewer, cache.getReplacementBeginPosition());
		for (int i = 0; i < proposals.length; i++)
			cache.addMacro(proposals[i]);
	}

	protected String getDoctypeEntry() {
		return VoicetoolsResourceHandler.getDoctypeEntry(getContentTypeID());
	}
	
	/**
	 * Subclasses supply the content type id that selects the default DTD and the doctype.
	 */
	protected abstract String getContentTypeID();
	
	
	public void
propertyChange(PropertyChangeEvent event) {
		// Only the last dot-separated segment of the property name is compared; for example,
		// "x.y.autoPropose" becomes "autoPropose". Both auto-propose settings trigger reinit.
		String source = event.getProperty();
		int offset = source.lastIndexOf('.');
		
		if (offset != -1) {
			source = source.substring((offset + 1));
		}
		
		if (source.compareTo("autoPropose") == 0) {
			reinit();
		} 


		else if (source.compareTo("autoProposeCode") == 0) {
			reinit();
		}
	}
	
}
