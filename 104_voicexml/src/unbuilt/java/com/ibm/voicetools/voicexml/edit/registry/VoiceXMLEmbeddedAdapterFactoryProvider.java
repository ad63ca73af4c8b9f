/*
 * Supplies VoiceXML content assist and line style factories for VoiceXML embedded in another page.
 * The inherited embedded provider is chosen only when the handler is an EmbeddedContent.
 */
package com.ibm.voicetools.voicexml.edit.registry;

import com.ibm.sed.content.EmbeddedContentTypeHandler;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.voicetools.sed.edit.registry.VoiceEmbeddedAdapterFactoryProvider;
import com.ibm.voicetools.voicexml.content.impl.EmbeddedContent;
import com.ibm.voicetools.voicexml.contentassist.VoiceXMLContentAssistAdapterFactory;
import com.ibm.voicetools.voicexml.style.VoiceXMLLineStyleProviderFactory;

public class VoiceXMLEmbeddedAdapterFactoryProvider extends VoiceEmbeddedAdapterFactoryProvider{
	public VoiceXMLEmbeddedAdapterFactoryProvider(){
		super();
	}
	
	public boolean isFor(EmbeddedContentTypeHandler contentTypeHandler) {
		return contentTypeHandler instanceof EmbeddedContent;
	}
	// override for editors own content assist factory
	protected AdapterFactory editorUniqueGetContentAssistAdapterFactory(Class adapterClass) {
		return new VoiceXMLContentAssistAdapterFactory(adapterClass, false);
	}
	// override for editors own LineStyleProviderFactory
	protected AdapterFactory editorUniqueGetLineStyleProviderFactory(Class adapterClass) {
		// Unlike the top-level VoiceXML provider, this line style factory is bound to the caller's
		// adapter class and gets a true flag.
		return new VoiceXMLLineStyleProviderFactory(adapterClass, true);
	}

}
