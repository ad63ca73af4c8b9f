package com.ibm.voicetools.editor.ccxml.modelquery;

import com.ibm.etools.contentmodel.modelqueryimpl.XMLAssociationProvider;
import com.ibm.etools.contentmodel.utilbase.CMDocumentCache;
import com.ibm.etools.xmlutility.uri.IdResolver;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;

import org.w3c.dom.Document;

class CCXMLModelQueryAssociationProvider extends XMLAssociationProvider {
	protected IdResolver idResolver;
	/**
	 * CCXMLModelQueryAssociationProvider constructor.
	 * @param cacheParam CMDocumentCache
	 * @param resolver IdResolver
	 */
	public CCXMLModelQueryAssociationProvider(CMDocumentCache cacheParam, IdResolver resolver) {
		super(cacheParam);
		idResolver = resolver;
	}

	/**
	 * Grammar location comes only from the resolver; doc is not consulted. The resolver must be
	 * non-null.
	 */
	protected String resolveGrammarURI(Document doc, String publicId, String systemId) {
		String uri = idResolver.resolveId(publicId, systemId);
		return uri;
	}

	/**
	 * Supplies the doctype used when a document declares none: index 0 is the system declaration,
	 * index 1 the DTD entry.
	 */
	protected String[] getImplicitDoctype(Document doc) {
		String[] implicitDoctype = XMLAssociationProvider.getImplictDoctype(doc);
		implicitDoctype = new String[2];
		implicitDoctype[0] = CCXMLResourceHandler.getString("CCXMLDocTypeSystemDecl"); 
		implicitDoctype[1] = CCXMLResourceHandler.getDTDEntry();
		return implicitDoctype;
	}	
 
 
}
