package com.ibm.voicetools.model.jsv.modelquery;

import com.ibm.etools.contentmodel.modelqueryimpl.ModelQueryImpl;
import com.ibm.etools.contentmodel.util.CMDocumentCache;
import com.ibm.etools.xmlutility.uri.IdResolver;

/**
 * Model query backed by a VXMLModelQueryAssociationProvider.
 */
public class VXMLModelQueryImpl extends ModelQueryImpl {
	protected CMDocumentCache fCache = null;
	
	public VXMLModelQueryImpl(CMDocumentCache cache, IdResolver resolver) {
		super(new VXMLModelQueryAssociationProvider(cache, resolver));
		// The cache is the same one given to the association provider, so both see the same loaded
		// content models.
		fCache = cache;
	}
	

}
