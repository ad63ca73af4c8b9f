/*
 * Makes VoiceXML the embedded language of a JSP-capable model. It reports the JSV model handler's
 * content type as its family, hands out a new model-query adapter factory list on each call, and
 * answers a fixed list of four VoiceXML mime types. Its parser and factory-registry hooks are
 * empty, so attaching or detaching this handler adds or removes no parsers or factories.
 * newInstance returns a fresh handler and isDefault is always false.
 */
package com.ibm.voicetools.model.jsv.modelhandler;

import com.ibm.sse.model.IFactoryRegistry;
import com.ibm.sse.model.modelhandler.EmbeddedTypeHandler;
import com.ibm.sse.model.parser.JSPCapableParser;
import com.ibm.voicetools.model.jsv.modelquery.ModelQueryAdapterFactoryForEmbeddedVXML;

import java.util.ArrayList;
import java.util.List;

/**
 * Embedded type handler for VoiceXML content inside JSP documents.
 */
public class EmbeddedVXML implements EmbeddedTypeHandler {



	/**
	 * Content type id of embedded VoiceXML
	 */
	public String ContentTypeID_EmbeddedXML = "com.ibm.voicetools.model.jsv.contenttype.EmbeddedVXML";

	public EmbeddedVXML() {
		super();
	}

	/**
	 * @see com.ibm.sse.model.modelhandler.EmbeddedTypeHandler#getFamilyId()
	 */
	public String getFamilyId() {
		return ModelHandlerForJSV.AssociatedContentTypeID;
	}

	/**
	 * @see com.ibm.sse.model.modelhandler.EmbeddedTypeHandler#getAdapterFactories()
	 */
	public List getAdapterFactories() {
		List factories = new ArrayList();
		// A new list and a new factory are built on every call, so two models never share one
		// factory; that factory does not register its adapter and loads content models
		// synchronously.
		factories.add(new ModelQueryAdapterFactoryForEmbeddedVXML());
		return factories;
	}

	/**
	 * @see com.ibm.sse.model.modelhandler.EmbeddedTypeHandler#initializeParser(com.ibm.sse.model.parser.JSPCapableParser)
	 */
	public void initializeParser(JSPCapableParser parser) {
	}

/**
 * Static, so one list is shared by every EmbeddedVXML instance; it stays null until the first call
 * to getSupportedMimeTypes fills it.
 */
private static List supportedMimeTypes;

	/**
	 * Returns the VoiceXML mime types, created once and cached.
	 * 
	 * @see com.ibm.sse.model.modelhandler.EmbeddedTypeHandler#getSupportedMimeTypes()
	 */
	public List getSupportedMimeTypes() {
		// The list is filled only on the first call; later calls return the same list object, so a
		// caller that changes it changes it for all handlers.
		if (supportedMimeTypes == null) {
		supportedMimeTypes = new ArrayList();
		supportedMimeTypes.add("application/vxml+xml"); //$NON-NLS-1$
		supportedMimeTypes.add("application/xml+vxml"); //$NON-NLS-1$
		supportedMimeTypes.add("application/voicexml+xml"); //$NON-NLS-1$
		supportedMimeTypes.add("application/xml+voicexml"); //$NON-NLS-1$
		}
		return supportedMimeTypes;
	}

	/**
	 * @see com.ibm.sse.model.modelhandler.EmbeddedTypeHandler#initializeFactoryRegistry(com.ibm.sse.model.IFactoryRegistry)
	 */
	public void initializeFactoryRegistry(IFactoryRegistry factoryRegistry) {
	}

	/**
	 * @see com.ibm.sse.model.modelhandler.EmbeddedTypeHandler#uninitializeFactoryRegistry(com.ibm.sse.model.IFactoryRegistry)
	 */
	public void uninitializeFactoryRegistry(IFactoryRegistry factoryRegistry) {
	}

	/**
	 * @see com.ibm.sse.model.modelhandler.EmbeddedTypeHandler#uninitializeParser(com.ibm.sse.model.parser.JSPCapableParser)
	 */
	public void uninitializeParser(JSPCapableParser parser) {
	}

	/**
	 * Each call gives a separate handler that carries no state from this one.
	 */
	public EmbeddedTypeHandler newInstance() {
		return new EmbeddedVXML();
	}

	public boolean isDefault() {
		return false;
	}
}
