/*
 * Links a CCXML DOM document to its grammar: public and system identifiers are resolved through
 * the supplied URIResolver, and documents get a fixed implicit doctype read from
 * CCXMLResourceHandler. CCXMLModelQueryImpl creates this provider and replaces it when the
 * resolver changes.
 */
package com.ibm.voicetools.editor.ccxml.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.XMLAssociationProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;

import org.w3c.dom.Document;

class CCXMLModelQueryAssociationProvider extends XMLAssociationProvider {
	protected URIResolver idResolver;
	/**
	 * CCXMLModelQueryAssociationProvider constructor.
	 * @param cacheParam CMDocumentCache
	 * @param resolver IdResolver
	 */
	public CCXMLModelQueryAssociationProvider(CMDocumentCache cacheParam, URIResolver resolver) {
		super(cacheParam);
		idResolver = resolver;
	}

	protected String resolveGrammarURI(Document doc, String publicId, String systemId) {
		// No base location is passed, so resolution uses only the public and system identifiers.
		String uri = idResolver.resolve(null, publicId, systemId);
		return uri;
	}

	protected String[] getImplicitDoctype(Document doc) {
		String[] implicitDoctype = XMLAssociationProvider.getImplictDoctype(doc);
		implicitDoctype = new String[2];
		// Index 0 holds a declaration string from the resource bundle and index 1 the DTD entry;
		// the returned pair does not depend on doc.
		implicitDoctype[0] = CCXMLResourceHandler.getString("CCXMLDocTypeSystemDecl"); 
		implicitDoctype[1] = CCXMLResourceHandler.getDTDEntry();
		return implicitDoctype;
	}	
 
 
}
