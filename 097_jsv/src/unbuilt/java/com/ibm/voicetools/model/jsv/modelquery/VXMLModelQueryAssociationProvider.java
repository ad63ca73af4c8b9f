package com.ibm.voicetools.model.jsv.modelquery;

import com.ibm.etools.contentmodel.CMDocument;
import com.ibm.etools.contentmodel.CMElementDeclaration;
import com.ibm.etools.contentmodel.CMNamedNodeMap;
import com.ibm.etools.contentmodel.CMNode;
import com.ibm.etools.contentmodel.modelqueryimpl.XMLAssociationProvider;
import com.ibm.etools.contentmodel.util.CMDocumentCache;
import com.ibm.etools.contentmodel.util.NamespaceInfo;
import com.ibm.etools.contentmodel.util.NamespaceTable;
import com.ibm.etools.xmlcatalog.internal.XMLCatalogURIResolverExtension;
import com.ibm.etools.xmlutility.uri.IdResolver;
import com.ibm.voicetools.editor.vxml.VoiceXMLEditorPlugin;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Resolves VoiceXML grammars, and falls back to the built-in VoiceXML DOCTYPE when a document
 * declares none.
 */
class VXMLModelQueryAssociationProvider extends XMLAssociationProvider{
	private IdResolver idResolver = null;

	public VXMLModelQueryAssociationProvider(CMDocumentCache documentCache, IdResolver idResolver) {
		super(documentCache);
		this.idResolver = idResolver;
	}

	protected String resolveGrammarURI(Document doc, String publicId, String systemId) {
		XMLCatalogURIResolverExtension resolver = new XMLCatalogURIResolverExtension();
		String ret = resolver.resolve(null, "", publicId, systemId);
		// A null catalog result means no mapping and is returned as is.
		if (ret == null)
			return null;
		// non-URL results are mapped to the local VoiceXML DTD
		if (!(ret.startsWith("file:") || ret.startsWith("http:"))) {
			ret = VoiceXMLEditorPlugin.getLocalVoiceXMLDTD(ret);
		}
		return ret;
	}

	/**
	 * @param node
	 *
	 * <code>getCorrespondingCMDocument</code> gets the corresponding CMDocument
	 * for the Document of the given node
	 *
	 * @return com.ibm.etools.contentmodel.CMDocument
	 * @param boolean
	 *            useCMNodeProperty  whether to
	 *            use the CMNode Property "CMDocument"
	 *            if you are unable to get document based
	 *            on the DoctypeDecl
	 */
	protected CMDocument getCorrespondingCMDocument(Node node, boolean useCMNodeProperty) {
		CMDocument cmDoc = null;
		try {

			// A Document node is used directly; every other node goes through its owner document.
			String[] infos = getDoctypeInfo(node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument());
			if (infos != null) {
				cmDoc = getCMDocument(infos[0], infos[1], "DTD");
			} else if (useCMNodeProperty) {
				CMNode cmNode = getCMNode(node);
				if (cmNode != null) {
					cmDoc = (CMDocument) cmNode.getProperty("CMDocument");
				}
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so the caller just gets null.
			e.printStackTrace();
		}
		return cmDoc;
	}

	/**
	* Returns the {@link CMElementDeclaration <code>CMElementDeclaration</code>}
	* corresponding to the given element.
	*
	* @param element org.w3c.dom.Element
	* @return com.ibm.etools.contentmodel.CMElementDeclaration
	*/
	public CMElementDeclaration getCMElementDeclaration(Element element) {
		CMElementDeclaration elementDeclaration = null;
		// first, see if we have association info
		Document document = element.getOwnerDocument();
		if (getDoctypeInfo(document) != null) {
			CMDocument cmDocument = getCorrespondingCMDocument(element, false);
			if (cmDocument != null) {
				String nodeName = element.getNodeName();
				CMNamedNodeMap map = cmDocument.getElements();
				elementDeclaration = (CMElementDeclaration) map.getNamedItem(nodeName);
				// getImplicitDoctype always returns an array, so an undeclared element takes its
				// nearest ancestor element's declaration. Recursion stops at the root, whose
				// parent is the Document node.
				if (elementDeclaration == null && getImplicitDoctype(document) != null) {
					// fall back to the declaration of the parent element
					Node parent = element.getParentNode();
					if (parent != null) {
						if (parent.getNodeType() == Node.ELEMENT_NODE) {
							elementDeclaration = getCMElementDeclaration((Element) parent);
						}
					}
				}
			}
		} else {
			// try to figure out the namespace, does not
			// take into account the possible declarative constraints
			NamespaceTable namespaceTable = new NamespaceTable(element.getOwnerDocument());
			// handle namespace constraints from the element lineage
			List lineage = NamespaceTable.getElementLineage(element);
			Element root = (Element) lineage.get(0);
			namespaceTable.addElement(root);
			if (namespaceTable.isNamespaceEncountered()) {
				// try to find namespace
				elementDeclaration = getCMElementDeclaration(element, lineage, namespaceTable);
			} else {
				// try to find element in default no-namespace declaration
				CMDocument cmDocument = getCMDocument("", "", "DTD");
				if (cmDocument != null) {
					CMNamedNodeMap map = cmDocument.getElements();
					String nodeName = element.getNodeName();
					elementDeclaration = (CMElementDeclaration) map.getNamedItem(nodeName);
				}
			}
		}
		return elementDeclaration;
	}

	/**
	 * Returns a {@link CMDocument
	 * <code>CMDocument</code>} given an namespace.
	 * @param element org.w3c.dom.Element
	 * @param namespace java.lang.String
	 * @return com.ibm.etools.contentmodel.CMDocument
	 */
	public CMDocument getCMDocument(Element element, String namespace) {
		CMDocument cmDocument = null;
		// get the schema grammar for the namespace declared in the element lineage
		NamespaceTable namespaceTable = new NamespaceTable(element.getOwnerDocument());
		namespaceTable.addElementLineage(element);
		// nsInfo is null when the namespace is not declared in the element's lineage; null is
		// returned then.
		NamespaceInfo nsInfo = namespaceTable.getNamespaceInfoForURI(namespace);
		if (nsInfo != null) {
			// The namespace URI serves as the public id and the location hint as the system id.
			cmDocument = getCMDocument(nsInfo.uri, nsInfo.locationHint, "XSD");
		}
		return cmDocument;
	}

	/**
	 * Returns a CMDocument from the document manager given a public id, a
	 * system id and the grammar type ("DTD" or "XSD").
	 * @param publicId java.lang.String
	 * @param systemId java.lang.String
	 * @param type java.lang.String
	 * @return com.ibm.etools.contentmodel.CMDocument
	 */
	public CMDocument getCMDocument(String publicId, String systemId, String type) {
		return documentManager.getCMDocument(publicId, systemId, type);
	}

	/**
	 * Returns the public and system id of the document's DOCTYPE, or the
	 * implicit VoiceXML ones if it declares none.
	 * @param doc
	 * @return the public and system id
	 */
	public static String[] getDoctypeInfo(Document doc) {
		String[] ret = null;
		DocumentType docType = doc.getDoctype();
		// A DOCTYPE with neither id counts as missing. When only one id is present, the other slot
		// is null.
		if (docType == null || (docType.getPublicId() == null && docType.getSystemId() == null)) {
			return getImplicitDoctype(doc);
		} else {
			ret = new String[2];
			ret[0] = docType.getPublicId();
			ret[1] = docType.getSystemId();
		}
		return ret;
	}

	/**
	* Returns the default VoiceXML DOCTYPE public and system id.
	*/
	protected static String[] getImplicitDoctype(Document doc) {
		// The doc argument is not read; both ids come from VoiceXMLResourceHandler.
		String[] ret = new String[2];
		ret[0] = VoiceXMLResourceHandler.getDoctypeEntry();
		ret[1] = VoiceXMLResourceHandler.getDTDEntry();
		return ret;
	}
}
