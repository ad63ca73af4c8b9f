/*
 * Wraps ModelQueryImpl so that grammar and element-declaration lookups go through a
 * VXMLModelQueryAssociationProvider built from the given cache and resolver, and keeps that same
 * cache in fCache.
 */
package com.ibm.voicetools.model.jsv.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.ModelQueryImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;

/**
 * Model query backed by a VXMLModelQueryAssociationProvider.
 */
public class VXMLModelQueryImpl extends ModelQueryImpl {
	protected CMDocumentCache fCache = null;
	
	public VXMLModelQueryImpl(CMDocumentCache cache, URIResolver resolver) {
		super(new VXMLModelQueryAssociationProvider(cache, resolver));
		fCache = cache;
	}
	

}
