/*
 * Builds a model query whose association provider applies the VoiceXML grammar rules with the
 * given cache and URI resolver, and also keeps the cache in `fCache` for subclasses.
 */
package com.ibm.voicetools.editor.voicexml.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.ModelQueryImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;

public class VoiceXMLModelQueryImpl extends ModelQueryImpl
{
	
	protected CMDocumentCache fCache = null;
	
	public VoiceXMLModelQueryImpl(CMDocumentCache cache, URIResolver idResolver) {
		super( new VoiceXMLModelQueryAssociationProvider(cache, idResolver) );
		fCache = cache;
	}
	
}
