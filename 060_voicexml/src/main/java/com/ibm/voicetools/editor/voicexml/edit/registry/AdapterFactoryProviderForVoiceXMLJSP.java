package com.ibm.voicetools.editor.voicexml.edit.registry;

import com.ibm.sed.adapters.propagating.PropagatingAdapter;
import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.content.impl.PageDirectiveAdapter;
import com.ibm.sed.edit.registry.AdapterFactoryProvider;
import com.ibm.sed.edit.registry.embedded.EmbeddedAdapterFactoryProvider;
import com.ibm.sed.model.IFactoryRegistry;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.util.Assert;
import com.ibm.sed.view.propertySheet.PropertySourceAdapterFactory;
import com.ibm.sed.view.tree.JFaceNodeAdapter;
import com.ibm.sed.view.tree.JFaceNodeAdapterFactoryForHTML;
import com.ibm.voicetools.editor.voicexml.VoiceXMLEditorPlugin;
import com.ibm.voicetools.editor.voicexml.content.ContentTypeHandlerForJSV;

import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Provider for the JSV content type. It also passes the model to the embedded providers.
 */
public class AdapterFactoryProviderForVoiceXMLJSP implements AdapterFactoryProvider {
public AdapterFactoryProviderForVoiceXMLJSP() {
	super();
}
public void addAdapterFactories(StructuredModel model) {
	addContentBasedFactories(model); // add the factories required for this kind of content

	addPropagatingAdapters(model);

	// Embedded providers run last, after this provider's own factories are in the registry.
	addEmbeddedContentFactories(model);
}
/**
 * Adds the property source and JFace node adapter factories if the
 * registry does not have them yet.
 */
protected void addContentBasedFactories(StructuredModel model) {
	IFactoryRegistry factoryRegistry = model.getFactoryRegistry();
	Assert.isNotNull(factoryRegistry, "Program Error: client caller must ensure model has factory registry");

	if (factoryRegistry.getFactoryFor(IPropertySource.class) == null) {
		factoryRegistry.addFactory(new PropertySourceAdapterFactory(IPropertySource.class, true)); 
	}
	
	// Uses the HTML variant of the JFace node factory. It is skipped if a factory for
	// JFaceNodeAdapter already exists.
	if (factoryRegistry.getFactoryFor(JFaceNodeAdapter.class) == null) {
		factoryRegistry.addFactory(new JFaceNodeAdapterFactoryForHTML(JFaceNodeAdapter.class, true)); 
	}
}
/**
 * Lets every embedded adapter factory provider that is for the page
 * directive's embedded type add its factories to the model.
 */
protected void addEmbeddedContentFactories(StructuredModel model) {
	// we will allow the individual "embedded" factory providers
	// handle this
	if (model instanceof XMLModel) {
		XMLModel xmlModel = (XMLModel) model;
		Notifier document = (Notifier) xmlModel.getDocument();
		PageDirectiveAdapter pageDirectiveAdapter = (PageDirectiveAdapter) document.getAdapterFor(PageDirectiveAdapter.class);
		// Without a page directive adapter, no embedded provider is consulted.
		if (pageDirectiveAdapter != null) {

			VoiceXMLEditorPlugin plugin = (VoiceXMLEditorPlugin) Platform.getPlugin("com.ibm.voicetools.editor.voicexml");
			Iterator adapterFactoryIterator = plugin.getEmbeddedAdapterFactoryRegistry().getAdapterFactories();
			EmbeddedAdapterFactoryProvider nextFactoryProvider = null;
			// Every provider that matches is called, not just the first. Several providers may add
			// factories for the same embedded type.
			while (adapterFactoryIterator.hasNext()) {
				nextFactoryProvider = (EmbeddedAdapterFactoryProvider) adapterFactoryIterator.next();
				if (nextFactoryProvider.isFor(pageDirectiveAdapter.getEmbeddedType())) {
					nextFactoryProvider.addAdapterFactories(model);
				}
			}
		}
	}
}
/**
 * Looks up the propagating adapter; no factories are added to it.
 */
protected void addPropagatingAdapters(StructuredModel model) {
	// Models that are not XML models are skipped.
	if (model instanceof XMLModel) {
		XMLModel xmlModel = (XMLModel) model;
		Notifier document = (Notifier) xmlModel.getDocument();
		PropagatingAdapter propagatingAdapter = (PropagatingAdapter) document.getAdapterFor(PropagatingAdapter.class);
		if (propagatingAdapter != null) {
		}
	}
}
public boolean isFor(ContentTypeHandler contentTypeHandler) {
	/*
	 * we are for the Jsp Manager (non "Manager for embedded content", of course)	*/
	return contentTypeHandler instanceof ContentTypeHandlerForJSV;
}
/**
 * Sets up the embedded content factories again.
 */
public void reinitializeFactories(StructuredModel model) {
	// Only the embedded providers are consulted again, each checked against the page directive's
	// current embedded type. Content-based factories are not added again.
	addEmbeddedContentFactories(model);
}
}
