/*
 * Provides content assist for a JSP-based voice XML editor. It picks a delegate processor by
 * document partition, and it sends cursors that sit inside embedded JSP code to the JSP Java
 * processor. Such positions include JSP blocks in script partitions, JSP delimiters, CDATA or
 * comment text, and attribute values. Any other request goes to the processor mapped to the
 * partition; its proposals are merged with JSP directive proposals and sorted by relevance. The
 * lower-level request method adds directive-name and expression proposals, and insertion proposals
 * gain root-element macros for fragments. The two processor maps are built in the constructor,
 * cleared by release, and rebuilt by initialize, which also stores the resource passed to the Java
 * processor on every request.
 */
package com.ibm.voicetools.editor.jsv.internal.contentassist;

import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.ui.internal.contentassist.IRelevanceCompletionProposal;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import com.ibm.sse.editor.jsp.internal.contentassist.JSPContentAssistProcessor;
import com.ibm.sse.editor.jsp.internal.contentassist.JSPJavaContentAssistProcessor;
import com.ibm.sse.editor.jsp.internal.contentassist.JSPPropertyContentAssistProcessor;
import com.ibm.sse.editor.jsp.internal.contentassist.JSPTemplateCompletionProcessor;
import com.ibm.sse.editor.jsp.internal.contentassist.JSPUseBeanContentAssistProcessor;
import com.ibm.sse.editor.preferences.PreferenceKeyGenerator;
import com.ibm.sed.preferences.PreferenceManager;
import org.eclipse.wst.xml.ui.internal.contentassist.AbstractContentAssistProcessor;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.wst.xml.ui.internal.editor.XMLEditorPluginImageHelper;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.eclipse.wst.xml.ui.internal.contentassist.ProposalComparator;
import org.eclipse.wst.xml.ui.internal.contentassist.XMLContentAssistUtilities;
import com.ibm.sed.preferences.MacroHelper;
import org.eclipse.wst.xml.ui.internal.util.SharedXMLEditorPluginImageHelper;
import com.ibm.sse.javascript.common.ui.contentassist.JavaScriptContentAssistProcessor;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter;
import org.eclipse.wst.sse.core.internal.ltk.parser.BlockMarker;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionContainer;
import org.eclipse.wst.sse.core.utils.StringUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.parser.XMLSourceParser;
import com.ibm.voicetools.model.jsv.modelquery.ModelQueryAdapterFactoryForEmbeddedVXML;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.internal.ui.text.java.JavaCompletionProposal;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Acts as its own preference listener once init has run, so reinit is called whenever either
 * auto-propose preference changes.
 */
public class JSVContentAssistProcessor extends AbstractContentAssistProcessor
		implements
			IPropertyChangeListener {
	/**
	 * Read only by setErrorMessage, which records a message only while this is zero.
	 */
	protected int depthCount = 0;
	/**
	 * Overwritten with the viewer of each computeCompletionProposals call.
	 */
	protected ITextViewer fViewer = null;
	/**
	 * When false, computeCompletionProposals returns no proposals from its dispatch path. Only
	 * addTagInsertionProposals changes it, and only to false.
	 */
	protected boolean useEmbeddedResults = true;
	/**
	 * When true, the first tag insertion request turns useEmbeddedResults off for the rest of this
	 * instance's life.
	 */
	protected boolean isInternalAdapter = false;
	/**
	 * Maps JSP action tag names to processors; initialize casts the useBean and setProperty
	 * entries to their concrete types.
	 */
	protected HashMap fNameToProcessorMap = null;
	/**
	 * Maps partition type strings to delegate processors. Several keys share one instance, so
	 * state set on one entry applies to every key mapped to it.
	 */
	protected HashMap fPartitionToProcessorMap = null;
	/**
	 * A shared zero-length result, returned whenever a position should get no proposals.
	 */
	private final ICompletionProposal[] EMPTY_PROPOSAL_SET = new ICompletionProposal[0];
	/**
	 * Stored by initialize and passed to the JSP Java processor before each Java proposal request;
	 * it stays null until initialize is called.
	 */
	protected IResource fResource = null;
	/**
	 * Created lazily by getTemplateCompletionProcessor.
	 */
	protected TemplateCompletionProcessor fTemplateProcessor = null;
	/**
	 * Contexts whose macros were asked for.
	 */
	protected java.util.Set macroContexts = new java.util.HashSet();

	/**
	 * Reads the name, context, enabled flag, completion text, cursor position and icon from macro
	 * elements in addRootElementMacros.
	 */
	private MacroHelper fMacroHelper = new MacroHelper();

	/**
	 * Filled lazily from the SSE UI plugin by getPreferenceStore.
	 */
	private IPreferenceStore fPreferenceStore = null;

	/**
	 * Constructor for JSVContentAssistProcessor.
	 */
	public JSVContentAssistProcessor() {
		super();
		// Both maps exist before any request arrives; initialize rebuilds them only if release has
		// emptied them.
		initNameToProcessorMap();
		initPartitionToProcessorMap();
	}

	/**
	 * A new embedded-VXML adapter factory is created on each call and adapts the node, so the node
	 * must be an INodeNotifier or the cast fails. The result is null when no adapter is produced.
	 */
	private static ModelQuery getModelQuery(Node node) {
		ModelQuery mq = null;
		ModelQueryAdapter adapter = (ModelQueryAdapter) new ModelQueryAdapterFactoryForEmbeddedVXML()
				.adapt((INodeNotifier) node);
		if (adapter != null)
			mq = adapter.getModelQuery();
		return mq;
	}

	/**
	 * Returns null for any non-element node, and also when no model query is available for the
	 * element.
	 */
	protected CMElementDeclaration getCMElementDeclaration(Node node) {
		CMElementDeclaration result = null;

		if (node.getNodeType() == Node.ELEMENT_NODE) {
			ModelQuery mq = getModelQuery(node);
			if (mq != null)
				result = mq.getCMElementDeclaration((Element) node);
		}
		return result;
	}

	/**
	 * Registers the listener before reinit so later preference changes are seen; release removes
	 * the same registration.
	 */
	protected void init() {
		getPreferenceStore().addPropertyChangeListener(this);
		reinit();
	}

	/**
	 * Auto-activation characters are read from a second preference only when auto-propose is on.
	 * For example, a stored string "<" yields the single character '<'. With auto-propose off the
	 * field is set to null.
	 */
	protected void reinit() {
		String key = PreferenceKeyGenerator.generateKey(
				"autoPropose", //$NON-NLS-1$
				"org.eclipse.core.runtime.xml"); //$NON-NLS-1$
		if (getPreferenceStore().getBoolean(key)) {
			key = PreferenceKeyGenerator.generateKey(
					"autoProposeCode", //$NON-NLS-1$
					"org.eclipse.core.runtime.xml"); //$NON-NLS-1$
			completionProposalAutoActivationCharacters = getPreferenceStore()
					.getString(key).toCharArray();
		} else
			completionProposalAutoActivationCharacters = null;
	}

	/**
	 * Only the text after the last dot of the property name is compared. For example,
	 * "x.y.autoProposeCode" reduces to "autoProposeCode" and triggers reinit, while a name with no
	 * dot is compared whole.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String key = event.getProperty();
		int index = -1;
		if ((index = key.lastIndexOf('.')) != -1)
			key = key.substring(index + 1);
		if (key.compareTo("autoPropose") == 0 || key.compareTo("autoProposeCode") == 0) //$NON-NLS-1$ //$NON-NLS-2$
			reinit();
	}

	protected IPreferenceStore getPreferenceStore() {
		if (fPreferenceStore == null)
			fPreferenceStore = SSEUIPlugin.getDefault().getPreferenceStore();
		return fPreferenceStore;
	}

	/**
	 * The setProperty and getProperty tags share one processor instance, so initializing the
	 * setProperty entry in initialize also covers getProperty.
	 */
	protected void initNameToProcessorMap() {
		fNameToProcessorMap = new HashMap();
		IContentAssistProcessor propertyProcessor = new JSPPropertyContentAssistProcessor();
		fNameToProcessorMap.put("jsp:setProperty", propertyProcessor); //$NON-NLS-1$
		fNameToProcessorMap.put("jsp:getProperty", propertyProcessor); //$NON-NLS-1$
		IContentAssistProcessor jspUseBeanProcessor = new JSPUseBeanContentAssistProcessor();
		fNameToProcessorMap.put("jsp:useBean", jspUseBeanProcessor); //$NON-NLS-1$
	}

	/**
	 * XML, HTML and the default structured partition all go to the VXML processor.
	 * "org.eclipse.jst.jsp.DEFAULT_JSP" must stay a JSPJavaContentAssistProcessor because
	 * getJSPJavaCompletionProposals casts it. "org.eclipse.jst.jsp.JSP_DIRECTIVE" must be present because
	 * getJSPDirectiveProposals uses it without a null check.
	 */
	protected void initPartitionToProcessorMap() {
		fPartitionToProcessorMap = new HashMap();
		IContentAssistProcessor processorJSP = new JSPJavaContentAssistProcessor();
		IContentAssistProcessor processorXML = new JSPContentAssistProcessor();
		// This one VXML instance serves the XML, HTML and default structured partitions, and the
		// script processor below serves both script partitions.
		IContentAssistProcessor processorVXML = new VXMLJSPContentAssistProcessor();
		IContentAssistProcessor processorScript = new JavaScriptContentAssistProcessor();

		fPartitionToProcessorMap
				.put(
						"org.eclipse.wst.xml.XML_DEFAULT", //$NON-NLS-1$
						processorVXML);
		fPartitionToProcessorMap
				.put(
						"org.eclipse.wst.html.HTML_DEFAULT", //$NON-NLS-1$
						processorVXML);
		fPartitionToProcessorMap
				.put(
						"org.eclipse.wst.sse.ST_DEFAULT", //$NON-NLS-1$
						processorVXML);
		fPartitionToProcessorMap
				.put(
						"org.eclipse.jst.jsp.DEFAULT_JSP", //$NON-NLS-1$
						processorJSP);
		fPartitionToProcessorMap
				.put(
						"org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT", //$NON-NLS-1$
						processorScript);
		fPartitionToProcessorMap
				.put(
						"org.eclipse.wst.html.SCRIPT", //$NON-NLS-1$
						processorScript);
		fPartitionToProcessorMap
				.put(
						"org.eclipse.jst.jsp.JSP_DIRECTIVE", //$NON-NLS-1$
						processorXML);
	}

	/**
	 * Inserting tags at child position 0 after the superclass proposals also lets
	 * addTagInsertionProposals add fragment root macros to an empty document.
	 */
	protected void addEmptyDocumentProposals(ContentAssistRequest request) {
		super.addEmptyDocumentProposals(request);
		addTagInsertionProposals(request, 0);
	}

	protected void addAttributeNameProposals(ContentAssistRequest contentAssistRequest) {
		// addTemplates is empty in this class, so this call adds nothing.
		addTemplates(contentAssistRequest, "attribute");

		String nodeName = contentAssistRequest.getNode().getNodeName();
		// Attribute name proposals come from the superclass only for names starting with "jsp:";
		// other elements get none here.
		if (nodeName.startsWith("jsp:")) //$NON-NLS-1$
			super.addAttributeNameProposals(contentAssistRequest);
	}

	protected List getAvailableChildrenAtIndex(Element parent, int index) {
		List result = new ArrayList();

		CMElementDeclaration parentDecl = getCMElementDeclaration(parent);
		if (parentDecl != null) {
			int editMode = getEditMode();
			// Both values depend on getEditMode and are passed unchanged to getInsertActions,
			// which fills result in place.
			int addTypes = (editMode == 2) ? 6 : 2;
			int alwaysHide = (editMode == ModelQuery.EDIT_MODE_CONSTRAINED_STRICT) ? 2 : 0;

			Document parentDoc = parent.getOwnerDocument();
			// The model query is fetched for the owner document, not the parent element, whose
			// declaration was looked up above.
			ModelQuery mq = getModelQuery(parentDoc);
			mq.getInsertActions(parent, parentDecl, index, addTypes, alwaysHide, result);
		}

		return result;
	}

	/**
	 * Because this always returns 2, the addTypes ternary in getAvailableChildrenAtIndex takes its
	 * first branch and the alwaysHide ternary its second, unless a subclass overrides this.
	 */
	protected int getEditMode() {
		return 2;
	}

	/**
	 * Nested calls, made while depthCount is above zero, cannot overwrite the message recorded at
	 * the outer level.
	 */
	public void setErrorMessage(String errorMessage) {
		// only record the message at the outermost level
		if (depthCount == 0)
			this.fErrorMessage = errorMessage;
	}

	private IModelManager getModelManager() {
		return StructuredModelManager.getModelManager();
	}

	/**
	 * Each special case below that matches returns early. The order matters because a later check
	 * would otherwise send an embedded JSP position to a markup or script processor.
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition) {
		// Used only later, to turn region offsets into document offsets in the CDATA and comment
		// check.
		IStructuredDocumentRegion fullFlatNode = ContentAssistUtils.getStructuredDocumentRegion((StructuredTextViewer) viewer, documentPosition);
		fViewer = viewer;

		ICompletionProposal[] proposals = EMPTY_PROPOSAL_SET;
		ICompletionProposal[] jspJavaCompletionProposals = EMPTY_PROPOSAL_SET;
		String partitionType = getPartitionType((StructuredTextViewer) viewer, documentPosition);
		// The model is held only long enough to reach its structured document, then released at
		// once; only the document is used afterwards.
		IStructuredModel model = getModelManager().getExistingModelForRead(
				viewer.getDocument());
		IStructuredDocument doc = model.getStructuredDocument();
		model.releaseFromRead();
		// May be null; each later branch that reads flatNode checks for null, except the
		// script-partition branch.
		IStructuredDocumentRegion flatNode = doc.getRegionAtCharacterOffset(documentPosition);
		// parse the script block to find embedded JSP content
		if (partitionType == "org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT") { //$NON-NLS-1$
			// Re-parses the region's text with JSP block markers. Offsets in the resulting chain
			// are relative to that text, so flatNode's start is added. For example, if flatNode
			// starts at 100 and a JSP_CONTENT region spans 10 to 20, positions 110 through 120
			// inclusive go to Java proposals.
			IStructuredDocumentRegion scriptNode = decodeScriptBlock(flatNode.getFullText());
			if (scriptNode != null) {
				while (scriptNode != null) {
					if (scriptNode.getType() == "JSP_CONTENT") { //$NON-NLS-1$
						if (documentPosition >= (flatNode.getStartOffset() + scriptNode
								.getStartOffset())
								&& documentPosition <= (flatNode.getStartOffset() + scriptNode
										.getEndOffset())) {
							return getJSPJavaCompletionProposals(viewer,
									documentPosition);
						}
					} else if (scriptNode.getType() == "XML_TAG_NAME") { //$NON-NLS-1$
						// A cursor strictly inside a tag name gets no proposals. At the tag name's
						// end it gets Java proposals only if JSP content follows, and at its start
						// only if another tag name precedes it.
						if (documentPosition > (flatNode.getStartOffset() + scriptNode
								.getStartOffset())
								&& documentPosition < (flatNode.getStartOffset() + scriptNode
										.getEndOffset())) {
							return EMPTY_PROPOSAL_SET;
						} else if (documentPosition == (flatNode.getStartOffset() + scriptNode
								.getEndOffset())
								&& scriptNode.getNext() != null
								&& scriptNode.getNext().getType() == "JSP_CONTENT") { //$NON-NLS-1$
							return getJSPJavaCompletionProposals(viewer,
									documentPosition);
						} else if (documentPosition == (flatNode.getStartOffset() + scriptNode
								.getStartOffset())
								&& scriptNode.getPrevious() != null
								&& scriptNode.getPrevious().getType() == "XML_TAG_NAME") { //$NON-NLS-1$
							return getJSPJavaCompletionProposals(viewer,
									documentPosition);
						}
					}
					scriptNode = scriptNode.getNext();
				}
			}
		}
		// ///////////////////////////////////////////////////////////////////////////////////
		if (flatNode != null && partitionType == "org.eclipse.jst.jsp.JSP_CONTENT_DELIMITER") { //$NON-NLS-1$
			// get JSP embedded java script
			ITextRegion textRegion = null;
			Iterator i = flatNode.getRegions().iterator();
			while (i.hasNext()) {
				textRegion = (ITextRegion) i.next();
				if (textRegion instanceof ITextRegionContainer) {
					ITextRegionContainer container = (ITextRegionContainer) textRegion;
					if (documentPosition >= container.getStartOffset()
							&& documentPosition < container.getEndOffset()) {
						Iterator j = container.getRegions().iterator();
						while (j.hasNext()) {
							ITextRegion region = (ITextRegion) j.next();
							// At the start of an open delimiter the partition is taken from the
							// preceding character, so the request is served like the text before
							// the delimiter. The break leaves only the inner region loop.
							if (XMLContentAssistUtilities.isJSPOpenDelimiter(region.getType())
									&& documentPosition == container.getStartOffset(region)) {
								if(documentPosition > 0){
									partitionType = getPartitionType((StructuredTextViewer) viewer,
											(documentPosition - 1));
									break;
								}
							} else if (XMLContentAssistUtilities
									.isJSPCloseDelimiter(region.getType())) {
								// A cursor at the start of a close delimiter is inside the Java
								// code, so it gets Java proposals.
								if (documentPosition == container.getStartOffset(region))
									return getJSPJavaCompletionProposals(viewer,
											documentPosition);
							}
						}
					}
				}
			}
			// //////////////////////
			if (XMLContentAssistUtilities.isXMLJSPDelimiter(flatNode)) {
				// The first region decides the case. The checks compare region type strings with
				// ==, like the partition checks above.
				ITextRegion xmlregion = flatNode.getRegions().get(0);
				if (((flatNode.getStartOffset() == documentPosition) && xmlregion
						.getType() == "XML_TAG_OPEN")) { //$NON-NLS-1$
					// do nothing for case like "<|<%xxxx%>"
				} else if ((flatNode.getStartOffset() == documentPosition)
						&& (xmlregion.getType() == "XML_END_TAG_OPEN")) { //$NON-NLS-1$
					// Just before an end tag, the cursor gets Java proposals unless the previous
					// character lies in a JavaScript partition; in that case the script processor
					// is chosen instead through partitionType.
					if (documentPosition > 0) {
						if (getPartitionType((StructuredTextViewer) viewer,
								(documentPosition - 1)) != "org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT") { //$NON-NLS-1$
							return getJSPJavaCompletionProposals(viewer,
									documentPosition);
						}
						partitionType = "org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT"; //$NON-NLS-1$
					}
				} else if (xmlregion.getType() == "XML_TAG_OPEN" //$NON-NLS-1$
						&& documentPosition >= flatNode.getEndOffset()) {
					return getJSPJavaCompletionProposals(viewer, documentPosition);
				}
			} else if (XMLContentAssistUtilities.isJSPDelimiter(flatNode)) {
				if (XMLContentAssistUtilities.isJSPCloseDelimiter(flatNode)) {
					if (documentPosition == flatNode.getStartOffset()) {
						// The same rule as for end tags: the previous character decides between
						// Java proposals and the JavaScript processor.
						if (documentPosition > 0) {
							if (getPartitionType((StructuredTextViewer) viewer,
									(documentPosition - 1)) != "org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT") { //$NON-NLS-1$
								return getJSPJavaCompletionProposals(viewer,
										documentPosition);
							}
							partitionType = "org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT"; //$NON-NLS-1$
						}
					}
				} else if (XMLContentAssistUtilities.isJSPOpenDelimiter(flatNode)) {
					// Only a cursor right after the open delimiter qualifies. The start offset is
					// excluded, so a zero-length region never matches.
					if ((documentPosition != flatNode.getStartOffset())
							&& (documentPosition == flatNode.getEndOffset())) {
						return getJSPJavaCompletionProposals(viewer,
								documentPosition);
					}
				}
			}
		}
		// Comment and CDATA text can contain nested containers holding JSP regions. A cursor
		// exactly at a JSP_CLOSE start in them gets Java proposals.
		if (flatNode != null && (flatNode.getType() == "XML_CDATA_TEXT" || flatNode.getType() == "XML_COMMENT_TEXT")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (flatNode instanceof ITextRegionContainer) {
				Object[] regens = ((ITextRegionContainer)flatNode).getRegions().toArray();
				ITextRegion curregion = null; 
				for (int r = 0; r < regens.length; r ++) {
					if (regens[r] instanceof ITextRegionContainer) {
						Object [] newlyregens = ((ITextRegionContainer)regens[r]).getRegions().toArray();
						for (int s = 0; s < newlyregens.length; s++) {
							curregion = (ITextRegion)newlyregens[s];
							if( (curregion.getType() == "JSP_CLOSE") && (fullFlatNode.getStartOffset(curregion) == documentPosition) ) { //$NON-NLS-1$
								return getJSPJavaCompletionProposals(viewer, documentPosition);
							}
						}
					}
				}
			}
		}
		/////////////////////////////////////
		ITextRegion region = null;
		if(flatNode!=null)
			region=flatNode.getRegionAtCharacterOffset(documentPosition);
		// In an attribute value holding JSP, positions before the end of an open delimiter, or
		// after the start of a close delimiter, get nothing.
		if (region != null && region instanceof ITextRegionContainer&& region.getType() == "XML_TAG_ATTRIBUTE_VALUE") { //$NON-NLS-1$
			ITextRegion textRegion = null;
			Iterator i = ((ITextRegionContainer) region).getRegions().iterator();
			while (i.hasNext()) {
				textRegion = (ITextRegion) i.next();
				if (XMLContentAssistUtilities.isJSPOpenDelimiter(textRegion.getType())) {
					if (((ITextRegionContainer) region)
							.getEndOffset(textRegion) > documentPosition)
						return EMPTY_PROPOSAL_SET;
				} else if (XMLContentAssistUtilities.isJSPCloseDelimiter(textRegion.getType())) {
					if (((ITextRegionContainer) region)
							.getStartOffset(textRegion) < documentPosition)
						return EMPTY_PROPOSAL_SET;
				}
			}

			// After the loop, textRegion is the last region of the value. Java proposals are
			// returned only when it is JSP content.
			if (!textRegion.getType().equals("JSP_CONTENT")) { //$NON-NLS-1$
				return EMPTY_PROPOSAL_SET;
			}
			return getJSPJavaCompletionProposals(viewer, documentPosition);
		}
		// A null partition, from a bad offset, finds no processor and leaves proposals empty.
		IContentAssistProcessor processor = (IContentAssistProcessor) fPartitionToProcessorMap
				.get(partitionType);
		if (processor != null) {
			proposals = processor.computeCompletionProposals(viewer, documentPosition);
			// For JavaScript, the filtered Java bean proposals come first. For example, 2 bean
			// proposals and 5 script proposals give a 7-element array with the bean ones at
			// indexes 0 and 1.
			if (partitionType == "org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT") { //$NON-NLS-1$
				jspJavaCompletionProposals = getJSPJavaBeanProposals(viewer, documentPosition);
				if (jspJavaCompletionProposals != null
						&& jspJavaCompletionProposals.length > 0) {
					ICompletionProposal [] tagproposals = new ICompletionProposal[jspJavaCompletionProposals.length
							+ proposals.length];
					System.arraycopy(jspJavaCompletionProposals, 0, tagproposals, 0,
							jspJavaCompletionProposals.length);
					System.arraycopy(proposals, 0, tagproposals,
							jspJavaCompletionProposals.length, proposals.length);
					proposals = tagproposals;
				}
			}
		}

		if (this.useEmbeddedResults) {
			// get JSP directive (page, taglib, include)
			jspJavaCompletionProposals = getJSPDirectiveProposals(viewer,
					documentPosition);
			// combine both result sets
			int jspJavaCompletionProposalsLength = jspJavaCompletionProposals == null ? 0
					: jspJavaCompletionProposals.length;
			if ((proposals != null) && (proposals.length > 0)) {
				// The comparator orders by descending relevance, then by collated display string.
				// Two relevance proposals that compare equal on both count as one, so only the
				// first one added stays.
				TreeSet propSet = new TreeSet(new JSVProposalComparator());
				// sort by relevance
				for (int t = 0; t < proposals.length; t++)
					if (!proposals[t].getDisplayString().trim().startsWith("<?xml")) //$NON-NLS-1$
						propSet.add(proposals[t]);
				for (int t = 0; t < jspJavaCompletionProposalsLength; t++)
					propSet.add(jspJavaCompletionProposals[t]);
				proposals = new ICompletionProposal[propSet.size()];
				java.util.Iterator propIter = propSet.iterator();
				int index = 0;
				while (propIter.hasNext()) {
					proposals[index] = (ICompletionProposal) propIter.next();
					index++;
				}
			} else {
				// With no partition proposals, the directive proposals are returned as they are,
				// unsorted, and they may be null until the check below.
				proposals = jspJavaCompletionProposals;
			}
		} else {
			// embedded results are ignored
			proposals = EMPTY_PROPOSAL_SET;
		}
		if (proposals == null)
			proposals = EMPTY_PROPOSAL_SET;
		// An empty result records the unknown-context message; any proposal clears it.
		setErrorMessage(proposals.length == 0 ? AbstractContentAssistProcessor.UNKNOWN_CONTEXT
				: null);
		return proposals;
	}

	/**
	 * Method merge.
	 * 
	 * @param completionProposals
	 * @param completionProposals2
	 * @return the merge results
	 */
	private ICompletionProposal[] merge(ICompletionProposal[] completionProposals,
			ICompletionProposal[] completionProposals2) {
		List merge = new ArrayList();
		List l1 = Arrays.asList(completionProposals);
		List l2 = Arrays.asList(completionProposals2);
		merge.addAll(l1);
		merge.addAll(l2);
		Collections.sort(merge, new ProposalComparator());
		return (ICompletionProposal[]) merge.toArray(new ICompletionProposal[merge.size()]);
	}

	/**
	 * Method getJSPJavaBeanProposals.
	 * 
	 * @param newViewer
	 * @param newOffset
	 * @return ICompletionProposal[]
	 */
	private ICompletionProposal[] getJSPJavaBeanProposals(ITextViewer newViewer,
			int newOffset) {
		ICompletionProposal[] result = getJSPJavaCompletionProposals(newViewer,
				newOffset);
		Vector javabeanproposals = new Vector();
		ICompletionProposal[] list = EMPTY_PROPOSAL_SET;
		for (int i = 0; i < result.length; i++) {
			ICompletionProposal proposal = result[i];
			if (isRelevanceAllowed(((JavaCompletionProposal) proposal).getRelevance())) {
				javabeanproposals.add(proposal);
			}
		}
		if (javabeanproposals.size() > 0) {
			list = new ICompletionProposal[javabeanproposals.size()];
			Iterator it = javabeanproposals.iterator();
			int count = 0;
			while (it.hasNext()) {
				list[count++] = (ICompletionProposal) it.next();
			}
		}

		return list;
	}

	/**
	 * Method isRelevanceAllowed.
	 * 
	 * @param relevance
	 * @return boolean
	 */
	private boolean isRelevanceAllowed(int relevance) {
		return relevance == 485 || relevance == 486 || relevance == 326;
	}

	/**
	 * Method isXMLContentRegion.
	 * 
	 * @param jspRegion
	 * @return boolean
	 */
	private boolean isXMLContentRegion(IStructuredDocumentRegion jspRegion) {
		if (jspRegion instanceof ITextRegionContainer) {
			ITextRegion tr = jspRegion.getRegions().get(0);
			if (tr != null && tr.getType() == "XML_CONTENT") { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/**
	 * @param viewer
	 * @param documentPosition
	 * @return
	 */
	protected ICompletionProposal[] getJSPJavaCompletionProposals(ITextViewer viewer,
			int documentPosition) {
		JSPJavaContentAssistProcessor jspJavaProcessor = (JSPJavaContentAssistProcessor) fPartitionToProcessorMap
				.get("org.eclipse.jst.jsp.DEFAULT_JSP"); //$NON-NLS-1$
		jspJavaProcessor.initialize(fResource);
		return jspJavaProcessor.computeCompletionProposals(viewer, documentPosition);
	}

	/**
	 * @param viewer
	 * @param documentPosition
	 * @return
	 */
	private ICompletionProposal[] getJSPDirectiveProposals(ITextViewer viewer,
			int documentPosition) {
		IContentAssistProcessor processor = (IContentAssistProcessor) fPartitionToProcessorMap
				.get("org.eclipse.jst.jsp.JSP_DIRECTIVE"); //$NON-NLS-1$
		return processor.computeCompletionProposals(viewer, documentPosition);
	}

	/**
	 * @param viewer
	 * @param documentPosition
	 * @return the partition type, or null if the position is invalid
	 */
	protected String getPartitionType(StructuredTextViewer viewer, int documentPosition) {
		String partition = null;
		IStructuredModel sModel = null;
		try {
			sModel = getModelManager().getExistingModelForRead(
					viewer.getDocument());
			IStructuredDocument sDoc = sModel
					.getStructuredDocument();

			partition = ((IDocument) sDoc).getPartition(documentPosition).getType();

			// approximate html partitions with xml
			if ("org.eclipse.wst.html.HTML_DEFAULT" //$NON-NLS-1$
					.equals(partition))
				return "org.eclipse.wst.xml.XML_DEFAULT"; //$NON-NLS-1$
		} catch (BadLocationException e) {

		} finally {
			if (sModel != null)
				sModel.releaseFromRead();
		}
		return partition;
	}

	/**
	 * A fresh parser is built for each call. The three JSP action tags are registered as blocks
	 * whose bodies come out as JSP_CONTENT regions. The return value is the head of the region
	 * chain that the caller walks with getNext.
	 */
	private IStructuredDocumentRegion decodeScriptBlock(String contentText) {
		XMLSourceParser parser = new XMLSourceParser();
		parser.addBlockMarker(new BlockMarker("jsp:scriptlet",
				null, "JSP_CONTENT", false));
		parser.addBlockMarker(new BlockMarker("jsp:expression",
				null, "JSP_CONTENT", false));
		parser.addBlockMarker(new BlockMarker("jsp:declaration",
				null, "JSP_CONTENT", false));
		parser.reset(contentText);
		return parser.getDocumentRegions();
	}
	
	/**
	 * Method computeContextInformation.
	 * @param viewer
	 * @param documentPosition
	 * @param requiredNode
	 * @return IContextInformation[]
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int documentPosition, IndexedRegion requiredNode) {
		return super.computeContextInformation(viewer, documentPosition);
	}

	/**
	* Method getContextInformationAutoActivationCharacters.
	* @return char[]
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		return super.getContextInformationAutoActivationCharacters();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IContentAssistProcessor#getContextInformationValidator()
	 */
	public IContextInformationValidator getContextInformationValidator() {
		return super.getContextInformationValidator();
	}

	/**
	 * Method initialize.
	 * 
	 * @param _resource
	 */
	public void initialize(IResource _resource) {
		fResource = _resource;

		if (fNameToProcessorMap != null) {
			if (fNameToProcessorMap.isEmpty()) {
				initNameToProcessorMap();
			}
			JSPUseBeanContentAssistProcessor jspUseBean = (JSPUseBeanContentAssistProcessor) fNameToProcessorMap
					.get("jsp:useBean"); //$NON-NLS-1$
			JSPPropertyContentAssistProcessor jspProperty = (JSPPropertyContentAssistProcessor) fNameToProcessorMap
					.get("jsp:setProperty"); //$NON-NLS-1$
			// Both casts rely on initNameToProcessorMap having stored these concrete types under
			// these keys.
			jspUseBean.initialize(_resource);
			jspProperty.initialize(_resource);

		}
		if (fPartitionToProcessorMap != null) {
			if (fPartitionToProcessorMap.isEmpty()) {
				initPartitionToProcessorMap();
			}
		}
	}

	/**
	 * True when the root element is named jsp:root, or when the root has neither a start nor an
	 * end structured region. A document with no root element gives false.
	 */
	protected boolean isXMLFormat(Document modelObject) {
		if (modelObject == null) {
			return false;
		}
		Element root = modelObject.getDocumentElement();
		return (root != null && (root.getNodeName().equals("jsp:root") || //$NON-NLS-1$
				(((IDOMNode) root).getStartStructuredDocumentRegion() == null && ((IDOMNode) root)
						.getEndStructuredDocumentRegion() == null)));
	}

	/**
	 * The listener is removed before the maps are released, so a late preference change triggers
	 * only reinit and no delegate work.
	 */
	public void release() {
		super.release();
		getPreferenceStore().removePropertyChangeListener(this);
		releasePartitionToProcessorMap();
		releaseNameToProcessorMap();
	}

	protected void releasePartitionToProcessorMap() {
		releaseMap(fPartitionToProcessorMap);
	}

	protected void releaseNameToProcessorMap() {
		releaseMap(fNameToProcessorMap);
	}

	/**
	 * Only values that are AbstractContentAssistProcessor instances get release; every entry is
	 * then cleared.
	 */
	protected void releaseMap(HashMap map) {
		if (map != null) {
			if (!map.isEmpty()) {
				Object key = null;
				for (Iterator i = map.keySet().iterator(); i.hasNext();) {
					key = i.next();
					if (map.get(key) instanceof AbstractContentAssistProcessor)
						((AbstractContentAssistProcessor) map.get(key)).release();
				}

			}
			map.clear();
			// Assigning null changes only the parameter; the field keeps the now empty map, which
			// initialize depends on.
			map = null;
		}
	}

	/**
	 * The superclass request is extended depending on the type of the completion region. A null
	 * request is replaced by a new one before any proposal is added.
	 */
	protected ContentAssistRequest computeCompletionProposals(int completionPosition,
			String matchString, ITextRegion completionRegion, IDOMNode node,
			IDOMNode parent) {
		ContentAssistRequest result = super.computeCompletionProposals(
				completionPosition, matchString, completionRegion, node, parent);

		final String[] JSPDirectives = new String[]{"page", "include", "taglib"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		IStructuredDocumentRegion flatNode = ContentAssistUtils.getStructuredDocumentRegion((StructuredTextViewer) fTextViewer,
				completionPosition);

		// The owner document comes from parent, or is parent itself when parent is the document;
		// it stays null when parent is null, which makes isXMLFormat return false.
		Document ownerD = null;
		if (parent != null) {
			if (parent.getNodeType() == Node.DOCUMENT_NODE) {
				ownerD = (Document) parent;
			} else {
				ownerD = parent.getOwnerDocument();
			}
		}

		// In comment text of a non-XML-format document an expression proposal is offered. Cursor
		// offset 4 in "<%=  %>" puts the caret between the two spaces.
		if (completionRegion.getType() == "XML_COMMENT_TEXT" //$NON-NLS-1$
				&& !isXMLFormat(ownerD)
				) {
			if (result == null) {
				result = newContentAssistRequest(node, parent, flatNode,
						completionRegion, completionPosition, 0, "");
			}
			result
					.addProposal(new CustomCompletionProposal(
							"<%=  %>", completionPosition, 0, 4, //$NON-NLS-1$
							SharedXMLEditorPluginImageHelper
									.getImage("icons/full/obj16/tag-macro.gif"), "jsp:expression", null, "&lt;%= %&gt;", 500)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}///
		else if ((completionRegion.getType() == "JSP_DIRECTIVE_OPEN" //$NON-NLS-1$
				&& completionPosition >= flatNode
						.getTextEndOffset(completionRegion))
				|| (completionRegion.getType() == "JSP_DIRECTIVE_NAME" //$NON-NLS-1$
						&& completionPosition <= flatNode
								.getTextEndOffset(completionRegion))) {
			// case: after <%@ or in directive name
			if (completionRegion.getType() == "JSP_DIRECTIVE_OPEN") { //$NON-NLS-1$
				if (result == null) {
					result = newContentAssistRequest(parent, parent, flatNode,
							completionRegion, completionPosition, 0, matchString);
				}
				// The replacement range moves onto the directive name region when one exists, so
				// choosing a proposal overwrites the typed name.
				Iterator i = flatNode.getRegions().iterator();
				ITextRegion region = null;
				String name = null;
				int start = result.getReplacementBeginPosition();
				int length = result.getReplacementLength();
				while (i.hasNext()) {
					region = (ITextRegion) i.next();
					if (region.getType() == "JSP_DIRECTIVE_NAME") { //$NON-NLS-1$
						name = flatNode.getText(region);
						start = flatNode.getStartOffset(region);
						length = region.getTextLength();
						break;
					}
				}
				if (name == null) {
					name = ""; //$NON-NLS-1$
				}
				// A name of "in" matches only "include", and an empty name matches all three. A
				// cursor at or before the name start also gets all three.
				for (int k = 0; k < JSPDirectives.length; k++) {
					if ((JSPDirectives[k].startsWith(name))
							|| completionPosition <= start) {
						result
								.addProposal(new CustomCompletionProposal(
										JSPDirectives[k], start, length,
										JSPDirectives[k].length(),
										SharedXMLEditorPluginImageHelper
												.getImage("icons/full/obj16/tag-generic.gif"), JSPDirectives[k], null, null, 500)); //$NON-NLS-1$
					}
				}
			} else {
				// Inside the name, the request covers the whole name region, and matchString
				// filters the list; for example, "p" yields only "page".
				if (result == null) {
					result = newContentAssistRequest(parent, parent, flatNode,
							completionRegion, flatNode
									.getStartOffset(completionRegion),
							completionRegion.getTextLength(), matchString);
				}
				for (int k = 0; k < JSPDirectives.length; k++) {
					if (JSPDirectives[k].startsWith(matchString)) {
						result
								.addProposal(new CustomCompletionProposal(
										JSPDirectives[k], result
												.getReplacementBeginPosition(),
										result.getReplacementLength(),
										JSPDirectives[k].length(),
										SharedXMLEditorPluginImageHelper
												.getImage("icons/full/obj16/tag-generic.gif"), JSPDirectives[k], null, null, 500)); //$NON-NLS-1$
					}
				}
			}
		} // end of case: after "<%@" or somewhere in "<%@Jsp"
		else if ((completionRegion.getType() == "JSP_DIRECTIVE_NAME" && completionPosition > flatNode
				.getTextEndOffset(completionRegion))
				|| (completionRegion.getType() == "JSP_DIRECTIVE_CLOSE" && completionPosition <= flatNode
						.getStartOffset(completionRegion))) {
			if (result == null) {
				result = computeAttributeProposals(completionPosition, matchString,
						completionRegion, node, parent);
			}
			super.addTagCloseProposals(result);
		} else if (completionRegion.getType() == "JSP_DIRECTIVE_CLOSE" //$NON-NLS-1$
				&& completionPosition <= flatNode
						.getStartOffset(completionRegion)) {
			if (result != null) {
				result = computeAttributeProposals(completionPosition, matchString,
						completionRegion, node, parent);
			}
			String name = null;
			Iterator i = flatNode.getRegions().iterator();
			ITextRegion region = null;
			while (i.hasNext()) {
				region = (ITextRegion) i.next();
				if (region.getType() == "JSP_DIRECTIVE_NAME") { //$NON-NLS-1$
					name = flatNode.getText(region);
					break;
				}
			}
			if (name == null) {
				for (int k = 0; k < JSPDirectives.length; k++) {
					result
							.addProposal(new CustomCompletionProposal(
									JSPDirectives[k], result
											.getReplacementBeginPosition(),
									result.getReplacementLength(),
									JSPDirectives[k].length(),
									SharedXMLEditorPluginImageHelper
											.getImage("icons/full/obj16/tag-generic.gif"), JSPDirectives[k], null, null, 500)); //$NON-NLS-1$
				}
			}
		}
		return result;
	}

	/**
	 * Created once and reused on later calls.
	 */
	protected TemplateCompletionProcessor getTemplateCompletionProcessor() {
		if (fTemplateProcessor == null)
			fTemplateProcessor = new JSPTemplateCompletionProcessor();
		return fTemplateProcessor;
	}

	/**
	 * Templates are not offered by this processor.
	 */
	protected void addTemplates(ContentAssistRequest contentAssistRequest,
			String prefix) {
	}

	/**
	 * customization entity proposal is disabled
	 */

	protected void addEntityProposals(ContentAssistRequest contentAssistRequest,
			int documentPosition, ITextRegion searchRegion, IDOMNode node) {}

	/**
	 * Adds the root element macros for JSV fragments at document level.
	 */
	protected void addTagInsertionProposals(ContentAssistRequest contentAssistRequest,
			int childPosition) {
		// Root macros are added only when the document is a JSV fragment and the request sits at
		// document level.
		super.addTagInsertionProposals(contentAssistRequest, childPosition);
		if (isJSVFragment(contentAssistRequest)
				&& contentAssistRequest.getParent().getNodeType() == Node.DOCUMENT_NODE) {
			addRootElementMacros(contentAssistRequest, "tag"); //$NON-NLS-1$
		}

		// since this adapter is embedded then we need to ignore any results.
		if (this.isInternalAdapter) {
			useEmbeddedResults = false;
		}

	}

	/**
	 * Each context asked for is recorded in macroContexts even if no macro is produced. A missing
	 * macro manager or macro root ends the method with no proposals.
	 */
	protected void addRootElementMacros(ContentAssistRequest contentAssistRequest,
			String context) {
		if (contentAssistRequest == null)
			return;

		macroContexts.add(context);


		PreferenceManager macroManager = JSVHiddenRootElementsMacroManager
				.getXMLMacroManager();
		if (macroManager == null)
			return;

		// When the request wants macros kept separate, proposals go through addMacro instead of
		// addProposal.
		boolean insert = !contentAssistRequest.shouldSeparate();

		Node userMacroNode = macroManager.getRootElement();
		if (userMacroNode == null)
			return;

		IStructuredDocumentRegion documentRegion = contentAssistRequest.getDocumentRegion();
		IStructuredDocumentRegion previousRegion = documentRegion != null ? documentRegion.getPrevious() : null;
		// If the previous region's text is exactly "<", the replacement starts one character
		// earlier so the macro overwrites it. For example, a begin position of 11 becomes 10.
		boolean replaceTop = previousRegion != null
				&& previousRegion.getFullText().equals("<"); //$NON-NLS-1$

		// Only element children that match the context and are enabled produce a proposal, each
		// with relevance 500.
		for (Node m = userMacroNode.getFirstChild(); m != null; m = m.getNextSibling()) {

			if (m.getNodeType() == Node.ELEMENT_NODE) {
				Element macro = (Element) m;
				if (fMacroHelper.isContext(macro, context)
						&& (fMacroHelper.isEnabled(macro))) {
					String text = fMacroHelper.getCompletionString(macro);

					// escape the markup so that it shows up as text in the
					// additional info
					if (text != null) {
						// The escaped text is used only as the additional info. The replacement
						// string is read again, unescaped, from the macro.
						text = StringUtils.convertToHTMLContent(text);
					}

					CustomCompletionProposal proposal = new CustomCompletionProposal(
							fMacroHelper.getCompletionString(macro), contentAssistRequest
									.getReplacementBeginPosition()
									- (replaceTop ? 1 : 0), contentAssistRequest
									.getReplacementLength(), fMacroHelper
									.getCursorPosition(macro), XMLEditorPluginImageHelper.getInstance()
									.getImage(fMacroHelper.getIconLocation(macro)),
							fMacroHelper.getName(macro), null, text, 500);

					if (insert) {
						contentAssistRequest.addProposal(proposal);
					} else {
						contentAssistRequest.addMacro(proposal);
					}
				}
			}
		}
	}

	/**
	 * A document counts as a fragment unless its first child is a processing instruction, or a
	 * top-level child is a document node or an element named "vxml". For example, a document whose
	 * only top-level node is a "form" element gives true.
	 */
	public boolean isJSVFragment(ContentAssistRequest contentAssistRequest) {
		boolean foundRoot = false;
		Document doc = contentAssistRequest.getNode().getOwnerDocument();
		Node root = doc.getFirstChild();
		if (root != null && root.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
			foundRoot = true;

		if (!foundRoot) {
			Node cur = doc.getFirstChild();
			while (cur != null) {
				if (cur != null && cur.getNodeType() == Node.DOCUMENT_NODE) {
					foundRoot = true;
					break;
				} else if (cur != null && cur.getNodeType() == Node.ELEMENT_NODE
						&& "vxml".equals(cur.getNodeName())) { //$NON-NLS-1$
					foundRoot = true;
					break;
				}
				cur = cur.getNextSibling();
			}
		}
		return !foundRoot;
	}

	/**
	 * Sorts proposals by descending relevance and breaks ties with the default-locale Collator on
	 * display strings. If either object lacks a relevance, it returns -1 regardless of argument
	 * order.
	 */
	static class JSVProposalComparator implements Comparator {
		public int compare(Object object1, Object object2) {
			int result = -1;
			if (object1 instanceof IRelevanceCompletionProposal
					&& object2 instanceof IRelevanceCompletionProposal) {
				result = ((IRelevanceCompletionProposal) object2).getRelevance()
						- ((IRelevanceCompletionProposal) object1).getRelevance();
				if (result == 0 && object1 instanceof ICompletionProposal
						&& object2 instanceof ICompletionProposal) {
					String string1 = ((ICompletionProposal) object1).getDisplayString();
					String string2 = ((ICompletionProposal) object2).getDisplayString();

					if (string1 != null && string2 != null) {
						result = Collator.getInstance().compare(
								string1, string2);
					}
				}
			}
			return result;
		}
	}
}
