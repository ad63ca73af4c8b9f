package com.ibm.voicetools.editor.voicexml.edit.registry;

import com.ibm.sed.content.EmbeddedContentTypeHandler;
import com.ibm.sed.content.impl.PageDirectiveAdapter;
import com.ibm.sed.edit.registry.embedded.EmbeddedAdapterFactoryProvider;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.voicetools.editor.voicexml.content.EmbeddedVoiceXML;

/**
 * Provider for embedded VoiceXML content. isFor matches it only to EmbeddedVoiceXML handlers.
 */
public class AdapterFactoryProviderForEmbeddedVoiceXML implements EmbeddedAdapterFactoryProvider {

public AdapterFactoryProviderForEmbeddedVoiceXML() {
	super();
}
/**
 * Adds the adapter factories for embedded VoiceXML content. Currently
 * no factories are added.
 */
public void addAdapterFactories(StructuredModel model) {
	// for plain XML models
	// we only add factories for embedded type, if
	// it has an embedded. We'll know that by the existence of the
	// page directive.

	if (model instanceof XMLModel) {
		Notifier document = (Notifier) ((XMLModel) model).getDocument();
		// A page directive adapter on the document marks it as having embedded content. Models
		// without one are left as they are.
		PageDirectiveAdapter pageDirectiveAdapter = (PageDirectiveAdapter) document.getAdapterFor(PageDirectiveAdapter.class);
		if (pageDirectiveAdapter != null) {


		// Nothing to do here

		}
	}
}
/**
 * Returns true only for EmbeddedVoiceXML instances. Any other handler type, or null, gives false.
 */
public boolean isFor(EmbeddedContentTypeHandler contentTypeHandler) {
	/*
	 * we are for an Embedded VoiceXML Manager	 */
	return contentTypeHandler instanceof EmbeddedVoiceXML;
}
}
