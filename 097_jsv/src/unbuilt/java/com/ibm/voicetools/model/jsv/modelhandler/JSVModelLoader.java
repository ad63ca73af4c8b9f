/*
 * Loads JSP documents whose embedded content is VoiceXML. newStructuredDocument builds a document
 * with the JSP re-parser and lets a fresh EmbeddedVXML set up its parser, and initEmbeddedType
 * attaches such a handler to the model's PageDirectiveAdapter. That adapter comes from the
 * PageDirectiveAdapterFactory in getAdapterFactories. reinitialize reads the old and new handlers
 * from the model's state data, swaps them, updates the page language and then reparses the whole
 * text. The PageDirectiveAdapter class object is looked up by name once and kept in a static
 * field.
 */
package com.ibm.voicetools.model.jsv.modelhandler;

import com.ibm.sse.contentproperties.ContentSettingsUtil;
import com.ibm.sse.model.AdapterFactory;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.document.IDocumentLoader;
import com.ibm.sse.model.document.StructuredDocumentFactory;
import com.ibm.sse.model.internal.modelhandler.EmbeddedTypeRegistry;
import com.ibm.sse.model.internal.modelhandler.EmbeddedTypeRegistryImpl;
import com.ibm.sse.model.internal.text.BasicStructuredDocument;
import com.ibm.sse.model.jsp.PageDirectiveAdapter;
import com.ibm.sse.model.jsp.document.PageDirectiveAdapterFactory;
import com.ibm.sse.model.jsp.encoding.IJSPHeadContentDetector;
import com.ibm.sse.model.jsp.modelhandler.EmbeddedTypeStateData;
import com.ibm.sse.model.jsp.modelhandler.JSPModelLoader;
import com.ibm.sse.model.jsp.parser.JSPReParser;
import com.ibm.sse.model.modelhandler.EmbeddedTypeHandler;
import com.ibm.sse.model.parser.JSPCapableParser;
import com.ibm.sse.model.text.IStructuredDocument;
import com.ibm.sse.model.util.Assert;
import com.ibm.sse.model.util.ResourceUtil;
import com.ibm.sse.model.xml.document.XMLModel;
import com.ibm.sse.model.xml.internal.propagate.PropagatingAdapterFactoryImpl;
import com.ibm.voicetools.model.jsv.encoding.JSVDocumentLoader;
import com.ibm.voicetools.model.jsv.modelquery.ModelQueryAdapterFactoryForVXML;
import com.ibm.voicetools.model.jsv.partition.StructuredTextPartitionerForVoiceXMLJSP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Model loader for JSP documents with embedded VoiceXML content.
 */
public class JSVModelLoader extends JSPModelLoader {
	/**
	 * Filled on the first call to getEmbeddedContentTypeRegistry and reused after that.
	 */
	private EmbeddedTypeRegistry embeddedContentTypeRegistry;

	/**
	 * Matches one of the four mime types that EmbeddedVXML reports.
	 */
	public static final String DEFAULT_MIME_TYPE = "application/voicexml+xml";
	/**
	 * Used by getLanguage when neither the document nor the file's content settings give a
	 * language.
	 */
	private static final String DEFAULT_LANGUAGE = "java";

	public JSVModelLoader() {
		super();
	}

	/**
	 * Creates a new structured document using the JSP re-parser and the
	 * default embedded VoiceXML type.
	 */
	public IStructuredDocument newStructuredDocument() {
		// The cast below only works if the factory returns a BasicStructuredDocument.
		IStructuredDocument newFlatNode = StructuredDocumentFactory.getNewStructuredDocumentInstance(getParser());

		//use our specialized JSP re-parser
		((BasicStructuredDocument) newFlatNode).setReParser(new JSPReParser());

		//get the specialized JSP capable parser and register the appropriate embedded
		// type parsers
		getJSVDefaultEmbeddedType().initializeParser((JSPCapableParser) newFlatNode.getParser());
		return newFlatNode;
	}

	private String getDefaultMimeType() {
		return DEFAULT_MIME_TYPE;
	}

	/**
	 * Find and cache the registry which describes the embedded content.
	 */
	private EmbeddedTypeRegistry getEmbeddedContentTypeRegistry() {
		if (embeddedContentTypeRegistry == null) {
			embeddedContentTypeRegistry = EmbeddedTypeRegistryImpl.getInstance();
		}
		return embeddedContentTypeRegistry;
	}

	/**
	 * Each call creates a new handler, so every document and model gets its own instance.
	 */
	private EmbeddedTypeHandler getJSVDefaultEmbeddedType() {
		return new EmbeddedVXML();
	}

	/**
	 * @see com.ibm.sse.model.document.IDocumentLoader
	 */
	public IDocumentLoader getDocumentLoader() {
		// documentLoaderInstance is inherited; it is created once per loader and then reused.
		if (documentLoaderInstance == null) {
			documentLoaderInstance = new JSVDocumentLoader();
		}
		return documentLoaderInstance;
	}

	/**
	 * The document is not inspected: every new model gets the VoiceXML handler.
	 */
	protected void initEmbeddedType(IStructuredModel model) {
		initEmbeddedTypeFromDefault(model);
	}

	private void initEmbeddedTypeFromDefault(IStructuredModel model) {
		initEmbeddedType(model, getJSVDefaultEmbeddedType());
	}

	/**
	 * Initialize a newly created model from a known handler
	 */
	private void initEmbeddedType(IStructuredModel model, EmbeddedTypeHandler handler) {
		// A null handler fails this check before the adapter is changed.
		Assert.isNotNull(handler, "Program error: invalid call during model initialization"); //$NON-NLS-1$
		// The cast assumes an XMLModel. getAdapterFor looks up the adapter through the document's
		// factories, including the PageDirectiveAdapterFactory that getAdapterFactories supplies.
		PageDirectiveAdapter pda = (PageDirectiveAdapter) ((XMLModel) model).getDocument().getAdapterFor(pageDirectiveAdapterClass == null ? (pageDirectiveAdapterClass = classForName("com.ibm.sse.model.jsp.PageDirectiveAdapter")) : pageDirectiveAdapterClass);
		pda.setEmbeddedType(handler);
		// The handler is first set on the adapter; only then are its factories and parser set up.
		handler.initializeFactoryRegistry(model.getFactoryRegistry());
		handler.initializeParser((JSPCapableParser) model.getStructuredDocument().getParser());
	}

	/*
	 * Switches the embedded type from the model's reinitialize state data,
	 * then reparses the document.
	 */
	public IStructuredModel reinitialize(IStructuredModel model) {
		// Both stay null if the state data is not EmbeddedTypeStateData; in that case the model is
		// only reparsed.
		EmbeddedTypeHandler oldEmbeddedType = null;
		EmbeddedTypeHandler newEmbeddedType = null;;
		Object o = model.getReinitializeStateData();
		if (o instanceof EmbeddedTypeStateData) {
			EmbeddedTypeStateData state = (EmbeddedTypeStateData) o;
			oldEmbeddedType = state.getOldHandler();
			newEmbeddedType = state.getNewHandler();
			reInitializeEmbeddedType(model, oldEmbeddedType, newEmbeddedType);
		}
		// need to reparse the entire document
		model.getStructuredDocument().setText(this, model.getStructuredDocument().get());
		// The same model is returned, changed in place.
		return model;
	}

	/*
	 * Reinitialize the model after an internal model change that would cause
	 * the embedded type to change: the old handler is uninitialized, the new
	 * one initialized and the page language updated.
	 */
	private void reInitializeEmbeddedType(IStructuredModel model, EmbeddedTypeHandler oldHandler, EmbeddedTypeHandler newHandler) {
		// Only the old handler must be non-null. A null new handler is passed on to the adapter
		// and skips all setup, but the language is still updated.
		Assert.isNotNull(oldHandler, "Program error: invalid call during model initialization"); //$NON-NLS-1$
		XMLModel xmlModel = (XMLModel) model;
		IStructuredDocument document = model.getStructuredDocument();
		// getExistingAdapter is used here, so this assumes initEmbeddedType already attached the
		// adapter.
		PageDirectiveAdapter pda = (PageDirectiveAdapter) xmlModel.getDocument().getExistingAdapter(pageDirectiveAdapterClass == null ? (pageDirectiveAdapterClass = classForName("com.ibm.sse.model.jsp.PageDirectiveAdapter")) : pageDirectiveAdapterClass); //$NON-NLS-1$
		// The old handler is torn down before the new one is attached, so the parser never holds
		// both handlers' setup at once.
		oldHandler.uninitializeFactoryRegistry(model.getFactoryRegistry());
		oldHandler.uninitializeParser((JSPCapableParser) document.getParser());
		pda.setEmbeddedType(newHandler);
		if (newHandler != null) {
			newHandler.initializeFactoryRegistry(model.getFactoryRegistry());
			newHandler.initializeParser((JSPCapableParser) document.getParser());
			// Only for the XML source family does the partitioner get a VoiceXML JSP embedded
			// partitioner; the cast assumes the document's partitioner is that class.
			if (newHandler.getFamilyId().equals("com.ibm.sse.model.xml.xmlsource")) { //$NON-NLS-1$
				StructuredTextPartitionerForVoiceXMLJSP partitioner = (StructuredTextPartitionerForVoiceXMLJSP) document.getDocumentPartitioner();
				partitioner.setEmbeddedPartitioner(new StructuredTextPartitionerForVoiceXMLJSP());
			}
		}
		String newLanguage = getLanguage(model);
		// getLanguage never returns null, but it can return an empty string taken from the
		// document; this check keeps that from overwriting the adapter's language.
		if (newLanguage != null && newLanguage.length() > 0)
			pda.setLanguage(newLanguage);
	}

	/**
	 * The language is taken from the first source that gives one: the document head, then the
	 * file's content settings, then "java". For example, a page with no language attribute and no
	 * setting yields "java".
	 */
	private String getLanguage(IStructuredModel model) {
		String language = null;
		IStructuredDocument document = model.getStructuredDocument();
		language = getLanguageFromStructuredDocument(document);
		if (language == null) {
			language = ContentSettingsUtil.getLanguageFromSettings(ResourceUtil.getFileFor(model));
		}
		//set default if language cannot be detected
		if (language == null) {
			language = DEFAULT_LANGUAGE;
		}
		return language;
	}

	private String getLanguageFromStructuredDocument(IStructuredDocument document) {
		// A null document yields null, so getLanguage moves on to the file settings.
		if (document == null)
			return null;
		String language = null;
		// The base class's head parser is pointed at this document before it is read.
		IJSPHeadContentDetector parser = getHeadParser();
		parser.set(document);
		try {
			language = parser.getLanguage();
		} catch (IOException e) {
			// The IOException is wrapped in an unchecked Error, so it passes out of getLanguage
			// and reInitializeEmbeddedType.
			throw new Error(e);
		}
		return language;
	}

	public List getAdapterFactories() {
		// The PageDirectiveAdapterFactory in this list is what gives initEmbeddedType its adapter;
		// the VoiceXML model-query factory here registers its adapter.
		List adapterFactories = new ArrayList();
		AdapterFactory factory = null;
		factory = new ModelQueryAdapterFactoryForVXML();
		adapterFactories.add(factory);
		adapterFactories.add(new PropagatingAdapterFactoryImpl());
		adapterFactories.add(new PageDirectiveAdapterFactory());
		return adapterFactories;
	}

	/**
	 * Shared by all loaders and filled the first time either initEmbeddedType method needs it.
	 */
	static Class pageDirectiveAdapterClass;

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
