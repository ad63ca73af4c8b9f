/*
 * Builds structured documents for JSP-style VoiceXML files and sets up embedded content-type
 * handlers on their models. A coded reader detects the encoding and fills the document. An
 * embedded handler is chosen from the page's declared content type, then the file's content
 * settings, then the default MIME type, and it prepares the JSP parser. Model-level methods keep
 * the handler and script language on the page directive adapter. Adapter classes are loaded by
 * name once and cached in static fields.
 */
package com.ibm.voicetools.model.jsv.encoding;

import com.ibm.encoding.resource.CodedReaderCreator;
import com.ibm.encoding.resource.ContentTypeEncodingPreferences;
import com.ibm.sse.contentproperties.ContentSettingsUtil;
import com.ibm.sse.model.INodeNotifier;
import com.ibm.sse.model.ISchedulable;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.PropagatingAdapter;
import com.ibm.sse.model.document.AbstractDocumentLoader;
import com.ibm.sse.model.document.IDocumentCharsetDetector;
import com.ibm.sse.model.document.IDocumentLoader;
import com.ibm.sse.model.document.IEncodedDocument;
import com.ibm.sse.model.document.StructuredDocumentFactory;
import com.ibm.sse.model.internal.modelhandler.EmbeddedTypeRegistry;
import com.ibm.sse.model.internal.modelhandler.EmbeddedTypeRegistryImpl;
import com.ibm.sse.model.internal.text.BasicStructuredDocument;
import com.ibm.sse.model.jsp.PageDirectiveAdapter;
import com.ibm.sse.model.jsp.document.PageDirectiveWatcherFactory;
import com.ibm.sse.model.jsp.encoding.IJSPHeadContentDetector;
import com.ibm.sse.model.jsp.encoding.JSPDocumentHeadContentDetector;
import com.ibm.sse.model.jsp.parser.JSPReParser;
import com.ibm.sse.model.jsp.parser.JSPSourceParser;
import com.ibm.sse.model.modelhandler.EmbeddedTypeHandler;
import com.ibm.sse.model.parser.JSPCapableParser;
import com.ibm.sse.model.parser.RegionParser;
import com.ibm.sse.model.parser.TagMarker;
import com.ibm.sse.model.text.IStructuredDocument;
import com.ibm.sse.model.util.Assert;
import com.ibm.sse.model.xml.document.XMLDocument;
import com.ibm.sse.model.xml.document.XMLModel;
import com.ibm.voicetools.model.jsv.partition.StructuredTextPartitionerForVoiceXMLJSP;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * Loads the content of a file into a document object with some default regions
 * and a default encoding. Assumes the grammar is Java.
 */
public class JSVDocumentLoader extends AbstractDocumentLoader {
	/**
	 * Language used when neither the document head nor the file's content settings name one.
	 */
	private static final String DEFAULT_LANGUAGE = "java"; //$NON-NLS-1$
	/**
	 * The embedded handler registered for this MIME type is the fallback whenever no content type
	 * is detected or configured.
	 */
	private static final String DEFAULT_MIME_TYPE = "application/voicexml+xml"; //$NON-NLS-1$
	private static final String SPEC_DEFAULT_ENCODING = "ISO-8859-1"; //$NON-NLS-1$

	/**
	 * Uses the model's base location, or its id when the location is null or empty, and maps it to
	 * a workspace file. Returns null for a null model or when both are missing; getFileForLocation
	 * also returns null for a location outside the workspace.
	 */
	protected static IFile getFileFor(IStructuredModel model) {
		if (model == null)
			return null;

		String baseLocation = model.getBaseLocation();
		if (baseLocation == null || baseLocation.length() == 0) {
			String id = model.getId();
			if (id == null) {
				return null;
			}
			baseLocation = id.toString();
		}
		return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(baseLocation));
	}

	/**
	 * Every document can have their own embedded type, however, see other
	 * methods about creating a "base" document, which can be used as a
	 * template for further documents to be created.
	 *  
	 */
	private EmbeddedTypeRegistry fEmbeddedContentTypeRegistry;

	public JSVDocumentLoader() {
		super();
	}

	/**
	 * @param source -
	 *            parser to register the prefix with
	 * @param tag
	 */
	private void addNestablePrefix(JSPSourceParser source, String tag) {
		// although some awkward, the JSPSourceParser may be embedded in other
		// portions of the
		// model (ie. HTMLDocumentLoader), so we want to keep standard
		// interface of StructuredModelLoaders
		// to simply say "resetBaseLocation()" for it, and don't want the
		// loader to have to know what kinds of
		// hooks are needed for the Source Parser to function correctly, so we
		// abstract this here.
		source.addNestablePrefix(new TagMarker(tag));
	}

	/**
	 * Create new IStructuredDocument from file
	 *  
	 */
	public synchronized IEncodedDocument createNewStructuredDocument(IFile file) throws IOException, CoreException {
		IStructuredDocument document = null;
		try {
			// Must run first because it assigns fFullPreparedReader. getEmbeddedType checks that
			// reader and hands it to head-content detection.
			document = createCodedDocument(file);
			EmbeddedTypeHandler embeddedType = getEmbeddedType(file);
			
			if (embeddedType != null) {
				// The detected handler configures the document's parser before any text is set, so
				// the parse already uses its rules.
				embeddedType.initializeParser((JSPCapableParser) document.getParser());
			}
			// Rewinds the reader so the whole content is loaded even if detection in
			// getEmbeddedType advanced it.
			fFullPreparedReader.reset();
			setDocumentContentsFromReader(document, fFullPreparedReader);
		addRule (file, document);
		}
		finally {
			// Closes the reader even when loading throws. The null check covers a failure before
			// createCodedDocument assigned it.
			if (fFullPreparedReader != null)
				fFullPreparedReader.close();
		}

		return document;
	}

	private IStructuredDocument createCodedDocument(IFile file) throws CoreException, UnsupportedEncodingException, IOException {
		// Configures the loader's shared CodedReaderCreator with the file and keeps its reader and
		// encoding memento in loader fields. The same memento goes on the new document, so its
		// encoding matches what was detected.
		IStructuredDocument doc = (IStructuredDocument) createNewStructuredDocument();
		getCodedReaderCreator().set(file);
		fFullPreparedReader = getCodedReaderCreator().getCodedReader();
		fEncodingMemento = getCodedReaderCreator().getEncodingMemento();
		doc.setEncodingMemento(getCodedReaderCreator().getEncodingMemento());
		addRule ( file, doc );
		return doc;
	}
	private void addRule ( IFile file, IStructuredDocument doc )
    {
	// add the scheduling rule
	if ( doc instanceof ISchedulable )
	    {
	    IResourceRuleFactory rf = ResourcesPlugin.getWorkspace().getRuleFactory();
	    ISchedulable schedulable = (ISchedulable) doc;
	    schedulable.setSchedulingRule ( rf.modifyRule (file) );
	    }
    }
	
	public IEncodedDocument createNewStructuredDocument(String filename, InputStream inputStream) throws UnsupportedEncodingException, IOException {
		// One of the two may be null, but not both.
		if (filename == null && inputStream == null) {
			throw new IllegalArgumentException("can not have both null filename and inputstream");
		}
		IEncodedDocument newDoc = createNewStructuredDocument();

		// A private CodedReaderCreator is used here, so the shared one configured by the
		// file-based path is left untouched.
		CodedReaderCreator cReaderCreator = new CodedReaderCreator();
		try {
			cReaderCreator.set(filename, inputStream);
			fFullPreparedReader = cReaderCreator.getCodedReader();
			fEncodingMemento = cReaderCreator.getEncodingMemento();
			newDoc.setEncodingMemento(fEncodingMemento);
			// With a null file, a head that declares no content type sends null to the
			// content-settings lookup.
			EmbeddedTypeHandler type = getEmbeddedType((IFile) null);
			// Rewound after detection so setDocumentContentsFromReader reads from the start.
			fFullPreparedReader.reset();
			if (type != null) {
				type.initializeParser((JSPCapableParser) ((IStructuredDocument) newDoc).getParser());
			}
			setDocumentContentsFromReader(newDoc, fFullPreparedReader);
		}
		catch (CoreException e) {
			// CoreException is wrapped in an Error because this signature declares only IO
			// exceptions.
			throw new Error(e);
		}
		finally {
			if (fFullPreparedReader != null)
				fFullPreparedReader.close();
		}

		return newDoc;
	}

	
	/**
	 * @see AbstractDocumentLoader#getDefaultDocumentPartitioner()
	 */
	public IDocumentPartitioner getDefaultDocumentPartitioner() {
		
		return new StructuredTextPartitionerForVoiceXMLJSP();
	}

	private String getDefaultMimeType() {
		return DEFAULT_MIME_TYPE;
	}

	/**
	 * @see IModelHandler
	 */
	public IDocumentCharsetDetector getDocumentEncodingDetector() {
		// Created lazily and cached. getLanguageFromStructuredDocument casts it to
		// IJSPHeadContentDetector, which the default created here satisfies.
		if (fDocumentEncodingDetector == null) {
			fDocumentEncodingDetector = new JSPDocumentHeadContentDetector();
		}

		return fDocumentEncodingDetector;
	}

	/**
	 * @return Returns the embeddedTypeRegistry.
	 */
	private EmbeddedTypeRegistry getEmbeddedContentTypeRegistry() {
		// The shared registry instance is fetched once per loader and reused.
		if (fEmbeddedContentTypeRegistry == null) {
			fEmbeddedContentTypeRegistry = EmbeddedTypeRegistryImpl.getInstance();
		}
		return fEmbeddedContentTypeRegistry;

	}

	/**
	 * @param structuredModel
	 * @return the embedded type held by the model's page directive adapter
	 */
	private EmbeddedTypeHandler getEmbeddedType(IStructuredModel structuredModel) {
		
		// Requires an XMLModel whose document is a node notifier. Returns whatever handler the
		// page directive adapter holds, which can be null.
		XMLModel jspModel = (XMLModel) structuredModel;
		XMLDocument doc = (XMLDocument) jspModel.getDocument();
		INodeNotifier n = (INodeNotifier) doc;
		Object o = n.getAdapterFor(pageDirectiveAdapterClass == null ? (pageDirectiveAdapterClass = loadClass("com.ibm.sse.model.jsp.PageDirectiveAdapter")) : pageDirectiveAdapterClass);

		return ((PageDirectiveAdapter) o).getEmbeddedType();
	}

	/**
	 * @param file
	 * @return EmbeddedTypeHandler for the given file.
	 *  
	 */
	private EmbeddedTypeHandler getEmbeddedType(IFile file) throws UnsupportedEncodingException, CoreException, IOException {
		EmbeddedTypeHandler embeddedType = null;
		// Without a prepared reader there is nothing to inspect, so the default VoiceXML handler
		// is used.
		if (fFullPreparedReader == null) {
			embeddedType = getJSVDefaultEmbeddedType();
		}
		else {
			String contentType = null;

			IDocumentCharsetDetector headContentParser = getDocumentEncodingDetector();
			headContentParser.set(getFullPreparedReader());
			if (headContentParser instanceof IJSPHeadContentDetector) {
				contentType = ((IJSPHeadContentDetector) headContentParser).getContentType();
			}

			EmbeddedTypeRegistry registry = getEmbeddedContentTypeRegistry();
			String registeredMIMEType = contentType;

			// Fallback order: declared content type, then file settings, then the default. If the
			// head declares none and the settings are empty, the handler for
			// "application/voicexml+xml" is returned.
			if (registeredMIMEType == null || registeredMIMEType.length() == 0) {
				registeredMIMEType = ContentSettingsUtil.getContentTypeFromSettings(file);
			}

			if (registeredMIMEType == null || registeredMIMEType.length() == 0) {
				embeddedType = getJSVDefaultEmbeddedType();
			}
			else {
				embeddedType = registry.getTypeFor(registeredMIMEType);
			}
		}

		return embeddedType;
	}

	private EmbeddedTypeHandler getJSVDefaultEmbeddedType() {
		EmbeddedTypeRegistry registry = getEmbeddedContentTypeRegistry();
		return registry.getTypeFor(getDefaultMimeType());
	}

	/**
	 * Same fallback pattern: the page head, then the file's content settings, then "java". The
	 * result is therefore never null.
	 */
	private String getLanguage(IStructuredModel model) throws IOException {
		IStructuredDocument structuredDocument = null;
		String language = getLanguageFromStructuredDocument(model.getStructuredDocument());
		if (language == null) {
			language = ContentSettingsUtil.getLanguageFromSettings(getFileFor(model));
		}

		if (language == null) {
			language = DEFAULT_LANGUAGE;
		}
		return language;
	}

	private String getLanguageFromStructuredDocument(IDocument structuredDocument) throws IOException {
		if (structuredDocument == null)
			return null;

		// The cast relies on the detector being a JSP head detector; the document text, not a
		// reader, is inspected.
		IJSPHeadContentDetector headContentParser = (IJSPHeadContentDetector) getDocumentEncodingDetector();
		headContentParser.set(structuredDocument);
		return headContentParser.getLanguage();
	}

	/**
	 * @return RegionParser
	 */
	public RegionParser getParser() {
		// A new parser is built on each call, with "jsp" registered as a nestable tag prefix.
		JSPSourceParser jspSourceParser = new JSPSourceParser();
		// although some awkward, the JSPSourceParser may be embedded in other
		// portions of the
		// model (ie. HTMLDocumentLoader), so we want to keep standard
		// interface of StructuredModelLoaders
		// to simply say "resetBaseLocation()" for it, and don't want the
		// loader to have to know what kinds of
		// hooks are needed for the Source Parser to function correctly, so we
		// abstract this here.
		addNestablePrefix(jspSourceParser, "jsp"); //$NON-NLS-1$
		return jspSourceParser;
	}

	/**
	 * @see AbstractDocumentLoader#getPreferredNewLineDelimiter()
	 */
	protected String getPreferredNewLineDelimiter() {
		// Line delimiters follow the JSP source content type's preference.
		return ContentTypeEncodingPreferences.getPreferredNewLineDelimiter("com.ibm.sse.model.jsp.jspsource"); //$NON-NLS-1$

	}

	/**
	 * In absense of another spec, the HTML document spec defaults to this
	 * ISO-8859-1
	 */
	protected String getSpecDefaultEncoding() {
		return SPEC_DEFAULT_ENCODING;
	}

	/**
	 * @param model
	 * @param oldT
	 * @param newT
	 *  
	 */
	private void initCloneOfEmbeddedType(IStructuredModel model, EmbeddedTypeHandler oldT, EmbeddedTypeHandler newT) throws IOException {
		PageDirectiveAdapter jspAdapter = null;
		// The old handler must exist because it is uninitialised below; a null new handler is
		// allowed.
		Assert.isNotNull(oldT, "Program error: invalid call during model initialization");
		XMLModel jspModel = (XMLModel) model;
		IStructuredDocument structuredDocument = model.getStructuredDocument();

		XMLDocument doc = (XMLDocument) jspModel.getDocument();
		INodeNotifier n = (INodeNotifier) doc;
		Object o = n.getAdapterFor(pageDirectiveAdapterClass == null ? (pageDirectiveAdapterClass = loadClass("com.ibm.sse.model.jsp.PageDirectiveAdapter")) : pageDirectiveAdapterClass);
		jspAdapter = (PageDirectiveAdapter) o;
		// The old handler is detached from the factory registry and parser before the new one
		// attaches, so the two handlers' setup never overlaps on the same model.
		oldT.uninitializeFactoryRegistry(model.getFactoryRegistry());
		oldT.uninitializeParser((JSPCapableParser) structuredDocument.getParser());
		jspAdapter.setEmbeddedType(newT);
		// A null newT leaves the adapter with no handler and skips initialisation.
		if (newT != null) {
			newT.initializeFactoryRegistry(model.getFactoryRegistry());
			newT.initializeParser((JSPCapableParser) structuredDocument.getParser());
		}
		String language = getLanguage(model);

		// An empty or null language leaves the adapter's current language unchanged.
		if (language != null && language.length() > 0) {
			jspAdapter.setLanguage(language);
		}
	}

	/**
	 * @param model
	 */
	private void initEmbeddedType(IStructuredModel model) {
		initializeEmbeddedTypeFromDefault(model);
	}

	/**
	 * @param oldModel
	 * @param newModel
	 */
	private void initEmbeddedType(IStructuredModel oldModel, IStructuredModel newModel) throws IOException {
		// A copy of the old model's handler comes from newInstance. If the old model has none, the
		// new model falls back to the default handler. The language is set in both cases.
		EmbeddedTypeHandler oldT = getEmbeddedType(oldModel);
		EmbeddedTypeHandler newT = oldT == null ? null : oldT.newInstance();
		if (oldT == null) {
			initEmbeddedType(newModel);
		}
		else {
			initCloneOfEmbeddedType(newModel, oldT, newT);
		}
		setLanguageInPageDirective(newModel);
	}

	/**
	 * An embedded handler is expected as part of the basic document
	 * configuration.
	 */
	private void initializeEmbeddedType(IStructuredModel model, EmbeddedTypeHandler embeddedType) {
		PageDirectiveAdapter jspAdapter = null;
		// Order matters: the adapter records the handler before it registers factories and
		// configures the parser.
		Assert.isNotNull(embeddedType, "Program error: invalid call during model initialization");
		XMLModel jspModel = (XMLModel) model;
		XMLDocument doc = (XMLDocument) jspModel.getDocument();
		INodeNotifier n = (INodeNotifier) doc;
		Object o = n.getAdapterFor(pageDirectiveAdapterClass == null ? (pageDirectiveAdapterClass = loadClass("com.ibm.sse.model.jsp.PageDirectiveAdapter")) : pageDirectiveAdapterClass);
		jspAdapter = (PageDirectiveAdapter) o;
		jspAdapter.setEmbeddedType(embeddedType);
		embeddedType.initializeFactoryRegistry(model.getFactoryRegistry());
		embeddedType.initializeParser((JSPCapableParser) model.getStructuredDocument().getParser());
	}

	/**
	 * @param model
	 */
	private void initializeEmbeddedTypeFromDefault(IStructuredModel model) {
		EmbeddedTypeHandler embeddedType = getJSVDefaultEmbeddedType();
		initializeEmbeddedType(model, embeddedType);
	}

	/**
	 * Creates a new structured document with the JSP re-parser and the default
	 * embedded type.
	 */
	public IEncodedDocument newEncodedDocument() {
		// The document gets a JSP re-parser, and its parser is first prepared with the default
		// VoiceXML handler. The file-based path may later prepare it again with a detected
		// handler.
		IStructuredDocument structuredDocument = StructuredDocumentFactory.getNewStructuredDocumentInstance(getParser());
		((BasicStructuredDocument) structuredDocument).setReParser(new JSPReParser());
		EmbeddedTypeHandler embeddedType = getJSVDefaultEmbeddedType();
		embeddedType.initializeParser((JSPCapableParser) structuredDocument.getParser());
		return (IEncodedDocument) structuredDocument;
	}

	public IDocumentLoader newInstance() {
		return new JSVDocumentLoader();
	}

	/**
	 * Adds an "on-demand" creation factory for adapters
	 */
	protected void preLoadAdapt(IStructuredModel structuredModel) {

		// Registers a page directive watcher factory on the propagating adapter, so nodes created
		// during the load get watchers.
		XMLModel xmlModel = (XMLModel) structuredModel;

		XMLDocument xmlDoc = xmlModel.getDocument();
		Assert.isNotNull(xmlDoc);

		PropagatingAdapter xmlPropagatingAdapter = (PropagatingAdapter) ((INodeNotifier) xmlDoc).getAdapterFor(propagatingAdapterClass == null ? (propagatingAdapterClass = loadClass("com.ibm.sse.model.PropagatingAdapter")) : propagatingAdapterClass);

		xmlPropagatingAdapter.addAdaptOnCreateFactory(new PageDirectiveWatcherFactory());


		((INodeNotifier) xmlDoc).getAdapterFor(modelQueryAdapterClass == null ? (modelQueryAdapterClass = loadClass("com.ibm.sse.model.modelquery.ModelQueryAdapter")) : modelQueryAdapterClass);
	}

	/**
	 * @param model
	 * @param oldT
	 * @param newT
	 */
	private void reInitializeEmbeddedType(IStructuredModel model, EmbeddedTypeHandler oldT, EmbeddedTypeHandler newT) throws IOException {
		PageDirectiveAdapter jspAdapter = null;
		Assert.isNotNull(oldT, "Program error: invalid call during model initialization");
		XMLModel jspModel = (XMLModel) model;
		IStructuredDocument structuredDocument = model.getStructuredDocument();

		// getExistingAdapter creates nothing, unlike getAdapterFor in the other init methods.
		XMLDocument doc = (XMLDocument) jspModel.getDocument();

		// in reinit version, only change if already exists.
		jspAdapter = (PageDirectiveAdapter) doc.getExistingAdapter(pageDirectiveAdapterClass == null ? (pageDirectiveAdapterClass = loadClass("com.ibm.sse.model.jsp.PageDirectiveAdapter")) : pageDirectiveAdapterClass);
		

		// Same detach-then-attach order as initCloneOfEmbeddedType: the old handler leaves the
		// registry and parser before the new one is installed.
		oldT.uninitializeFactoryRegistry(model.getFactoryRegistry());
		oldT.uninitializeParser((JSPCapableParser) structuredDocument.getParser());
		jspAdapter.setEmbeddedType(newT);
		if (newT != null) {
			newT.initializeFactoryRegistry(model.getFactoryRegistry());
			newT.initializeParser((JSPCapableParser) structuredDocument.getParser());
		}
		// only update the language
		String language = getLanguage(model);

		if (language != null && language.length() > 0) {
			jspAdapter.setLanguage(language);

		}
	}

	/**
	 * @param model
	 * @throws IOException
	 */
	private void setLanguageInPageDirective(IStructuredModel model) throws IOException {
		String language;
		// Models that are not XMLModel are skipped. For the rest, the language is always written,
		// even when it is only the "java" default.
		if (model instanceof XMLModel) {
			PageDirectiveAdapter jspAdapterNew = (PageDirectiveAdapter) ((XMLModel) model).getDocument().getAdapterFor(pageDirectiveAdapterClass == null ? (pageDirectiveAdapterClass = loadClass(
					"com.ibm.sse.model.jsp.PageDirectiveAdapter")) : pageDirectiveAdapterClass);
			language = getLanguage(model);
			jspAdapterNew.setLanguage(language);
		}
	}
	
	/**
	 * Filled on first use by the inline null checks in the adapter lookups; later lookups reuse
	 * the cached Class.
	 */
	static Class pageDirectiveAdapterClass; 
	static Class propagatingAdapterClass; 
	static Class modelQueryAdapterClass; 
	static Class loadClass(String name) {
		try {
			// The missing-class case becomes an Error, so callers need not declare a checked
			// exception.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			//Transform this into a different runtime exception
			throw new NoClassDefFoundError(e.getMessage()); 
		}
	}

}
