/*
 * Links DOM nodes to content-model grammars for VoiceXML editing. A DTD is chosen from the
 * document's DOCTYPE ids, or else from a built-in VoiceXML doctype read from resources.
 * Namespace-based lookups load XML Schema grammars instead. Every grammar load goes through the
 * inherited document manager. Grammar URIs are resolved by the resolver passed at construction.
 */
package com.ibm.voicetools.editor.voicexml.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.XMLAssociationProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.contentmodel.util.NamespaceInfo;
import org.eclipse.wst.xml.core.internal.contentmodel.util.NamespaceTable;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class VoiceXMLModelQueryAssociationProvider extends XMLAssociationProvider
{
	
	/**
	 * Maps public and system identifiers to grammar locations; it is always called here with a
	 * null base location.
	 */
	protected URIResolver idResolver;

    public VoiceXMLModelQueryAssociationProvider(CMDocumentCache cache, URIResolver idResolver) {
		super(cache);
		this.idResolver = idResolver;
    }
    
    /**
     * The document argument is ignored; only the two identifiers reach `idResolver`, with no base
     * location.
     */
    protected String resolveGrammarURI(Document document, String publicId, String systemId) {
        return idResolver.resolve(null, publicId, systemId);
    }

    /**
     * A document node is used directly and any other node goes through its owner document; with
     * doctype info, the DTD is loaded from the public and system ids. Only when no info exists and
     * `revert` is true is the grammar taken from the "CMDocument" property of the node's own
     * declaration. A detached node has no owner document, so it fails inside the try and yields
     * null, as does any other exception after its stack trace is printed.
     */
    protected CMDocument getCorrespondingCMDocument(Node newChild, boolean revert) {
        CMDocument result = null;
        try {
            Document doc;
            String[] dtdinfo;
            if (newChild.getNodeType() == Node.DOCUMENT_NODE) {
                doc = (Document) newChild;
                dtdinfo = getDoctypeInfo(doc);
            }
            else {
                doc = newChild.getOwnerDocument();
                dtdinfo = getDoctypeInfo(doc);
            }
            if (dtdinfo != null) {
				result = getCMDocument(dtdinfo[0], dtdinfo[1], "DTD");
            } 
            else {
                if (revert) {
                    CMNode node = getCMNode(newChild);
                    if (node != null) {
                        result = (CMDocument) node.getProperty("CMDocument");//$NON-NLS-1$
                    }
                } 
            }
        }
        catch (Exception t) {
            t.printStackTrace();
        }
        return result;
    }
    
    /**
     * The element's node name is looked up in the DTD. If it is not declared, the search recurses
     * through element ancestors, so an undeclared element inside a declared "block" gets block's
     * declaration, and null once the parent is no longer an element.
     */
    public CMElementDeclaration getCMElementDeclaration(Element element) {
        // check if doctype
        CMElementDeclaration cmElementDeclaration = null;
        Document document = element.getOwnerDocument();
        String[] dtdinfo = getDoctypeInfo(document);
        if (dtdinfo != null) {
            CMDocument cmDocument = getCorrespondingCMDocument(element, false);
            if (cmDocument != null) {
                CMNamedNodeMap declMap = cmDocument.getElements();
                cmElementDeclaration = (CMElementDeclaration) declMap.getNamedItem(element.getNodeName());
                if (cmElementDeclaration == null && getImplictDoctype(document) != null) {
                    Node parentNode = element.getParentNode();
                    if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
                        cmElementDeclaration = getCMElementDeclaration((Element) parentNode);
                    }
                }
            }
        }
        // check all namespaces
        else {
            NamespaceTable nsTable = new NamespaceTable(element.getOwnerDocument());
            // Only the first entry of the lineage is added to the table. If that reveals a
            // namespace, the inherited namespace-aware lookup is used; otherwise the name is
            // looked up in the DTD fetched with empty ids.
            List list = NamespaceTable.getElementLineage(element);
            nsTable.addElement((Element) list.get(0));
            if (nsTable.isNamespaceEncountered()) {
                cmElementDeclaration = getCMElementDeclaration(element, list, nsTable);
            } else {
            	CMDocument doc = this.getCMDocument("", "", "DTD"); //$NON-NLS-2$ //$NON-NLS-1$                              
                if(doc != null) {
                	CMNamedNodeMap declMap = doc.getElements();
                	cmElementDeclaration = (CMElementDeclaration) declMap.getNamedItem(element.getNodeName());
                }
            }
        }
        return cmElementDeclaration;
    }
    
    /**
     * @return Returns null if namespace is not found in element tree.
     */
    public CMDocument getCMDocument(Element element, String elementNS) {
        CMDocument cmDocument = null;
        NamespaceTable nsTable = new NamespaceTable(element.getOwnerDocument());
        // Declarations on every ancestor are collected, so a namespace declared higher up is still
        // found. Its URI and location hint then load the grammar as XSD.
        nsTable.addElementLineage(element);
        NamespaceInfo nsinfo = nsTable.getNamespaceInfoForURI(elementNS);
        if (nsinfo != null) {
            cmDocument = getCMDocument(nsinfo.uri, nsinfo.locationHint, "XSD");
        }
        return cmDocument;
    }
    
    public CMDocument getCMDocument(String uri, String locationHint, String contentType) {
        // Delegates to the document manager held by the superclass, so caching and loading follow
        // its configuration.
        return documentManager.getCMDocument(uri, locationHint, contentType);
    }
    
	/**
	 * Returns the public and system ids when either is present, and the other slot may be null.
	 * Otherwise it returns the built-in pair, and since `getImplictDoctype` never returns null,
	 * neither does this method.
	 */
	public static String[] getDoctypeInfo(org.w3c.dom.Document document) {
		String[] result = null;
		DocumentType doctype = document.getDoctype();
		if (doctype != null && (doctype.getPublicId() != null || doctype.getSystemId() != null)) {
			result = new String[2];
			result[0] = doctype.getPublicId();
			result[1] = doctype.getSystemId();
		} else if (getImplictDoctype(document) != null) {//TODO possible bug!! How do we know when to use this??????
			result = getImplictDoctype(document);
		}
		return result;
	}

    /**
     * Builds a new two-slot array on each call, with the resource string in the first slot, which
     * callers pass as the public id, and the DTD entry in the second; the document argument is not
     * read.
     */
    protected static String[] getImplictDoctype(org.w3c.dom.Document document) {
        String[] dtdinfo = new String[2];
        dtdinfo[0] = VoiceXMLResourceHandler.getString("VoiceXMLDocTypeSystemDecl");
        dtdinfo[1] = VoiceXMLResourceHandler.getDTDEntry();
        return dtdinfo;
    }

}
