/*
 * A model-query adapter factory for embedded VoiceXML that reuses the parent factory's adapter
 * creation but passes false for adapter registration and turns off asynchronous loading of
 * content-model documents. Its adapter key is the ModelQueryAdapter class, found by name and
 * cached in a static field. Each adapt call goes straight to adaptNew, and the parent's
 * createAdapter hands back one shared adapter built from the first IDOMNode target.
 */
package com.ibm.voicetools.model.jsv.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.CMDocumentManager;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

public class ModelQueryAdapterFactoryForEmbeddedVXML extends ModelQueryAdapterFactoryForVXML {

	/**
	 * Separate from the parent's field of the same name; it is filled on first use by
	 * loadModelQueryAdapterClass.
	 */
	static Class modelQueryAdapterClass;

	public ModelQueryAdapterFactoryForEmbeddedVXML() {
		// The false flag is the registerAdapters argument passed up to AbstractAdapterFactory.
		this(loadModelQueryAdapterClass(), false);
	}

	/**
	 * Looks up the ModelQueryAdapter class used as adapter key, caching it once found.
	 */
	private static Class loadModelQueryAdapterClass() {
		Class aClass = modelQueryAdapterClass;
    	if (aClass == null) {
    		try {
    			aClass = Class.forName("org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter");
    		}
    		catch (ClassNotFoundException e) {
   				// Turning the checked exception into an Error lets the no-argument constructor
   				// call this without declaring a throws clause.
   				throw new NoClassDefFoundError(e.getMessage());
    		}
    		modelQueryAdapterClass = aClass;
    	}
    	return aClass;
	}
    
	protected ModelQueryAdapterFactoryForEmbeddedVXML(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}

	public INodeAdapterFactory copy() {
		// The copy stays an embedded factory, so it keeps this class's adapt and loading.
		return new ModelQueryAdapterFactoryForEmbeddedVXML(getAdapterKey(), isShouldRegisterAdapter());
	}

	public INodeAdapter adapt(INodeNotifier nodeAdapter) { 
		return adaptNew(nodeAdapter);
	}

	protected void configureDocumentManager(CMDocumentManager documentManager) {
		super.configureDocumentManager(documentManager);
    		// Runs after the parent call, so autoLoad is already set when asyncLoad is switched
    		// off.
    		documentManager.setPropertyEnabled("asyncLoad", false); // don't async load
	}

}
