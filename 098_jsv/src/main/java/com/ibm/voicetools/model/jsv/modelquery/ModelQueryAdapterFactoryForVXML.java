package com.ibm.voicetools.model.jsv.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.CMDocumentManager;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.IModelStateListener;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapterImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.modelquery.XMLCatalogIdResolver;

/**
 * Holds one shared ModelQueryAdapter per factory. It listens to the model so the adapter's id
 * resolver follows the resource when it moves.
 */
public class ModelQueryAdapterFactoryForVXML extends AbstractAdapterFactory implements IModelStateListener {
	public static String copyright = "(c) Copyright Example Corporation 2001, 2002"; 
	protected ModelQueryAdapterImpl modelQueryAdapterImpl;

	protected IStructuredModel stateNotifier = null;
	
	static Class modelQueryAdapterClass;

	public ModelQueryAdapterFactoryForVXML() {
		// The ModelQueryAdapter class is the adapter key. Passing true asks the base factory to
		// register the adapters it creates.
		this(loadModelQueryAdapterClass(), true);
	}

	/**
	 * Looks up the ModelQueryAdapter class used as adapter key, caching it once found.
	 */
	private static Class loadModelQueryAdapterClass() {
		// A missing class surfaces as NoClassDefFoundError, an Error, so the declared
		// ClassNotFoundException is never thrown from here.
		Class aClass = modelQueryAdapterClass;
    	if (aClass == null) {
    		try {
    			aClass = Class.forName("org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapter");
    		}
    		catch (ClassNotFoundException e) {
   				throw new NoClassDefFoundError(e.getMessage());
    		}
    		modelQueryAdapterClass = aClass;
    	}
    	return aClass;
	}

	public ModelQueryAdapterFactoryForVXML(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}

	/**
	 * createAdapter method
	 */
	protected INodeAdapter createAdapter(INodeNotifier target) {
		// The adapter is built once, from the first IDOMNode target. Later calls return the same
		// instance, and the result stays null until an IDOMNode arrives.
		if (modelQueryAdapterImpl == null && target instanceof IDOMNode) {
			// register for model state changes, so the resolver can be
			// updated when the Model resource is moved
			stateNotifier = ((IDOMNode) target).getModel();
			stateNotifier.addModelStateListener(this);
			
			// first, compute location and id resolver
			IStructuredModel model = stateNotifier;
			String base = model.getBaseLocation();
			// Ids resolve against the model's base location, so this resolver must be rebuilt when
			// that location changes.
			XMLCatalogIdResolver xmlResolver = new XMLCatalogIdResolver(base, model.getResolver());
			
			// now, create the model query (which uses resolver)
			CMDocumentCache cmCache = new CMDocumentCache();
			ModelQuery query = new VXMLModelQueryImpl(cmCache, xmlResolver);
			CMDocumentManager documentManager = query.getCMDocumentManager();
			if (documentManager != null) {
				// Subclasses adjust the manager here, before the adapter captures the query.
				configureDocumentManager(documentManager);
			}
			modelQueryAdapterImpl = new ModelQueryAdapterImpl(cmCache, query, xmlResolver);
		}
		return modelQueryAdapterImpl;
	}
	
	/**
	 * configureDocumentManager
	 */
	protected void configureDocumentManager(CMDocumentManager documentManager) {
		boolean autoLoadCM = autoLoadCM();
		// autoLoad follows autoLoadCM(), which is true here but can be overridden.
		documentManager.setPropertyEnabled("autoLoad", autoLoadCM);
	}

	/**
	 * autoLoadCM
	 */
	protected boolean autoLoadCM() {
        return true;
	}
	
	/**
	 * updateResolver method.
	 */
	protected void updateResolver(IStructuredModel model) {
		XMLCatalogIdResolver xmlResolver = null;
		String base = model.getBaseLocation();		
		xmlResolver = new XMLCatalogIdResolver(base, model.getResolver());
		// Requires createAdapter to have run. The listener that leads here is added only there,
		// just before modelQueryAdapterImpl is set.
		modelQueryAdapterImpl.setIdResolver(xmlResolver);	
	}
	
	/**
	 * modelAboutToBeChanged method
	 */
	public void modelAboutToBeChanged(IStructuredModel model) {
	}
	
	/**
	 * modelChanged method.
	 */
	public void modelChanged(IStructuredModel model) {
	}
	
	/**
	 * modelDirtyStateChanged method.
	 */
	public void modelDirtyStateChanged(IStructuredModel model, boolean isDirty) {
	}

	/**
	 * modelResourceDeleted method.
	 */
	public void modelAboutToBeReinitialized(IStructuredModel structuredModel) {
	}

	public void modelReinitialized(IStructuredModel structuredModel) {
	}

	public void modelResourceDeleted(IStructuredModel model) {
	}

	/**
	 * Updates the resolver if the Model resource is moved to another location. 
	 */
	public void modelResourceMoved(IStructuredModel oldModel, IStructuredModel newModel) {
		// re-register for state notification
		stateNotifier.removeModelStateListener(this);
		// The listener moves from the old model to the new one, and the resolver is rebuilt from
		// the new model's base location.
		stateNotifier = newModel;
		// re-initialize ModelQueryAdapter with updated resolver
		updateResolver(stateNotifier);
		stateNotifier.addModelStateListener(this);
	}

	public void release() {
		super.release();
		// unregister from model state changes when this factory
		// is no longer referenced.
		if(stateNotifier != null)
			stateNotifier.removeModelStateListener(this);	
		// Once stateNotifier is cleared, a repeated release skips the listener removal.
		stateNotifier = null;
		if (modelQueryAdapterImpl != null) {
			modelQueryAdapterImpl.release();
		}
	}
	
	public INodeAdapterFactory copy() {
		// The copy starts with no adapter and no model listener.
		return new ModelQueryAdapterFactoryForVXML(getAdapterKey(), isShouldRegisterAdapter());
	}
}
