package com.ibm.voicetools.model.jsv.modelquery;

import com.ibm.etools.contentmodel.modelquery.CMDocumentManager;
import com.ibm.sse.model.AdapterFactory;
import com.ibm.sse.model.INodeAdapter;
import com.ibm.sse.model.INodeNotifier;

/**
 * Model query adapter factory for VoiceXML embedded in JSP documents; the
 * adapter is not registered and content models are loaded synchronously.
 */
public class ModelQueryAdapterFactoryForEmbeddedVXML extends ModelQueryAdapterFactoryForVXML {
	public ModelQueryAdapterFactoryForEmbeddedVXML() {
		// Uses the same adapter key as the parent but passes false, so this factory is built
		// without adapter registration.
		this(modelQueryAdapterClass == null ? (modelQueryAdapterClass = classForName("com.ibm.sse.model.modelquery.ModelQueryAdapter")) : modelQueryAdapterClass,false);
	}
	protected ModelQueryAdapterFactoryForEmbeddedVXML(Object adapterKey, boolean registerAdapterFactory) {
		super(adapterKey, registerAdapterFactory);
	}
	/**
	 * Always creates a new adapter for the target.
	 */
	public INodeAdapter adapt(INodeNotifier target) {
		return adaptNew(target);
	}

	/**
	 * Super runs first so autoLoad is configured, and then asynchronous loading is turned off.
	 */
	protected void configureDocumentManager(CMDocumentManager manager) {
		super.configureDocumentManager(manager);
		
		// load content models synchronously
		manager.setPropertyEnabled("asyncLoad", false);
	}

	/**
	 * The copy stays an embedded factory, so it keeps this class's adapt and loading.
	 */
	public AdapterFactory copy() {
		return new ModelQueryAdapterFactoryForEmbeddedVXML(adapterKey, shouldRegisterAdapter);
	}

	/**
	 * Its own static cache, which hides the parent's field of the same name.
	 */
	static Class modelQueryAdapterClass;

	/**
	 * Looks up a class by name, rethrowing a missing class as
	 * NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
