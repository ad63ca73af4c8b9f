/*
 * Supplies the VoiceXML editor's own content assist and line style factories through the overrides
 * that the inherited voice provider defines. The provider applies only to models whose content
 * type handler is a VoiceXMLContentTypeHandler.
 */
package com.ibm.voicetools.voicexml.edit.registry;

import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.voicetools.sed.edit.registry.VoiceAdapterFactoryProvider;
import com.ibm.voicetools.voicexml.content.impl.VoiceXMLContentTypeHandler;
import com.ibm.voicetools.voicexml.contentassist.VoiceXMLContentAssistAdapterFactory;
import com.ibm.voicetools.voicexml.style.VoiceXMLLineStyleProviderFactory;

public class VoiceXMLAdapterFactoryProvider extends VoiceAdapterFactoryProvider{

	public boolean isFor(ContentTypeHandler contentTypeHandler) {
		return contentTypeHandler instanceof VoiceXMLContentTypeHandler;
	}

	// override for editors own content assist factory
	protected AdapterFactory editorUniqueGetContentAssistAdapterFactory(Class adapterClass){
		// A new factory is built on each call for the adapter class the caller passes, with the
		// flag set to false.
		return new VoiceXMLContentAssistAdapterFactory(adapterClass, false);
	}
	// override for editors own LineStyleProviderFactory
	protected AdapterFactory editorUniqueGetLineStyleProviderFactory(){
		return new VoiceXMLLineStyleProviderFactory();

	}
}
