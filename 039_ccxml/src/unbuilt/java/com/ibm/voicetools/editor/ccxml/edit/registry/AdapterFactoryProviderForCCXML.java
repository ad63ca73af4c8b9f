/*
 * Adds adapter factories to a structured model for CCXML content. Property-source and JFace
 * tree-node factories are added only when the model's registry has no factory for those adapter
 * types yet, and then the model's grammar document manager is configured and a DOM observer is
 * started. For XML models, the propagating adapter already on the document gets a reconciler
 * factory when the validation preference selects content-model validation. Adapter classes are
 * loaded by name once and kept in static fields shared by every instance.
 */
package com.ibm.voicetools.editor.ccxml.edit.registry;

import com.ibm.etools.contentmodel.modelquery.CMDocumentManager;
import com.ibm.etools.contentmodel.modelquery.ModelQuery;
import com.ibm.etools.xml.common.ui.util.DOMObserver;
import com.ibm.sed.adapters.propagating.PropagatingAdapter;
import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.edit.registry.AdapterFactoryProvider;
import com.ibm.sed.internal.ui.text.ReconcilerAdapterFactoryForXML;
import com.ibm.sed.model.IFactoryRegistry;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.modelquery.ModelQueryUtil;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.sed.util.Assert;
import com.ibm.sed.view.propertySheet.PropertySourceAdapterFactory;
import com.ibm.sed.view.tree.JFaceNodeAdapterFactory;
import com.ibm.voicetools.editor.ccxml.content.ContentTypeHandlerForCCXML;

import org.eclipse.jface.preference.IPreferenceStore;

public class AdapterFactoryProviderForCCXML implements AdapterFactoryProvider {
	/**
	 * Filled lazily by the first lookup that needs them and reused afterwards; a missing class
	 * surfaces as NoClassDefFoundError from loadClass.
	 */
	static Class propertySourceClass;
	static Class jFaceNodeAdapterClass;
	static Class propagatingAdapterClass;

	public void addAdapterFactories(StructuredModel model) {		
			
		/* register the adapter factories for content based adapters */
		addContentBasedFactories(model);
		
		/* register the propagating adapter */	
		if (model instanceof XMLModel) {
			// The content-based factories are added for any model, but this step casts to
			// XMLModel, so it runs only behind the instanceof check.
			addPropagatingAdapters(model);
			}
	
	}
	
	protected void addContentBasedFactories(StructuredModel model) {
		IFactoryRegistry factoryRegistry = model.getFactoryRegistry();
		Assert.isNotNull(factoryRegistry, "Program Error: client caller must ensure model has factory registry"); //$NON-NLS-1$
		
		// Asking getFactoryFor first means a repeated call does not register a second
		// property-source factory; the node adapter factory below follows the same pattern.
		if (factoryRegistry.getFactoryFor(propertySourceClass != null ? propertySourceClass : (propertySourceClass = loadClass("org.eclipse.ui.views.properties.IPropertySource"))) == null) { //$NON-NLS-1$
			factoryRegistry.addFactory(new PropertySourceAdapterFactory(propertySourceClass != null ? propertySourceClass : (propertySourceClass = loadClass("org.eclipse.ui.views.properties.IPropertySource")), true));  //$NON-NLS-1$
		}
		if (factoryRegistry.getFactoryFor(jFaceNodeAdapterClass != null ? jFaceNodeAdapterClass : (jFaceNodeAdapterClass = loadClass("com.ibm.sed.view.tree.JFaceNodeAdapter"))) == null) { //$NON-NLS-1$
			factoryRegistry.addFactory(new JFaceNodeAdapterFactory(jFaceNodeAdapterClass != null ? jFaceNodeAdapterClass : (jFaceNodeAdapterClass = loadClass("com.ibm.sed.view.tree.JFaceNodeAdapter")), true));  //$NON-NLS-1$
		}
				
		if (model != null) {			
		
			/*  Configure grammar loading and the DOM observer */
			ModelQuery modelQuery = ModelQueryUtil.getModelQuery(model);
				if (modelQuery != null) {
					CMDocumentManager docManager = modelQuery.getCMDocumentManager();
					if (docManager != null) {
						// Grammar inference stays on when no CCXML preference store is available.
						boolean useInferredGrammar = true;
						IPreferenceStore store = CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.CCXML");
						if (store != null) {
							useInferredGrammar = store.getBoolean("useInferredGrammar");
						}
						// Grammars are loaded asynchronously and not automatically; these settings
						// are applied before the observer is created and initialized.
						docManager.setPropertyEnabled("asyncLoad", true);
						docManager.setPropertyEnabled("autoLoad", false);
						docManager.setPropertyEnabled("useCachedResovledURI", true);
						DOMObserver observer = new DOMObserver(model);
						observer.setGrammarInferenceEnabled(useInferredGrammar);
						observer.init();
					}
				}			
	
		}
	}
	
	protected void addPropagatingAdapters(StructuredModel model) {
 		
		// The propagating adapter is looked up on the document node, not created here; if the
		// document has none, no reconciler is attached.
		PropagatingAdapter propagatingAdapter = (PropagatingAdapter) ((Notifier) ((XMLModel)model).getDocument()).getAdapterFor(propagatingAdapterClass != null ? propagatingAdapterClass : (propagatingAdapterClass = loadClass("com.ibm.sed.adapters.propagating.PropagatingAdapter"))); //$NON-NLS-1$
		
		
		if (propagatingAdapter != null) {
	
			String prefValidation = model.getStructuredPreferenceStore().getPreferenceString("editorValidationMethod");
	
			// Only the content-model validation setting attaches the reconciler factory; any other
			// value leaves the adapter unchanged.
			boolean hasValidationController = prefValidation.equals("validation_content_model");
		
			if (hasValidationController) {
			
				ReconcilerAdapterFactoryForXML reconcilerAdapterFactory = new ReconcilerAdapterFactoryForXML();
				propagatingAdapter.addAdaptOnCreateFactory(reconcilerAdapterFactory);
			}
		}
	}

	/**
	 * Uses instanceof, so subclasses of the CCXML content type handler also select this provider.
	 */
	public boolean isFor(ContentTypeHandler contentTypeHandler) {
		return (contentTypeHandler instanceof ContentTypeHandlerForCCXML);
	}
	
	public void reinitializeFactories(StructuredModel model) {
		// nothing to do
	}

	/**
	 * Turns the checked ClassNotFoundException into an error, so the inline lookups need no throws
	 * clause and a missing class stops factory registration.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
}
