/*
 * Each createAdapter call builds a new model query over a fresh CMDocumentCache and a URI
 * resolver, then passes its document manager to configureDocumentManager before wrapping it in an
 * adapter. The public constructor keys the factory on ModelQueryAdapter.class and marks it shared.
 * Subclasses can pass another key and sharing flag, or override configureDocumentManager.
 */
package com.ibm.voicetools.editor.voicexml.modelquery;

import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.modelquery.ModelQueryAdapter;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolverPlugin;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.CMDocumentManager;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;

/**
 * Gives a VoiceXML document its model query adapter: the content model comes from the document's
 * DOCTYPE through VoiceXMLModelQueryImpl.
 */
public class ModelQueryAdapterFactoryForVoiceXML extends AbstractAdapterFactory {

	public ModelQueryAdapterFactoryForVoiceXML() {
		this(ModelQueryAdapter.class, true);
	}

	protected ModelQueryAdapterFactoryForVoiceXML(Object adapterKey, boolean isShared) {
		super(adapterKey, isShared);
	}

	protected void configureDocumentManager(CMDocumentManager manager) {
		manager.setPropertyEnabled(CMDocumentManager.PROPERTY_AUTO_LOAD, true);
	}

	protected Adapter createAdapter(Notifier target) {
		final ModelQuery modelQuery = new VoiceXMLModelQueryImpl(new CMDocumentCache(), URIResolverPlugin.createResolver());
		// The manager must be configured here, before the adapter hands the model query to any
		// caller.
		configureDocumentManager(modelQuery.getCMDocumentManager());
		return new ModelQueryAdapter() {
			public ModelQuery getModelQuery() {
				return modelQuery;
			}

			public boolean isAdapterForType(Object type) {
				return type == ModelQueryAdapter.class;
			}

			// Change notifications are ignored, so the model query stays as built for the
			// adapter's lifetime.
			public void notifyChanged(Notifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
			}
		};
	}
}
