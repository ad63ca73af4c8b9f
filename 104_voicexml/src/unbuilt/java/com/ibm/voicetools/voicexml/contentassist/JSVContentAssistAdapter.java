/*
 * Provides content assist for documents that mix JSP markup with VoiceXML. Results are built from
 * three sources: the inherited dynamic XML assist, an embedded adapter chosen through the
 * document's PageDirectiveAdapter, and a VoiceXMLContentAssistAdapter whose proposals always come
 * first. JSP element declarations from taglib content models and the JSP11 content model are
 * offered as child tags and as whole attribute values. When the caret is inside a non-empty
 * attribute value, the value text is copied into a temporary unmanaged model, prefixed with taglib
 * and useBean text, and assisted there. The proposal offsets are then shifted back into the real
 * document. The fields depthCount, isInternalAdapter and useEmbeddedResults coordinate this
 * nesting.
 */
package com.ibm.voicetools.voicexml.contentassist;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQueryAction;
import com.ibm.sed.adapters.contentmodel.CMDocumentTracker;
import com.ibm.sed.content.impl.PageDirectiveAdapter;
import com.ibm.sed.content.impl.PageDirectiveAdapterFactory;
import com.ibm.sed.contentassist.CustomCompletionProposal;
import com.ibm.sed.contentassist.ISEDCompletionProposal;
import com.ibm.sed.contentassist.ProposalComparator;
import com.ibm.sed.contentassist.xml.AbstractContentModelGenerator;
import com.ibm.sed.contentassist.xml.AbstractDynamicContentAssistAdapter;
import com.ibm.sed.contentassist.xml.ContentAssistRequest;
import com.ibm.sed.contentassist.xml.NonValidatingModelQueryAction;
import com.ibm.sed.contentmodel.html.HTMLCMDocumentFactory;
import com.ibm.sed.contentmodel.html.HTMLElementDeclaration;
import com.ibm.sed.contentmodel.html.JSPCMDocument;
import com.ibm.sed.contentmodel.util.CMNodeWrapper;
import com.ibm.sed.edit.adapters.ContentAssistAdapter;
import com.ibm.sed.edit.adapters.ExtendedContentAssistAdapter;
import com.ibm.sed.edit.registry.AdapterFactoryProvider;
import com.ibm.sed.editor.XMLEditorPlugin;
import com.ibm.sed.flatmodel.Region;
import com.ibm.sed.flatmodel.RegionContainer;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.ModelManagerPlugin;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.modelquery.ModelQueryAdapter;
import com.ibm.sed.modelquery.ModelQueryUtil;
import com.ibm.sed.modelquery.jsp.TaglibModelQuery;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.util.StringUtils;
import com.ibm.sed.view.util.Logger;
import com.ibm.voicetools.voicexml.preferences.JSVMacroManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Most proposal categories of the superclass are switched off by empty overrides, so this
 * adapter's output comes from delegation to the VoiceXML adapter, from JSP declarations and from
 * the directive handling in the five-argument computeCompletionProposals.
 */
public class JSVContentAssistAdapter extends AbstractDynamicContentAssistAdapter {

	public static final String copyright = "(c) Copyright Sample Vendor 2001."; //$NON-NLS-1$

	private AdapterFactory factoryForCSS = null;
	/**
	 * Fallback returned by getEmbeddedContentAssistAdapter when the document has no
	 * PageDirectiveAdapter. When non-null, it also supplies the context information characters and
	 * validator, and it is initialized and released together with this adapter.
	 */
	protected ContentAssistAdapter embeddedContentAssistAdapter = null;
	/**
	 * Nesting level of attribute-value assist run through a temporary model. It is raised just
	 * before the nested computation and lowered after it, or reset to its saved value if an
	 * exception occurs. setErrorMessage only records messages while it is zero.
	 */
	protected int depthCount = 0;
	/**
	 * Viewer from the latest public computeCompletionProposals call. It is reused when the nested
	 * adapter in the temporary model is asked for proposals, because addAttributeValueProposals
	 * has no viewer parameter.
	 */
	protected ITextViewer fViewer = null;
	/**
	 * When true, computeCompletionProposals also queries the embedded adapter and merges its
	 * results. addTagInsertionProposals clears it on internal adapters, and no code in this class
	 * sets it back to true.
	 */
	protected boolean useEmbeddedResults = true;
	/**
	 * Set on a JSVContentAssistAdapter found in the temporary model during attribute-value assist.
	 * It makes getAdditionalChildren reject more JSP tags and makes addTagInsertionProposals
	 * disable embedded results.
	 */
	protected boolean isInternalAdapter = false;

	/**
	 * Created once per adapter and kept for its lifetime. It supplies the doctype and tag-name
	 * proposals and a full proposal set that computeCompletionProposals places ahead of all other
	 * results.
	 */
	protected VoiceXMLContentAssistAdapter voicexmlAdapter = new VoiceXMLContentAssistAdapter();

	public JSVContentAssistAdapter() {
		super();
	}

	protected void addCommentProposal(ContentAssistRequest contentAssistRequest) {
		// don't want a comment proposal
	}

	/**
	 * Both doctype requests and XML declaration requests (see addXMLProposal) are answered with
	 * the VoiceXML adapter's doctype proposals.
	 */
	protected void addDocTypeProposal(ContentAssistRequest contentAssistRequest) {
		voicexmlAdapter.addDocTypeProposal(contentAssistRequest);
	}

	protected void addEmptyDocumentProposals(
		ContentAssistRequest contentAssistRequest) {
		// no empty document proposals
	}

	/**
	 * Left empty, so this adapter offers no end-tag name proposals of its own; the same holds for
	 * the other empty overrides below.
	 */
	protected void addEndTagNameProposals(
		ContentAssistRequest contentAssistRequest) {
	}

	protected void addPCDATAProposal(
		String nodeName,
		ContentAssistRequest contentAssistRequest) {
		// don't want a PCDATA proposal
	}
	protected void addStartDocumentProposals(ContentAssistRequest contentAssistRequest) {
		// no start document proposals
	}
	/**
	 * Empty, yet the directive branch of the five-argument computeCompletionProposals calls
	 * super.addTagCloseProposals directly, so tag-close proposals still appear inside JSP
	 * directives.
	 */
	protected void addTagCloseProposals(ContentAssistRequest contentAssistRequest) {
	}

	/**
	 * Routed to the doctype proposal rather than to an XML declaration, so both request kinds
	 * yield the same VoiceXML proposals.
	 */
	protected void addXMLProposal(ContentAssistRequest contentAssistRequest) {
		voicexmlAdapter.addDocTypeProposal(contentAssistRequest);
	}

	protected void addEndTagProposals(
		ContentAssistRequest contentAssistRequest) {
	}

	/**
	 * Empty for ordinary tags; inside JSP directives the superclass version is called explicitly.
	 */
	protected void addAttributeNameProposals(ContentAssistRequest contentAssistRequest) {
	}

	/**
	 * The superclass names are added first and the VoiceXML names are appended to the same
	 * request, so both sets appear together.
	 */
	protected void addTagNameProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
		super.addTagNameProposals(contentAssistRequest, childPosition);
		voicexmlAdapter.addTagNameProposals(contentAssistRequest, childPosition);
	}

	protected void addAttributeValueProposals(
		ContentAssistRequest contentAssistRequest) {
		System.out.println("AddAtrributeValueProposals One"); //$NON-NLS-1$
		XMLNode node = null;

		// The request node is assumed to be an XMLNode; its owner document supplies the model
		// query.
		node = (XMLNode) contentAssistRequest.getNode();
		ModelQuery modelQuery = ModelQueryUtil.getModelQuery(node.getOwnerDocument());
		// A missing model query skips this early check and the method continues with the region
		// lookup.
		if (null != modelQuery) {
			CMDocument doc = modelQuery.getCorrespondingCMDocument(node);
			// doing nothing in a deeply nested case such as
			//  <hello attr="< % yo % >"/>
			if (doc instanceof com.ibm.sed.contentmodel.html.JSPCMDocument
				|| doc instanceof com.ibm.sed.contentmodel.util.CMNodeWrapper
				|| ((XMLNode)node).getNodeName().startsWith("jsp:")) { //$NON-NLS-1$
				return;
			}
		}

		System.out.println("AddAtrributeValueProposals Two"); //$NON-NLS-1$
		// Attribute regions live in the node's first flat node, so the request's region is located
		// by its position in that container's region list.
		RegionContainer container = (RegionContainer) ((XMLNode)node).getFirstFlatNode();
		List regions = container.getRegions();
		int index = regions.indexOf(contentAssistRequest.getRegion());

		// A region that does not belong to the start tag gives index -1 and no proposals.
		if (index < 0) {
			return;
		}

		Region region = null;
		System.out.println("AddAtrributeValueProposals Three"); //$NON-NLS-1$
		// Walks backwards from the request region to the nearest attribute-name region. For
		// example, with regions [open, name, attr-name, equals, value] and the caret on the value,
		// index 4 checks value, then equals, then stops on attr-name.
		while (index >= 0) {
			region = (Region) regions.get(index--);
			if (region.getType() == "XML_TAG_ATTRIBUTE_NAME") { //$NON-NLS-1$
				break;
			}
		}
		System.out.println("AddAtrributeValueProposals Four"); //$NON-NLS-1$

		String attrName = null;
		if (region != null) {
			attrName = region.getText();
		}

		String attrVal = null;
		// The current value is read from the DOM attribute named by the region text, not from the
		// region itself.
		if (attrName != null) {			
			attrVal = ((XMLNode) node).getAttributes().getNamedItem(attrName).getNodeValue();
		}
		// Any embedded adapter is looked up at the replacement position. If it declares itself
		// authoritative for this attribute, the method returns before offering anything.
		ContentAssistAdapter contentAssistAdapter = getEmbeddedContentAssistAdapter(node, contentAssistRequest.getReplacementBeginPosition());
		System.out.println("AddAtrributeValueProposals Five"); //$NON-NLS-1$
		if (contentAssistAdapter != null
			&& contentAssistAdapter instanceof ExtendedContentAssistAdapter
			&& ((ExtendedContentAssistAdapter) contentAssistAdapter).isAuthoritative(((XMLNode) node).getAttributes().getNamedItem(attrName))) {
			System.out.println("AddAtrributeValueProposals Five return adapter "+contentAssistAdapter); //$NON-NLS-1$
			return;
		}
		// The first branch offers whole JSP tags as a quoted value. It is taken when the caret
		// sits on '=' with nothing to replace, or on a value region whose DOM value is null or
		// empty.
		if ((((Region) contentAssistRequest.getRegion()).getType() == "XML_TAG_ATTRIBUTE_EQUALS" && contentAssistRequest.getReplacementLength() == 0) //$NON-NLS-1$
			|| ((((Region) contentAssistRequest.getRegion()).getType() == "XML_TAG_ATTRIBUTE_VALUE" && (attrVal == null || attrVal.length() == 0)))) { //$NON-NLS-1$
			System.out.println("AddAtrributeValueProposals Six"); //$NON-NLS-1$
			// cursor is right after the equals sign, or the attribute value is empty
			List rejectedTags = new ArrayList();
			rejectedTags.add("jsp:scriptlet"); //$NON-NLS-1$
			rejectedTags.add("jsp:expression"); //$NON-NLS-1$
			rejectedTags.add("jsp:declaration"); //$NON-NLS-1$
			rejectedTags.add("jsp:directive.include"); //$NON-NLS-1$
			rejectedTags.add("jsp:directive.page"); //$NON-NLS-1$
			rejectedTags.add("jsp:directive.taglib"); //$NON-NLS-1$
			rejectedTags.add("jsp:fallback"); //$NON-NLS-1$
			rejectedTags.add("jsp:useBean"); //$NON-NLS-1$
			rejectedTags.add("jsp:setProperty"); //$NON-NLS-1$
			rejectedTags.add("jsp:forward"); //$NON-NLS-1$
			rejectedTags.add("jsp:plugin"); //$NON-NLS-1$
			rejectedTags.add("jsp:fallback"); //$NON-NLS-1$
			rejectedTags.add("jsp:params"); //$NON-NLS-1$

			List newChildren = new ArrayList();
			// Passing -1 makes getAdditionalChildren measure taglib visibility from the node's
			// start offset.
			newChildren = getAdditionalChildren(newChildren, node, -1); // -1: use the node's start offset
			// Ensures the tag and all macro groups are added only once per request, however many
			// declarations pass the filter.
			boolean macrosAdded = false;

			for (int i = 0; i < newChildren.size(); i++) {
				CMElementDeclaration elementDecl = (CMElementDeclaration) newChildren.get(i);
				if (!rejectedTags.contains(elementDecl.getNodeName())) {
					// getRequiredName gives the display name, while generateTag writes the tag
					// markup after an opening quote. If generateTag writes T, the proposal text is
					// the quoted T and the cursor lands after the closing quote, at T.length() +
					// 2.
					String tagName = ((AbstractContentModelGenerator) getContentGenerator()).getRequiredName(node, elementDecl);
					StringBuffer newTagContent = new StringBuffer("\""); // double quotes //$NON-NLS-1$
					((AbstractContentModelGenerator) getContentGenerator()).generateTag(node, (elementDecl), newTagContent);
					newTagContent.append('"'); //$NON-NLS-1$ double quotes

					String replaceText = newTagContent.toString();
					contentAssistRequest.addProposal(new CustomCompletionProposal(replaceText, contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), replaceText.length(), fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), tagName, null, null, 700)); //$NON-NLS-1$
					// Macros are added once, with the first accepted declaration.
					if (!macrosAdded) {
						addMacros(contentAssistRequest, "tag"); //$NON-NLS-1$
						addMacros(contentAssistRequest, "all"); //$NON-NLS-1$
						macrosAdded = true;
					}
				}
			}
		} else {
			// A non-empty value is assisted by re-parsing the value text as its own document, so
			// JSP tags written inside the value can be completed.
			if (((Region) contentAssistRequest.getRegion()).getType() == "XML_TAG_ATTRIBUTE_VALUE") { //$NON-NLS-1$
				// Saved so the catch block can restore the nesting level if the nested computation
				// throws before it decrements.
				int startDepth = depthCount;
				try {
					System.out.println("AddAtrributeValueProposals Seven"); //$NON-NLS-1$
					ModelManagerPlugin plugin = (ModelManagerPlugin) Platform.getPlugin("com.ibm.sed.model"); //$NON-NLS-1$
					StructuredModel model = null;
					if (plugin != null) {
						// The temporary model is unmanaged, so it is built just for this request
						// and not shared through the model manager.
						model = plugin.getModelManager().createUnManagedStructuredModelFor("com.ibm.sed.manage.JSV"); //$NON-NLS-1$
						XMLModel xmlModel = null;
						XMLNode xmlNode = null;
						// Copying the resolver and base location lets relative references inside
						// the value resolve as they would in the real document.
						if (contentAssistRequest.getNode() instanceof XMLNode) {
							System.out.println("AddAtrributeValueProposals Seven Node "+contentAssistRequest.getNode()); //$NON-NLS-1$
							xmlNode = ((XMLNode) contentAssistRequest.getNode());
							xmlModel = xmlNode.getModel();			
							model.setResolver(xmlModel.getResolver());
							model.setBaseLocation(xmlModel.getBaseLocation());					
						}	
						String attrValStr = StringUtils.strip(((Region) contentAssistRequest.getRegion()).getText());
						if (xmlNode != null && attrValStr != null) { 
							System.out.println("AddAtrributeValueProposals Seven not null"); //$NON-NLS-1$
							// Counts every character prepended to the value text. It is added to
							// the caret offset going in and subtracted from proposal offsets
							// coming out.
							int addLenth = 0;
							if (modelQuery instanceof TaglibModelQuery) {
								List trackers = ((TaglibModelQuery) modelQuery).getTaglibSupport().getCMDocumentTrackers(contentAssistRequest.getReplacementBeginPosition());
								if (trackers != null) {
									// Each taglib tracker's directive text is prepended so taglib
									// tags are known in the temporary model. Every later tracker
									// goes in front, so trackers A then B give B + A + value.
									for (int i = 0; i < trackers.size(); i++) {
										CMDocumentTracker tracker = (CMDocumentTracker) trackers.get(i);
										String text = tracker.getFlatNode().getText();
										if (text != null) {
												attrValStr = text + attrValStr;
											addLenth += text.length();
										}
									}
								}
							}
							Document owner = null;
							if (contentAssistRequest.getNode().getNodeType() == Node.DOCUMENT_NODE) {
								owner = (Document) node;
							} else {
								owner = node.getOwnerDocument();
							}
							// Every jsp:useBean starting before the replacement position is
							// rebuilt as a self-closing tag and prepended. For example, id="b"
							// class="C" yields <jsp:useBean id="b" class="C"/>, which is 31
							// characters added to addLenth.
							NodeList beans = owner.getElementsByTagName("jsp:useBean");//$NON-NLS-1$
							for (int i = 0; i < beans.getLength(); i++) {
								XMLNode bean = (XMLNode) beans.item(i);
								if (((IndexedNode) bean).getStartOffset() < contentAssistRequest.getReplacementBeginPosition()) {
									StringBuffer text = new StringBuffer("<jsp:useBean"); //$NON-NLS-1$
									for (int j = 0; j < ((XMLNode) bean).getAttributes().getLength(); j++) {
										Attr attr = (Attr) ((XMLNode) bean).getAttributes().item(j);
										text.append(' ');
										text.append(attr.getName());
										text.append("=\""); //$NON-NLS-1$
										text.append(attr.getValue());
										text.append('"');
									}
									text.append("/>"); //$NON-NLS-1$
									addLenth += text.length();
									attrValStr = text.toString() + attrValStr;
								}
							}
							((IDocument) model.getFlatModel()).set(attrValStr);
							// The caret offset inside the temporary document, which begins with
							// addLenth prepended characters.
							int offset = 0;
							int addedQuote = 0;
							// When the match string starts with a quote, that quote is not counted
							// and addedQuote records it for the way back. For example, a match
							// string of "<jsp: (6 characters) with addLenth 31 gives offset 36.
							if (contentAssistRequest.getMatchString().length() > 0 && (contentAssistRequest.getMatchString().charAt(0) == '\'' || contentAssistRequest.getMatchString().charAt(0) == '"')) {
								offset = contentAssistRequest.getMatchString().length() - 1 + addLenth;
								addedQuote = 1;
							} else if (contentAssistRequest.getMatchString().length() > 0 && contentAssistRequest.getMatchString().charAt(0) == '<') {
								offset = contentAssistRequest.getMatchString().length() + addLenth;
							} else {
								// Without a leading quote or '<', the offset is the caret's
								// distance from the value region's start plus the prefix length.
								offset = contentAssistRequest.getReplacementBeginPosition() - ((Region) contentAssistRequest.getRegion()).getStartOffset() + addLenth;
							}
							// nesting depth; error messages are only kept at depth 0
							depthCount++;
							IndexedNode flatRef = null;
							int i = offset;
							// Searches backwards from the offset until the temporary model returns
							// a node. If none is found down to 0, flatRef stays null.
							while (flatRef == null && i >= 0) {
								flatRef = model.getNode(i--);
							}
							// The temporary model may lack factories. A JSV content assist factory
							// and a page directive factory are added only if none is registered
							// for those adapter types, so repeated calls do not add duplicates.
							if (model.getFactoryRegistry() != null) {
								if (model.getFactoryRegistry().getFactoryFor(ContentAssistAdapter.class) == null) {
									model.getFactoryRegistry().addFactory(new JSVContentAssistAdapterFactory());
								}
								if (model.getFactoryRegistry().getFactoryFor(PageDirectiveAdapter.class) == null) {
									model.getFactoryRegistry().addFactory(new PageDirectiveAdapterFactory());
								}
								// carry the embedded type of the original document over to the temporary model
								PageDirectiveAdapter originalPageDirectiveAdapter = (PageDirectiveAdapter) ((Notifier) xmlModel.getDocument()).getAdapterFor(PageDirectiveAdapter.class);
								PageDirectiveAdapter pda = (PageDirectiveAdapter) ((Notifier) ((Node) flatRef).getOwnerDocument()).getAdapterFor(PageDirectiveAdapter.class);
								pda.setEmbeddedType(originalPageDirectiveAdapter.getEmbeddedType());
							}
	
							// Every adapter factory provider registered with the editor plugin
							// whose isFor matches the temporary model's content type handler
							// contributes its factories. An exception from one provider is logged
							// and the loop moves on to the next.
							Iterator i2 = ((XMLEditorPlugin) Platform.getPlugin("com.ibm.sed.editor")).getAdapterFactoryRegistry().getAdapterFactories(); //$NON-NLS-1$
							while (i2.hasNext()) {
								try {
									AdapterFactoryProvider afp = (AdapterFactoryProvider) i2.next();
									System.out.println("AddAtrributeValueProposals Seven Five "+model.getContentTypeHandler()); //$NON-NLS-1$
									if (afp.isFor(model.getContentTypeHandler())) {
										afp.addAdapterFactories(model);
									}
								} catch (Exception e) {
									Logger.log(e);
								}
							}
	
							ICompletionProposal[] newResults = null;
							// The adapter is obtained from the node found at the offset and
							// initialized with this adapter's resource before use.
							ContentAssistAdapter adapterEdit = (ContentAssistAdapter) ((Notifier) flatRef).getAdapterFor(ContentAssistAdapter.class);
							if (adapterEdit != null) {
								adapterEdit.initialize(resource);
								// Marking the nested adapter as internal narrows the JSP tags it
								// offers and stops it from querying its own embedded adapter.
								if (adapterEdit instanceof JSVContentAssistAdapter) {
									((JSVContentAssistAdapter) adapterEdit).isInternalAdapter = true;
								}
								newResults = adapterEdit.computeCompletionProposals(fViewer, offset, flatRef);
							}
							// Reached only when no exception was thrown; otherwise the catch block
							// restores startDepth.
							depthCount--;
						
							if (newResults != null) {
								for (int i3 = 0; i3 < newResults.length; i3++) {
									// Each nested proposal is rebuilt with its offset mapped back
									// by removing the prefix, adding the value region's start and
									// adding 1 if a quote was skipped. For example, nested offset
									// 33, addLenth 31, region start 100 and a quote give 103.
									// Relevance falls back to 0 for proposals that are not
									// ISEDCompletionProposal.
									contentAssistRequest.addProposal(new CustomCompletionProposal(((CustomCompletionProposal) newResults[i3]).getReplacementString(), 
									((CustomCompletionProposal) newResults[i3]).getReplacementOffset() - addLenth + ((Region) contentAssistRequest.getRegion()).getStartOffset() + ((addedQuote != 0) ? 1 : 0), 
									((CustomCompletionProposal) newResults[i3]).getReplacementLength(), 
									((CustomCompletionProposal) newResults[i3]).getCursorPosition(),
									newResults[i3].getImage(), 
									newResults[i3].getDisplayString(), 
									((CustomCompletionProposal) newResults[i3]).getContextInformation(), 
									((CustomCompletionProposal) newResults[i3]).getAdditionalProposalInfo(), 
									(newResults[i3] instanceof ISEDCompletionProposal) ? ((ISEDCompletionProposal) newResults[i3]).getRelevance() : 0));
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure in the nested path is logged and leaves the request with
					// whatever proposals were added before it.
					Logger.log("error in embedded JSP Content Assist", e); //$NON-NLS-1$
					depthCount = startDepth;
				}
			}
		}
		System.out.println("AddAtrributeValueProposals done"); //$NON-NLS-1$
		return;
	}

	/**
	 * Appends JSP element declarations that may be inserted in node at child index location to the
	 * list it was given, and returns that same list. Nodes that are not XMLNode leave the list
	 * unchanged.
	 */
	private List getAdditionalChildren(List newChildren, Node node, int location) {
		System.out.println("GetAdditionalChildren"); //$NON-NLS-1$
		if (node instanceof XMLNode) {
			int loc = 0;
			NodeList list = node.getChildNodes();
			// A valid child index uses the end of that child. When location equals the child
			// count, the node's end is used. A negative index uses the node's start.
			if (list.getLength() > location && location >= 0) {
				Node childNode = list.item(location);
				if (childNode instanceof XMLNode) {
					loc = ((XMLNode) childNode).getEndOffset();
				}
			} else if (list.getLength() == location) {
				loc = ((XMLNode) node).getEndOffset();
			} else {
				loc = ((XMLNode) node).getStartOffset();
			}
			// get tag lib declarations up to this point
			ModelQueryAdapter mqa = null;
			// The model query adapter hangs on the document, so for a non-document node it is
			// taken from the owner document.
			if (node.getNodeType() == Node.DOCUMENT_NODE) {
				mqa = (ModelQueryAdapter) ((XMLNode) node).getAdapterFor(ModelQueryAdapter.class);
			} else {
				mqa = (ModelQueryAdapter) ((XMLNode) node.getOwnerDocument()).getAdapterFor(ModelQueryAdapter.class);
			}
			if (mqa != null) {
				ModelQuery mq = mqa.getModelQuery();
				if (mq instanceof TaglibModelQuery) {
					// Only taglib content models visible at loc are included, and every element
					// each of them declares is appended without filtering.
					List trackers = ((TaglibModelQuery) mq).getTaglibSupport().getCMDocuments(loc);
					if (trackers != null) {
						for (int i = 0; i < trackers.size(); i++) {
							CMDocument tracker = (CMDocument) trackers.get(i);
							CMNamedNodeMap tags = tracker.getElements();
							if (tags != null) {
								for (int j = 0; j < tags.getLength(); j++) {
									newChildren.add((CMElementDeclaration) tags.item(j));
								}
							}
						}
					}
				}
			}			
			CMDocument doc = null;
			if (mqa != null) {
				doc = mqa.getModelQuery().getCorrespondingCMDocument(node);
			}
			// JSP11 elements are added only when a model query adapter exists and either no
			// content model is found or the node is outside JSP content (not a JSPCMDocument, not
			// a CMNodeWrapper, name not starting with "jsp:").
			if (mqa != null && (doc == null || !(doc instanceof JSPCMDocument) && !(doc instanceof CMNodeWrapper) && ((XMLNode)node).getNodeName().startsWith("jsp:") == false)) { //$NON-NLS-1$
				CMDocument newDoc = HTMLCMDocumentFactory.getCMDocument("JSP11"); //$NON-NLS-1$

				CMNamedNodeMap elements = newDoc.getElements();
				if (elements != null) {
					// tags that are not offered as children
					List rejectedTags = new ArrayList();

					// For documents that are not in XML format, these JSP elements are rejected as
					// children.
					if (false == isXMLFormat(node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument())) {
						rejectedTags.add("jsp:scriptlet"); //$NON-NLS-1$
						rejectedTags.add("jsp:expression"); //$NON-NLS-1$
						rejectedTags.add("jsp:declaration"); //$NON-NLS-1$
						rejectedTags.add("jsp:directive.include"); //$NON-NLS-1$
						rejectedTags.add("jsp:directive.page"); //$NON-NLS-1$
						rejectedTags.add("jsp:text"); //$NON-NLS-1$
					}
					// The nested adapter used for attribute values rejects a further set of JSP
					// elements.
					if (isInternalAdapter) {
						rejectedTags.add("jsp:directive.taglib"); //$NON-NLS-1$
						rejectedTags.add("jsp:directive.taglib"); //$NON-NLS-1$
						rejectedTags.add("jsp:fallback"); //$NON-NLS-1$
						rejectedTags.add("jsp:useBean"); //$NON-NLS-1$
						rejectedTags.add("jsp:setProperty"); //$NON-NLS-1$
						rejectedTags.add("jsp:forward"); //$NON-NLS-1$
						rejectedTags.add("jsp:plugin"); //$NON-NLS-1$
						rejectedTags.add("jsp:fallback"); //$NON-NLS-1$
						rejectedTags.add("jsp:params"); //$NON-NLS-1$
					}

					// jsp:root is not offered when the root element is jsp:root or has its own start or end tag
					Document ownerDoc = null;
					if (node.getNodeType() == Node.DOCUMENT_NODE) {
						ownerDoc = (Document) node;
					} else {
						ownerDoc = node.getOwnerDocument();
					}
					Node rootElement = ownerDoc.getDocumentElement();
					if (rootElement != null) {
						if (rootElement.getNodeName().equals("jsp:root") || ((XMLNode) rootElement).getStartFlatNode() != null || ((XMLNode) rootElement).getEndFlatNode() != null) { //$NON-NLS-1$
							rejectedTags.add("jsp:root"); //$NON-NLS-1$
						}
					}

					// The remaining JSP11 declarations are appended in content-model order after
					// any taglib declarations.
					for (int i = 0; i < elements.getLength(); i++) {
						CMElementDeclaration elementDecl = (CMElementDeclaration) elements.item(i);
						if (rejectedTags.contains(elementDecl.getNodeName())) {
							continue;
						}
						newChildren.add(elementDecl);
					}
				}
			}
		}
		return newChildren;
	}

	/**
	 * Turns the declarations from getAdditionalChildren into NonValidatingModelQueryAction
	 * objects, so they are offered without validating them against the parent.
	 */
	protected List getAvailableChildrenAtIndex(Element parent, int index) {
		System.out.println("getAvailableChildrenAtIndex"); //$NON-NLS-1$
		List result = new ArrayList();
		List newChildren = new ArrayList();
		newChildren = getAdditionalChildren(newChildren, parent, index);
		for (int i = 0; i < newChildren.size(); i++) {
			result.add(new NonValidatingModelQueryAction((CMElementDeclaration)newChildren.get(i), 1, 0, parent.getChildNodes().getLength(), null));
		}
		// lower-case names of the element children already present
		NodeList fullChildren = parent.getChildNodes();
		List currentTagnames = new ArrayList();
		if (fullChildren != null) {
			for (int i = 0; i < fullChildren.getLength(); i++) {
				Node childNode = fullChildren.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					currentTagnames.add(childNode.getNodeName().toLowerCase());
				}
			}
		}
		// for missing elements with omissible end tags also offer their insertable children
		List newActions = new ArrayList();
		Iterator it = result.iterator();
		ModelQuery mq = ModelQueryUtil.getModelQuery(parent.getOwnerDocument());
		// The output keeps each original action, followed immediately by any insert actions
		// contributed for it.
		while (it.hasNext()) {
			ModelQueryAction action = (ModelQueryAction) it.next();
			newActions.add(action);
			CMNode cmnode = (CMNode) action.getCMNode();
			if (cmnode instanceof HTMLElementDeclaration) {
				HTMLElementDeclaration elem = (HTMLElementDeclaration) cmnode;
				// Element names are compared in lower case, matching the lower-cased names
				// gathered above. An element already present among the children contributes no
				// extra actions.
				if (!currentTagnames.contains(elem.getNodeName().toLowerCase()) && elem.getOmitType() == 1) {
					List optionalActions = new ArrayList();
					mq.getInsertActions(parent, elem, 0, 2, 0, optionalActions);
					if (optionalActions != null) {
						Iterator j = optionalActions.iterator();
						while (j.hasNext()) {
							newActions.add(new NonValidatingModelQueryAction(((ModelQueryAction) j.next()).getCMNode(), 1, 0, parent.getChildNodes().getLength(), null));
						}
					}
				}
			}
		}
		return newActions;
	}

	/**
	 * XML-format documents get an empty list here. Other documents get the JSP declarations, with
	 * index used as the child location.
	 */
	protected List getAvailableRootChildren(Document document, int index) {
		System.out.println("getAvailableRootChildren"); //$NON-NLS-1$
		ArrayList newChildren = new ArrayList();
		if (false == isXMLFormat(document)) {
			getAdditionalChildren(newChildren, document, index);
		}
		return newChildren;
	}

	protected void init() {
		super.init();
	}

	/**
	 * While this adapter is running a nested attribute-value assist (depthCount above zero), error
	 * messages are discarded so only top-level messages are kept.
	 */
	public void setErrorMessage(String errorMessage) {
		if (depthCount == 0) {
			this.fErrorMessage = errorMessage;
		}
	}

	/**
	 * Combines three sources. The superclass results are computed unless the node or its parent is
	 * a script tag. When useEmbeddedResults is set and the embedded adapter returns something, its
	 * results are merged with the superclass results and sorted by ProposalComparator. The
	 * VoiceXML proposals are then placed in front of everything.
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition, IndexedNode contentAssistantNode) {
		fViewer = viewer;
		ICompletionProposal[] superResults = null;
		ICompletionProposal[] embResults = null;
		ICompletionProposal[] voiceResults = null;
		System.out.println("A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A* computerCompletionProposals"); //$NON-NLS-1$
		if (!isInScriptTag(contentAssistantNode)) {
			System.out.println("A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A* isInScript"); //$NON-NLS-1$
			superResults = super.computeCompletionProposals(viewer, documentPosition, contentAssistantNode);
		}
		if (useEmbeddedResults) {
			System.out.println("A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A* useEmbeddedResults"); //$NON-NLS-1$
			ContentAssistAdapter contentAssistAdapter = getEmbeddedContentAssistAdapter(contentAssistantNode, documentPosition);
			if (contentAssistAdapter != null) {
				embResults = contentAssistAdapter.computeCompletionProposals(viewer, documentPosition, contentAssistantNode);
				// Sorting happens only when embedded results exist; otherwise the superclass order
				// is kept unchanged.
				if (embResults != null && embResults.length > 0) {
					List allProposalResults = new ArrayList();
					for (int i = 0; i < embResults.length; i++) {
						allProposalResults.add(embResults[i]);
					}
					if (superResults != null) {
						for (int i = 0; i < superResults.length; i++) {
							allProposalResults.add(superResults[i]);
						}
					}

					superResults = new ICompletionProposal[allProposalResults.size()];

					Collections.sort(allProposalResults, new ProposalComparator());
					for (int i = 0; i < allProposalResults.size(); i++) {
						superResults[i] = (ICompletionProposal) allProposalResults.get(i);
					}
				}
			}
		}
		voiceResults = voicexmlAdapter.computeCompletionProposals(viewer, documentPosition, contentAssistantNode);	
		// With, for example, 2 VoiceXML and 3 other proposals, the result has 5 entries, with the
		// VoiceXML ones at indexes 0 and 1. If the other results are null, the VoiceXML array is
		// returned as is.
		if (voiceResults.length > 0) {
			if (superResults != null) {
				ICompletionProposal[] newResults = new ICompletionProposal[voiceResults.length + superResults.length];
				int index = 0;
				for (int i = 0; i < voiceResults.length; i++,index++) {
					newResults[index] = voiceResults[i];
				}
				for (int i = 0; i < superResults.length; i++,index++) {
					newResults[index] = superResults[i];
				}
				superResults = newResults;
			} else {
				superResults = voiceResults;
			}
		}	
		return superResults;
	}

	/**
	 * Answer true if the given node or its parent is a <script> tag.
	 */
	protected boolean isInScriptTag(IndexedNode node) {
		Node parent = null;
		if (node != null && node instanceof XMLNode) {
			parent = ((XMLNode) node).getParentNode();
		}
		// The name checks ignore case. A null node gives false.
		return (node != null && ((XMLNode) node).getNodeName().equalsIgnoreCase("script")) || (parent != null && parent.getNodeName().equalsIgnoreCase("script")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The PageDirectiveAdapter is read from the owner document, or from the node itself when it
	 * has no owner document (the node is then the document). That adapter picks the embedded
	 * adapter for the completion region at documentPosition. A node that is not an XMLNode gives
	 * null.
	 */
	protected ContentAssistAdapter getEmbeddedContentAssistAdapter(IndexedNode node, int documentPosition) {
		if (node instanceof XMLNode) {
			XMLNode xmlNode = (XMLNode) node;
			PageDirectiveAdapter adapter = null;
			System.out.println("A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A getEmbeddedContentAssistAdapter node ["+node+"] node.getOwnerDocument ["+((XMLNode)node).getOwnerDocument()+"]"); //$NON-NLS-1$ //$NON-NLS-2$
			if (((XMLNode)node).getOwnerDocument() != null) {
				adapter = (PageDirectiveAdapter) ((XMLNode)(((XMLNode)node).getOwnerDocument())).getAdapterFor(PageDirectiveAdapter.class);
				System.out.println("1"); //$NON-NLS-1$
			} else {
				adapter = (PageDirectiveAdapter) ((XMLNode) node).getAdapterFor(PageDirectiveAdapter.class);
				System.out.println("2"); //$NON-NLS-1$
			}
			System.out.println("A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A*A getEmbeddedContentAssistAdapter typeAdapter "+adapter); //$NON-NLS-1$
			if (adapter != null) {
				return (ContentAssistAdapter) adapter.adapt(xmlNode, getCompletionRegion(documentPosition, xmlNode), documentPosition, ContentAssistAdapter.class);
			}
			// Without a PageDirectiveAdapter, the embeddedContentAssistAdapter field is used,
			// which may be null.
			return embeddedContentAssistAdapter;
		}
		return null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentPosition, IndexedNode contentAssistantNode) {
		IContextInformation[] results = super.computeContextInformation(viewer, documentPosition, contentAssistantNode);
		return results;
	}

	/**
	 * When embeddedContentAssistAdapter is set, it takes precedence over the superclass.
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		if (embeddedContentAssistAdapter != null) {
			return embeddedContentAssistAdapter.getContextInformationAutoActivationCharacters();
		}
		return super.getContextInformationAutoActivationCharacters();
	}

	public IContextInformationValidator getContextInformationValidator() {
		if (embeddedContentAssistAdapter != null) {
			return embeddedContentAssistAdapter.getContextInformationValidator();
		}
		return super.getContextInformationValidator();
	}

	/**
	 * The embedded adapter receives the same resource, so both adapters work against one file.
	 */
	public void initialize(IResource resource) {
		super.initialize(resource);
		if (embeddedContentAssistAdapter != null) {
			embeddedContentAssistAdapter.initialize(resource);
		}
	}

	/**
	 * A null document or a document with no root element is not treated as XML format.
	 */
	protected boolean isXMLFormat(Document document) {
		System.out.println("isXMLFormat"); //$NON-NLS-1$
		if (document == null) {
			return false;
		}
		Node rootElement = document.getDocumentElement();
		if (rootElement != null) {
			// a jsp:root document, or a root element without start and end tags, counts as XML format
			if (rootElement.getNodeName().equals("jsp:root") || (((XMLNode)rootElement).getStartFlatNode() == null && ((XMLNode)rootElement).getEndFlatNode() == null)) { //$NON-NLS-1$
				return true;
			}	
		}
		return false;	
	}

	/**
	 * Releases the superclass state first and then the embedded adapter, if there is one.
	 */
	public void release() {
		super.release();
		if (embeddedContentAssistAdapter != null) {
			embeddedContentAssistAdapter.release();
		}
	}
	/**
	 * Runs the superclass computation first and then adds JSP-specific proposals by region type:
	 * an expression proposal in comments of non-XML-format documents, directive names around the
	 * directive opener or name, and attribute and tag-close proposals after the name. A request is
	 * created only when the superclass returned none.
	 */
	protected ContentAssistRequest computeCompletionProposals(int documentPosition, String matchString, Region completionRegion, XMLNode treeNode, XMLNode xmlnode) {
		System.out.println("computeCompletionProposals"); //$NON-NLS-1$
		ContentAssistRequest contentAssistRequest = super.computeCompletionProposals(documentPosition, matchString, completionRegion, treeNode, xmlnode);
		
		Document document = null;
		if (xmlnode != null) {
			if (xmlnode.getNodeType() == Node.DOCUMENT_NODE) {
				document = (Document)xmlnode;
			} else {
				document = xmlnode.getOwnerDocument();
			}
		}
		
		// The three directive names offered; each is inserted with the cursor at its end and
		// relevance 500.
		String directiveNames[] = { "page", "include", "taglib" }; //$NON-NLS-1$
		if (completionRegion.getType() == "XML_COMMENT_TEXT" && false == isXMLFormat(document)) { //$NON-NLS-1$
			if (contentAssistRequest == null) {
				contentAssistRequest = newContentAssistRequest(treeNode, xmlnode, completionRegion, documentPosition, 0, ""); //$NON-NLS-1$
			}
			String replaceText = "<%=  %>"; //$NON-NLS-1$
			// Places the caret between the two spaces of "<%=  %>", after the 4 characters "<%= ".
			int cursorOffset = 4;
			String displayString = "jsp:expression"; //$NON-NLS-1$
			contentAssistRequest.addProposal(new CustomCompletionProposal(replaceText, documentPosition, 0, cursorOffset, fSourceEditorImageHelper.getImage("icons/tag-macro.gif"), displayString, null, "&lt;%= %&gt;", 500)); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ((completionRegion.getType() == "JSP_DIRECTIVE_OPEN" && documentPosition >= completionRegion.getTextEndOffset()) || (completionRegion.getType() == "JSP_DIRECTIVE_NAME" && documentPosition <= completionRegion.getTextEndOffset())) { //$NON-NLS-1$ //$NON-NLS-2$
			// On the opener, the sibling directive-name region, if any, becomes the text to
			// replace. For "<%@ pa" the match is "pa", so only "page" is offered.
			if (completionRegion.getType() == "JSP_DIRECTIVE_OPEN") { //$NON-NLS-1$
				if (contentAssistRequest == null) {
					contentAssistRequest = newContentAssistRequest(xmlnode, xmlnode, completionRegion, documentPosition, 0, matchString);
				}
				Iterator it = completionRegion.getParent().getRegions().iterator();
				String matchStr = null;
				int replaceOffset = contentAssistRequest.getReplacementBeginPosition();
				int replaceLength = contentAssistRequest.getReplacementLength();
				while (it.hasNext()) {
					Region _region = (Region) it.next();
					if (_region.getType() == "JSP_DIRECTIVE_NAME") { //$NON-NLS-1$
						matchStr = _region.getText();
						replaceOffset = _region.getStartOffset();
						replaceLength = _region.getTextLength();
						break;
					}
				}
				if (matchStr == null) {
					matchStr = ""; //$NON-NLS-1$
				}
				for (int i = 0; i < directiveNames.length; i++) {
					// A caret at or before the name's start offers all three names, whatever the
					// match.
					if (directiveNames[i].startsWith(matchStr) || documentPosition <= replaceOffset) {
						contentAssistRequest.addProposal(new CustomCompletionProposal(directiveNames[i], replaceOffset, replaceLength, directiveNames[i].length(), fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), directiveNames[i], null, null, 500)); //$NON-NLS-1$
					}
				}
				return contentAssistRequest;
			} else {
				if (contentAssistRequest == null) {
					contentAssistRequest = newContentAssistRequest(xmlnode, xmlnode, completionRegion, completionRegion.getStartOffset(), completionRegion.getTextLength(), matchString);
				}
				// On the name region itself, names are filtered by the request's match string and
				// replace that whole region.
				for (int i = 0; i < directiveNames.length; i++) {
					if (directiveNames[i].startsWith(matchString)) {
						contentAssistRequest.addProposal(new CustomCompletionProposal(directiveNames[i], contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), directiveNames[i].length(), fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), directiveNames[i], null, null, 500)); //$NON-NLS-1$
					}
				}
				return contentAssistRequest;
			}
		} else if (completionRegion.getType() == "JSP_DIRECTIVE_NAME" && documentPosition > completionRegion.getTextEndOffset()) { //$NON-NLS-1$
			if (contentAssistRequest == null) {
				contentAssistRequest = computeAttributeProposals(documentPosition, matchString, completionRegion, treeNode, xmlnode);
			}
			super.addTagCloseProposals(contentAssistRequest);
			super.addAttributeNameProposals(contentAssistRequest);
		} else if (completionRegion.getType() == "JSP_DIRECTIVE_CLOSE" && documentPosition <= completionRegion.getStartOffset()) { //$NON-NLS-1$
			if (contentAssistRequest == null) {
				contentAssistRequest = computeAttributeProposals(documentPosition, matchString, completionRegion, treeNode, xmlnode);
			}
			Iterator it = completionRegion.getParent().getRegions().iterator();
			String matchStr = null;
			while (it.hasNext()) {
				Region _region = (Region) it.next();
				if (_region.getType() == "JSP_DIRECTIVE_NAME") { //$NON-NLS-1$
					matchStr = _region.getText();
					break;
				}
			}
			// Before the directive close, all three names are offered only if the directive has no
			// name region yet.
			if (matchStr == null) {
				for (int i = 0; i < directiveNames.length; i++) {
					contentAssistRequest.addProposal(new CustomCompletionProposal(directiveNames[i], contentAssistRequest.getReplacementBeginPosition(), contentAssistRequest.getReplacementLength(), directiveNames[i].length(), fSourceEditorImageHelper.getImage("icons/tag-generic.gif"), directiveNames[i], null, null, 500)); //$NON-NLS-1$
				}
				return contentAssistRequest;
			}
		}
		return contentAssistRequest;
	}
	/**
	 * Macros come from the JSV macro manager instead of the superclass default.
	 */
	protected PreferenceManager getMacroManager() {
		return JSVMacroManager.getJSVMacroManager();
	}

	protected void addEntityProposals(ContentAssistRequest contentAssistRequest, int documentPosition, Region completionRegion, XMLNode treeNode) {
		// No XML entity proposals are supported.
	}

	/**
	 * The superclass insertion proposals are added first. On an internal adapter, embedded results
	 * are then switched off for later computeCompletionProposals calls on this instance.
	 */
	protected void addTagInsertionProposals(ContentAssistRequest contentAssistRequest, int childPosition) {
		super.addTagInsertionProposals(contentAssistRequest, childPosition);
		System.out.println("AddTagInsertionProposals"); //$NON-NLS-1$
		if (isInternalAdapter) {
			useEmbeddedResults = false;
		}
		System.out.println("AddTagInsertionProposals useEmbeddedResults "+useEmbeddedResults); //$NON-NLS-1$
	}
}
