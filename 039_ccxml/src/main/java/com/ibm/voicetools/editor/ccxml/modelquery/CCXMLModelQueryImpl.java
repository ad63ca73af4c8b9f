/*
 * Model query for CCXML that does its grammar lookup through CCXMLModelQueryAssociationProvider,
 * and keeps the document cache so the provider can be rebuilt with another resolver.
 */
package com.ibm.voicetools.editor.ccxml.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.ModelQueryImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import com.ibm.sed.modelquery.MovableModelQuery;

public class CCXMLModelQueryImpl extends ModelQueryImpl implements MovableModelQuery {
	protected CMDocumentCache fCache = null;
public CCXMLModelQueryImpl(CMDocumentCache cacheParam, URIResolver resolver) {
	super(new CCXMLModelQueryAssociationProvider(cacheParam, resolver));
	fCache = cacheParam;
}

public void setIdResolver(URIResolver resolver) {
	// Replaces the provider instead of changing it; the stored cache is reused, so only the
	// resolver differs.
	modelQueryAssociationProvider = new CCXMLModelQueryAssociationProvider(fCache, resolver);
}

}
