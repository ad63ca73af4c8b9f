package com.ibm.voicetools.editor.voicexml.modelquery;

import com.ibm.etools.contentmodel.modelqueryimpl.ModelQueryImpl;
import com.ibm.etools.contentmodel.utilbase.CMDocumentCache;
import com.ibm.etools.xmlutility.uri.IdResolver;

public class VoiceXMLModelQueryImpl extends ModelQueryImpl
{
	
	protected CMDocumentCache fCache = null;
	
	public VoiceXMLModelQueryImpl(CMDocumentCache cache, IdResolver idResolver) {
		// The association provider receives the same cache and resolver. fCache keeps a reference
		// to the cache for subclasses.
		super( new VoiceXMLModelQueryAssociationProvider(cache, idResolver) );
		fCache = cache;
	}
	
}
