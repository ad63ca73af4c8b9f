package com.ibm.voicetools.model.jsv.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.XMLAssociationProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.contentmodel.util.NamespaceInfo;
import org.eclipse.wst.xml.core.internal.contentmodel.util.NamespaceTable;
import org.eclipse.wst.xml.core.internal.catalog.XMLCatalogURIResolverExtension;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import com.ibm.voicetools.editor.vxml.VoiceXMLEditorPlugin;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Finds content-model declarations for VoiceXML, preferring doctype ids and otherwise using the
 * built-in VoiceXML doctype entries.
 */
class VXMLModelQueryAssociationProvider extends XMLAssociationProvider {

	private URIResolver idResolver = null;

	public VXMLModelQueryAssociationProvider(CMDocumentCache cmCache, URIResolver idResolver) {
		super(cmCache);
		this.idResolver = idResolver;
		
	}
	

	/* Resolve the grammar URI through the XML catalog. */
	protected String resolveGrammarURI(Document document, String publicId,
			String systemId) {
				
		XMLCatalogURIResolverExtension ext = new XMLCatalogURIResolverExtension();
		// Only the public and system ids reach the catalog; the document argument is not used.
		String resolvedUri = ext.resolve(null, "", publicId, systemId);

		if (resolvedUri == null)
			return null;

		// not a file or http location -- 
		//    return the component carrying our default DTD
		if ( !(resolvedUri.startsWith("file:") || resolvedUri.startsWith("http:"))) {
			// A catalog result that is not a file: or http: URI is handed to the plugin, which
			// maps it to its local VoiceXML DTD.
			resolvedUri = VoiceXMLEditorPlugin.getLocalVoiceXMLDTD( resolvedUri );
		}
			
		return resolvedUri; 
	}
	

	/* Method: getCorrespondingCMDocument
	 * Accepts: the node in question, whether we're processing an xsi:
	 *  noNamespaceSchemaLocation or not
	 * Returns: CMDocument for the node
	 */
	protected CMDocument getCorrespondingCMDocument( Node node, boolean acceptCheckingXSI )
	{
		CMDocument cmDocument = null;
		String[] doctypeInfo = null;
        try
        {
			// first: try getting the document type (might return null)
			Document doc = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node:node.getOwnerDocument();
			// For any node other than a document, the owner document supplies the doctype.
			doctypeInfo = getDoctypeInfo( doc );

            // Doctype ids take precedence. xsi hints are consulted only when there is no doctype
            // info and the caller allows it.
            if( doctypeInfo != null )
            {
                // found a document type: use it instead of any xsi
                cmDocument = getCMDocument(doctypeInfo[0], doctypeInfo[1], "DTD");
            }
            // else: do the xsi check if we're supposed to
			else if( acceptCheckingXSI )
			{
                CMNode node1= getCMNode(node);
                if (node1 != null) {
                    cmDocument = (CMDocument)node1.getProperty("CMDocument"); //$NON-NLS-1$
                }
			}
		}
        catch (Exception e)
        {
            // Lookup failures are printed and yield null instead of propagating.
            e.printStackTrace();
        }
		
		return cmDocument;
	}
	
	
	/**
	 * getCMElementDeclaration method.
	 * If the element is not found and there is an implicit doctype,
	 *  the declaration of the parent element is used instead.
	 */
	public CMElementDeclaration getCMElementDeclaration(Element element) {
		CMElementDeclaration cmElementDecl = null;
		Document doc = element.getOwnerDocument();
		String[] doctypeInfo = getDoctypeInfo(doc);
		
		if (doctypeInfo != null) {
			// try looking with explicit doctype information (systemId or publicId)
			CMDocument cmDocument = getCorrespondingCMDocument(element, false /* xsi*/);
			if (cmDocument != null) {
				cmElementDecl = (CMElementDeclaration) cmDocument.getElements().getNamedItem(element.getNodeName());
                // getImplicitDoctype never returns null, so an unknown element name always falls
                // back to its parent's declaration. This walks up until a match is found or the
                // parent is not an element.
                if ((cmElementDecl == null) && (getImplicitDoctype(doc) != null)) {
                    Node parentNode = element.getParentNode();
                    if ((parentNode != null) && (parentNode.getNodeType() == Node.ELEMENT_NODE)) {
                        cmElementDecl = getCMElementDeclaration((Element) parentNode);
                    }
                }
            }
		} 
        else {
			// try looking with namespace information (from xsi:/xmlns declarations)
			NamespaceTable nt = new NamespaceTable(element.getOwnerDocument());			
			List lineage = NamespaceTable.getElementLineage(element);
			nt.addElement(/* lineage should never be empty */ (Element) lineage.get(0));
			if (nt.isNamespaceEncountered()) {
				cmElementDecl = getCMElementDeclaration(element, lineage, nt);
			}
			else {
				// otherwise, use the internal (or default) DTD
				CMDocument cmDocument = getCMDocument("", "", "DTD");
				if (cmDocument != null) {
					cmElementDecl = (CMElementDeclaration) cmDocument.getElements().getNamedItem(element.getNodeName());
				}
			}
		}
		return cmElementDecl;
	}
	
	/**
	 * getCMDocument
	 * Namespace enabled method for getting CMDocument of an element.
	 */
	public CMDocument getCMDocument(Element element, String elementNamespace) {
		CMDocument cmDocument = null;
		NamespaceTable nt = new NamespaceTable(element.getOwnerDocument());		
		nt.addElementLineage(element);	
		NamespaceInfo nsinfo = nt.getNamespaceInfoForURI(elementNamespace);
		if (nsinfo != null) {
			// The namespace URI is passed as the public id and the location hint as the system id,
			// with type XSD.
			cmDocument = getCMDocument(nsinfo.uri, nsinfo.locationHint, "XSD");
		}
		return cmDocument;
	}

	
	/**
	 * getCMDocument method
	 */
	public CMDocument getCMDocument(String publicId, String systemId, String type) {
		return documentManager.getCMDocument(publicId, systemId, type);		
	}
	
		
	/**
	 * getDoctypeInfo method.
	 */
	public static String[] getDoctypeInfo(Document document) {
		String[] doctypeInfo = (String[]) null;
		DocumentType doctype = document.getDoctype();
		// An explicit doctype counts only if it carries a public or system id. Otherwise the
		// implicit VoiceXML ids are used, so this never returns null.
		if (doctype != null && (doctype.getPublicId() != null || doctype.getSystemId() != null)) {
			doctypeInfo = new String[2];
			doctypeInfo[0] = doctype.getPublicId();
			doctypeInfo[1] = doctype.getSystemId();
		} 
		else {
			doctypeInfo = getImplicitDoctype(document);
		}
		return doctypeInfo;
	}

	/**
	 * getImplicitDoctype
	 */
	protected static String[] getImplicitDoctype(Document document) {
		// Always returns a fresh array: index 0 is the doctype entry and index 1 is the DTD entry.
		String[] doctypeInfo = new String[2];
		doctypeInfo[0] = VoiceXMLResourceHandler.getDoctypeEntry();
		doctypeInfo[1] = VoiceXMLResourceHandler.getDTDEntry();
		return doctypeInfo;
	}
}
