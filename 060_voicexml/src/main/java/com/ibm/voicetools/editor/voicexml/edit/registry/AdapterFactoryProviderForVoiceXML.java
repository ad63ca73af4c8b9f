package com.ibm.voicetools.editor.voicexml.edit.registry;

import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.CMDocumentManager;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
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
import com.ibm.sed.view.tree.JFaceNodeAdapter;
import com.ibm.sed.view.tree.JFaceNodeAdapterFactory;
import com.ibm.voicetools.editor.voicexml.content.ContentTypeHandlerForVoiceXML;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.views.properties.IPropertySource;

public class AdapterFactoryProviderForVoiceXML implements AdapterFactoryProvider {
public void addAdapterFactories(StructuredModel model) {
	// Content-based factories are added for every model. Propagating adapters are added only for
	// XML models, because they need the document as a Notifier.
	addContentBasedFactories(model); // add the factories required for this kind of content
 
	if (model instanceof XMLModel) {
		addPropagatingAdapters(model);
	}
}
/**
 * Adds the property source and JFace node adapter factories if the
 * registry does not have them yet, and sets up grammar inference.
 */
protected void addContentBasedFactories(StructuredModel model) {
	IFactoryRegistry factoryRegistry = model.getFactoryRegistry();
	// A model without a factory registry fails here, before any factory is added.
	Assert.isNotNull(factoryRegistry, "Program Error: client caller must ensure model has factory registry");

	// Each factory is added only when none is registered for its adapter type. A factory already
	// in place is kept, and calling this twice adds nothing new.
	if (factoryRegistry.getFactoryFor(IPropertySource.class) == null) {
		factoryRegistry.addFactory(new PropertySourceAdapterFactory(IPropertySource.class, true)); 
	}
	if (factoryRegistry.getFactoryFor(JFaceNodeAdapter.class) == null) {
		factoryRegistry.addFactory(new JFaceNodeAdapterFactory(JFaceNodeAdapter.class, true)); 
	}
	// This will initialize the inference engine but will not 
	// load the grammar automatically.
	ModelQuery modelQuery;
	// to avoid null pointer exception
	if(model != null){    
	  modelQuery = ModelQueryUtil.getModelQuery(model);
	  if(modelQuery!=null) {
      	CMDocumentManager cmdm = modelQuery.getCMDocumentManager();
        if (cmdm != null) {
            IPreferenceStore prefStore = CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.VOICEXML");
          	// With no preference store, grammar inference defaults to on.
          	boolean inferGrammarEnabled = prefStore != null ? prefStore.getBoolean("useInferredGrammar") : true;
            // Grammars load asynchronously and never automatically, so setting up the observer
            // does not load a grammar.
            cmdm.setPropertyEnabled("asyncLoad", true);
            cmdm.setPropertyEnabled("autoLoad", false);
            cmdm.setPropertyEnabled("useCachedResovledURI", true);

            // The observer is set up only when both a model query and its document manager exist.
            // The inference flag is applied before init() is called.
            DOMObserver domObserver = new DOMObserver(model);	
            domObserver.setGrammarInferenceEnabled(inferGrammarEnabled);
            domObserver.init();
        }
      }
	}
}
/**
 * Adds the reconciler factory when content model validation is selected.
 */
protected void addPropagatingAdapters(StructuredModel model) {
	// begin potential addition of conditional adapters
	XMLModel xmlModel = (XMLModel) model;
	Notifier document = (Notifier) xmlModel.getDocument();
	PropagatingAdapter propagatingAdapter = (PropagatingAdapter) document.getAdapterFor(PropagatingAdapter.class);
	// Without a propagating adapter on the document, no reconciler factory is added.
	if(propagatingAdapter != null) {	
		boolean isCMValidation = model.getStructuredPreferenceStore()
				.getPreferenceString("editorValidationMethod")
				.equals("validation_content_model");
		// Only the exact value "validation_content_model" adds the reconciler. Any other
		// validation method adds nothing.
		if (isCMValidation) {
			// begin add conditional adapters
			propagatingAdapter.addAdaptOnCreateFactory( new ReconcilerAdapterFactoryForXML() );
		}
	}
}
public boolean isFor(ContentTypeHandler contentTypeHandler) {
	/*
	 * we are for the VoiceXML content type	*/
	return contentTypeHandler instanceof ContentTypeHandlerForVoiceXML;
}
/**
 * Does nothing. Factories added earlier stay as they are.
 */
public void reinitializeFactories(StructuredModel model) {
}
}
