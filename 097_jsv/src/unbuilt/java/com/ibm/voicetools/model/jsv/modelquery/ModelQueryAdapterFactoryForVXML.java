package com.ibm.voicetools.model.jsv.modelquery;

import com.ibm.etools.contentmodel.modelquery.CMDocumentManager;
import com.ibm.etools.contentmodel.modelquery.ModelQuery;
import com.ibm.etools.contentmodel.util.CMDocumentCache;
import com.ibm.sse.model.AbstractAdapterFactory;
import com.ibm.sse.model.AdapterFactory;
import com.ibm.sse.model.IModelStateListener;
import com.ibm.sse.model.INodeAdapter;
import com.ibm.sse.model.INodeNotifier;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.modelquery.ModelQueryAdapterImpl;
import com.ibm.sse.model.xml.document.XMLNode;
import com.ibm.sse.model.xml.modelquery.XMLCatalogIdResolver;

/**
 * Creates a single VoiceXML model query adapter per model and keeps its id
 * resolver up to date when the model's resource is moved.
 */
public class ModelQueryAdapterFactoryForVXML extends AbstractAdapterFactory implements IModelStateListener {
	public static String copyright = "(c) Copyright IBM Corporation 2001, 2002"; //$NON-NLS-1$

	/**
	 * One adapter per factory: it is built for the first XMLNode target and then returned for
	 * every later target.
	 */
	protected ModelQueryAdapterImpl modelQueryAdapterImpl;
	protected IStructuredModel stateNotifier = null;

	public ModelQueryAdapterFactoryForVXML() {
		this(modelQueryAdapterClass == null ? (modelQueryAdapterClass = classForName("com.ibm.sse.model.modelquery.ModelQueryAdapter")) : modelQueryAdapterClass,true);
	}

	public ModelQueryAdapterFactoryForVXML(Object adapterKey, boolean registerAdapterFactory) {
		super(adapterKey, registerAdapterFactory);
	}

	protected INodeAdapter createAdapter(INodeNotifier target) {
		// Until an XMLNode target arrives, a target of any other kind gets null.
		if (this.modelQueryAdapterImpl == null && target instanceof XMLNode) {
			//listen to the state of the node's model
			stateNotifier = ((XMLNode) target).getModel();
			// Registering as a listener lets modelResourceMoved rebuild the resolver when the file
			// moves.
			stateNotifier.addModelStateListener(this);
			String baseLocation = stateNotifier.getBaseLocation();
			//make DocumentCache
			CMDocumentCache docCache = new CMDocumentCache();
			XMLCatalogIdResolver idResolver = null;
			// The resolver is bound to the model's base location at creation time; only
			// updateResolver changes it later.
			idResolver = new XMLCatalogIdResolver(baseLocation, stateNotifier.getResolver());
			//make ModelQuery class
			ModelQuery queryImpl = new VXMLModelQueryImpl(docCache, idResolver);
			//configure CMDocumentManager
			CMDocumentManager docManager = queryImpl.getCMDocumentManager();
			// With no document manager, configuration is skipped and the adapter is still created.
			if (docManager != null) {
				configureDocumentManager(docManager);
			}
			
			//make ModelQueryAdapterImpl
			this.modelQueryAdapterImpl = new ModelQueryAdapterImpl(docCache, queryImpl, idResolver);
		}
		return this.modelQueryAdapterImpl;
	}

	/**
	 * <code>configureDocumentManager</code> passes default configurations
	 * to the CMDocumentManager. Subclasses should override
	 * (call super first) to customize.
	 * 
	 * @param documentManager
	 */
	protected void configureDocumentManager(CMDocumentManager documentManager) {
		// autoLoadCM returns true here, so subclasses change it by overriding.
		documentManager.setPropertyEnabled("autoLoad", autoLoadCM());
	}

	/**
	 * Whether content models are loaded automatically.
	 * 
	 * @return boolean
	 */
	protected boolean autoLoadCM() {
		return true;
	}

	/**
	 * <code>updateResolver</code> replaces the adapter's id resolver with one
	 * for the given model's location.
	 * 
	 * @param structuredModel
	 */
	protected void updateResolver(IStructuredModel structuredModel) {
		// createAdapter must have run already, so that modelQueryAdapterImpl is set.
		modelQueryAdapterImpl.setIdResolver(new XMLCatalogIdResolver(structuredModel.getBaseLocation(), structuredModel.getResolver()));
	}

	public void modelAboutToBeChanged(IStructuredModel structuredModel) {}

	public void modelChanged(IStructuredModel structuredModel) {}

	public void modelDirtyStateChanged(IStructuredModel structuredModel, boolean isDirty) {}

	public void modelResourceDeleted(IStructuredModel structuredModel) {}

	/**
	 * The listener is removed from the old model before the field is reassigned, and then added to
	 * the new one after the resolver is rebound.
	 */
	public void modelResourceMoved(IStructuredModel oldStructuredModel, IStructuredModel newStructuredModel) {
		stateNotifier.removeModelStateListener(this);
		stateNotifier = newStructuredModel;
		updateResolver(stateNotifier);
		stateNotifier.addModelStateListener(this);
	}

	/**
	 * @see com.ibm.sse.model.AbstractAdapterFactory#release()
	 */
	public void release() {
		// The null checks cover a factory whose createAdapter never ran.
		super.release();
		if (stateNotifier != null)
			stateNotifier.removeModelStateListener(this);
		stateNotifier = null;
		if (modelQueryAdapterImpl != null)
			modelQueryAdapterImpl.release();
	}

	/**
	 * @see com.ibm.sse.model.AdapterFactory
	 */
	public AdapterFactory copy() {
		// Only the key and the registration flag are copied; the copy builds its own adapter and
		// listener on first use.
		return new ModelQueryAdapterFactoryForVXML(adapterKey, shouldRegisterAdapter);
	}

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
