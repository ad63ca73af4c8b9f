package com.ibm.voicetools.editor.ccxml.modelquery;

import com.ibm.etools.contentmodel.modelqueryimpl.ModelQueryImpl;
import com.ibm.etools.contentmodel.utilbase.CMDocumentCache;
import com.ibm.etools.xmlutility.uri.IdResolver;
import com.ibm.sed.modelquery.MovableModelQuery;

public class CCXMLModelQueryImpl extends ModelQueryImpl implements MovableModelQuery {
	/**
	 * Kept so setIdResolver can build a new association provider on the same cache.
	 */
	protected CMDocumentCache fCache = null;
public CCXMLModelQueryImpl(CMDocumentCache cacheParam, IdResolver resolver) {
	super(new CCXMLModelQueryAssociationProvider(cacheParam, resolver));
	fCache = cacheParam;
}

/**
 * Replaces the whole association provider, because the resolver is fixed when the provider is
 * constructed.
 */
public void setIdResolver(IdResolver resolver) {
	modelQueryAssociationProvider = new CCXMLModelQueryAssociationProvider(fCache, resolver);
}

}
