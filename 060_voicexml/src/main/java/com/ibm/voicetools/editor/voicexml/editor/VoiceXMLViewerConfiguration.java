/*
 * Configures a structured text source viewer for VoiceXML documents, and for JSP-based VoiceXML
 * documents when the model's content type handler id is "com.ibm.sed.manage.JSV". The getters map
 * partition content types to processors for content assist, hovers, the information presenter,
 * double-click, formatting, cleanup, highlighting and reconciling. Several results are cached in
 * fields and are only built once the viewer is a StructuredTextViewer with a model; until then,
 * those getters return null or an empty result and try again on the next call. configureOn stores
 * a resource, and updateForResource passes it to the two JSP content assist processors.
 * unConfigure uninstalls and releases what the getters built and disposes the shared colors, so it
 * belongs at the end of the viewer's life.
 */
package com.ibm.voicetools.editor.voicexml.editor;

import com.ibm.sed.doubleclick.XMLDoubleClickStrategy;
import com.ibm.sed.editor.StructuredSharedTextColors;
import com.ibm.sed.editor.StructuredTextAnnotationHover;
import com.ibm.sed.editor.StructuredTextReconciler;
import com.ibm.sed.editor.StructuredTextUndoManagerImpl;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.sed.editor.StructuredTextViewerConfiguration;
import com.ibm.sed.flatmodel.partition.xml.StructuredTextPartitionerForXML;
import com.ibm.sed.internal.editor.HTMLTextPresenter;
import com.ibm.sed.internal.ui.text.StructuredTextReconcilingStrategyForXML;
import com.ibm.sed.internal.ui.text.ValidationReconcilingStrategy;
import com.ibm.sed.partitionCleanup.StructuredContentCleanupHandler;
import com.ibm.sed.partitionCleanup.StructuredContentCleanupHandlerImpl;
import com.ibm.sed.partitionFormat.StructuredContentFormatterImpl;
import com.ibm.sed.partitionFormat.html.HTMLStructuredFormattingStrategyImpl;
import com.ibm.sed.structured.contentassist.javascript.JavaScriptContentAssistProcessor;
import com.ibm.sed.structured.contentassist.jsp.java.JSPJavaContentAssistProcessor;
import com.ibm.sed.structured.style.Highlighter;
import com.ibm.sed.structured.style.IHighlighter;
import com.ibm.sed.structured.style.LineStyleProviderForNoOp;
import com.ibm.sed.structured.style.css.LineStyleProviderForCSS;
import com.ibm.sed.structured.style.html.LineStyleProviderForHTML;
import com.ibm.sed.structured.style.html.javascript.LineStyleProviderForJavaScript;
import com.ibm.sed.structured.style.java.LineStyleProviderForJava;
import com.ibm.sed.structured.style.jsp.LineStyleProviderForJSP;
import com.ibm.sed.structured.taginfo.AbstractTextHoverProcessor;
import com.ibm.sed.structured.taginfo.html.HTMLTextHoverProcessor;
import com.ibm.sed.structured.taginfo.javascript.JavaScriptInformationProvider;
import com.ibm.sed.structured.taginfo.javascript.JavaScriptTextHoverProcessor;
import com.ibm.sed.structured.taginfo.jsp.JSPInformationProvider;
import com.ibm.sed.structured.taginfo.jsp.JSPTextHoverProcessor;
import com.ibm.sed.structured.taginfo.xml.XMLInformationProvider;
import com.ibm.sed.structured.taginfo.xml.XMLTextHoverProcessor;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.voicetools.editor.voicexml.contentassist.VoiceXMLContentAssistProcessor;
import com.ibm.voicetools.editor.voicexml.contentassist.VoiceXMLJSPContentAssistProcessor;
import com.ibm.voicetools.editor.voicexml.partition.jsp.StructuredTextPartitionerForVoiceXMLJSP;
import com.ibm.voicetools.editor.voicexml.partitionCleanup.VoiceXMLCleanupProcessorImpl;
import com.ibm.voicetools.editor.voicexml.partitionFormat.VoiceXMLStructuredFormattingStrategyImpl;
import com.ibm.voicetools.editor.voicexml.structured.style.LineStyleProviderForVoiceXML;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.internal.ui.text.java.JavaDoubleClickSelector;
import org.eclipse.jdt.internal.ui.text.java.JavaFormattingStrategy;
import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/**
 * Viewer configuration
 */
public class VoiceXMLViewerConfiguration extends StructuredTextViewerConfiguration {
	/**
	 * Shared color registry created by the constructor; getContentAssistant takes the context
	 * popup background from it, and unConfigure disposes it.
	 */
	ISharedTextColors textColors = null;
	/**
	 * Cache for getConfiguredContentTypes, filled on the first call and returned unchanged
	 * afterwards.
	 */
	protected String[] configuredContentTypes;
	/**
	 * Replaced on every getHighlighter call, which first uninstalls the previous instance.
	 */
	IHighlighter fHighlighter;
	/**
	 * Built once by getContentAssistant, and only when the viewer has a model; it stays null until
	 * then.
	 */
	IContentAssistant fContentAssistant;
	/**
	 * Resource set by configureOn and handed to the JSP processors by updateForResource; it is
	 * null until configureOn runs.
	 */
	IResource fResource = null;

	/**
	 * Reused across getReconciler calls, but dropped and rebuilt once it reports that it is no
	 * longer installed.
	 */
	protected StructuredTextReconciler fReconciler;
	/**
	 * True once a validation strategy has been set on fReconciler; it is reset with the reconciler
	 * so that a new reconciler gets a strategy too.
	 */
	private boolean strategiesAreSet;

	/**
	 * Passed to the reconciler through setEditor; unConfigure sets it to null.
	 */
	protected IEditorPart editorPart;

	// content assist processors
	VoiceXMLContentAssistProcessor xmlContentAssistProcessor = null;
	/**
	 * The content assist processors stay null until getContentAssistant creates them, so every
	 * later use of them is null-checked; this one serves JSP_CONTENT_JAVA partitions and is
	 * initialized with fResource.
	 */
	JSPJavaContentAssistProcessor jspJavaContentAssistProcessor = null;
	/**
	 * Serves the default partition types in JSV documents, and the script, directive and JSP
	 * content types in every document; it is also initialized with fResource.
	 */
	VoiceXMLJSPContentAssistProcessor jspContentAssistProcessor = null;
	JavaScriptContentAssistProcessor javascriptContentAssistProcessor = null;

	// taginfo processors
	XMLTextHoverProcessor xmlTextHoverProcessor = new XMLTextHoverProcessor();
	/**
	 * The hover processors are created with the configuration, so getTextHover hands out these
	 * same instances on every call, and unConfigure releases them.
	 */
	HTMLTextHoverProcessor htmlTextHoverProcessor = new HTMLTextHoverProcessor();
	JSPTextHoverProcessor jspTextHoverProcessor = new JSPTextHoverProcessor();
	JavaScriptTextHoverProcessor javascriptTextHoverProcessor = new JavaScriptTextHoverProcessor();

	/**
	 * Built once by getInformationPresenter and uninstalled by unConfigure.
	 */
	InformationPresenter fInformationPresenter;

	/**
	 * The color registry must exist before getContentAssistant runs, because the assistant's popup
	 * background color comes from it.
	 */
	public VoiceXMLViewerConfiguration() {
		textColors = new StructuredSharedTextColors();
	}

	/**
	 * Chains to the no-argument constructor so that textColors is set, then keeps the editor for
	 * the reconciler.
	 */
	public VoiceXMLViewerConfiguration(IEditorPart editor) {
		this();
		editorPart = editor;
	}

	/**
	 * Returns a new hover on each call; nothing is cached.
	 */
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new StructuredTextAnnotationHover();
	}

	/**
	 * Builds the list once: the two fixed types first, then the XML partitioner's types, then the
	 * VoiceXML JSP partitioner's types, keeping any duplicates. For example, 5 XML types and 7 JSP
	 * types give a length of 14: the XML types fill indices 2 to 6 and the JSP types fill 7 to 13.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		if (configuredContentTypes == null) {
			String[] xmlConfiguredContentTypes = StructuredTextPartitionerForXML
					.getConfiguredContentTypes();
			String[] jspConfiguredContentTypes = StructuredTextPartitionerForVoiceXMLJSP
					.getConfiguredContentTypes();
			// The extra 2 reserves slots 0 and 1 for the fixed default and unknown types, which is
			// why both copies start at offset 2.
			configuredContentTypes = new String[xmlConfiguredContentTypes.length
					+ jspConfiguredContentTypes.length + 2];
			configuredContentTypes[0] = "com.ibm.sed.editor.ST_DEFAULT";
			configuredContentTypes[1] = "com.ibm.sed.UNKNOWN_PARTITION_TYPE";
			System.arraycopy(
				xmlConfiguredContentTypes,
				0,
				configuredContentTypes,
				2,
				xmlConfiguredContentTypes.length);
			System.arraycopy(
				jspConfiguredContentTypes,
				0,
				configuredContentTypes,
				2 + xmlConfiguredContentTypes.length,
				jspConfiguredContentTypes.length);
		}
		return configuredContentTypes;
	}

	/**
	 * The processors and the assistant are created together, and only on the first call that sees
	 * a StructuredTextViewer with a model; without a model, this returns null and tries again next
	 * time.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		/* MODEL SPECIFIC !! */
		if (fContentAssistant == null
			&& sourceViewer instanceof StructuredTextViewer
			&& ((StructuredTextViewer) sourceViewer).getModel() != null) {
			ContentAssistant assistant = new ContentAssistant();
			xmlContentAssistProcessor = new VoiceXMLContentAssistProcessor();
			jspContentAssistProcessor = new VoiceXMLJSPContentAssistProcessor();
			jspJavaContentAssistProcessor = new JSPJavaContentAssistProcessor();
			javascriptContentAssistProcessor = new JavaScriptContentAssistProcessor();

			// The handler id decides the processor: JSV documents send default, XML, HTML, JSP and
			// HTML comment partitions to the JSP processor, while other documents send default,
			// XML, HTML and HTML comment partitions to the VoiceXML processor.
			if (((StructuredTextViewer) sourceViewer)
				.getModel()
				.getContentTypeHandler()
				.getId()
				.equals("com.ibm.sed.manage.JSV")) {
				assistant.setContentAssistProcessor(
					jspContentAssistProcessor,
					"com.ibm.sed.editor.ST_DEFAULT");
				assistant.setContentAssistProcessor(
					jspContentAssistProcessor,
					"com.ibm.sed.DEFAULT_XML");
				assistant.setContentAssistProcessor(
					jspContentAssistProcessor,
					"com.ibm.sed.DEFAULT_HTML");
				assistant.setContentAssistProcessor(
					jspContentAssistProcessor,
					"com.ibm.sed.DEFAULT_JSP");
				assistant.setContentAssistProcessor(
					jspContentAssistProcessor,
					"com.ibm.sed.HTML_COMMENT");
			}
			else {
				assistant.setContentAssistProcessor(
					xmlContentAssistProcessor,
					"com.ibm.sed.editor.ST_DEFAULT");
				assistant.setContentAssistProcessor(
					xmlContentAssistProcessor,
					"com.ibm.sed.DEFAULT_XML");
				assistant.setContentAssistProcessor(
					xmlContentAssistProcessor,
					"com.ibm.sed.DEFAULT_HTML");
				assistant.setContentAssistProcessor(
					xmlContentAssistProcessor,
					"com.ibm.sed.HTML_COMMENT");
			}
			// These registrations apply to both document kinds, so script and JSP partitions
			// always reach the JSP processor and unknown partitions reach the VoiceXML processor.
			assistant.setContentAssistProcessor(jspContentAssistProcessor, "com.ibm.sed.SCRIPT");
			assistant.setContentAssistProcessor(
				jspJavaContentAssistProcessor,
				"com.ibm.sed.JSP_CONTENT_JAVA");
			assistant.setContentAssistProcessor(
				jspContentAssistProcessor,
				"com.ibm.sed.JSP_DIRECTIVE");
			assistant.setContentAssistProcessor(
				jspContentAssistProcessor,
				"com.ibm.sed.JSP_CONTENT_DELIMITER");
			assistant.setContentAssistProcessor(
				jspContentAssistProcessor,
				"com.ibm.sed.JSP_CONTENT_JAVASCRIPT");
			assistant.setContentAssistProcessor(
				xmlContentAssistProcessor,
				"com.ibm.sed.UNKNOWN_PARTITION_TYPE");

			// Proposals pop up automatically after 500 ms, and information controls come from the
			// shared creator, which renders HTML.
			assistant.enableAutoActivation(true);
			assistant.setAutoActivationDelay(500);
			assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
			assistant.setContextInformationPopupOrientation(20);
			assistant.setContextInformationPopupBackground(textColors.getColor(new RGB(150, 150, 0)));
			assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));

			fContentAssistant = assistant;
		}
		// Runs even when the assistant was already cached, so that each call pushes the current
		// fResource to the processors.
		updateForResource();
		return fContentAssistant;
	}

	/**
	 * Both checks are needed because the processors exist only after getContentAssistant has built
	 * them; a resource set earlier is kept in fResource and applied by that later call.
	 */
	protected void updateForResource() {
		if (jspJavaContentAssistProcessor != null)
			jspJavaContentAssistProcessor.initialize(fResource);
		if (jspContentAssistProcessor != null)
			jspContentAssistProcessor.initialize(fResource);
	}

	/**
	 * Script, JSP Java and JSP JavaScript partitions get the Java editor's selector, and every
	 * other type, unknown ones included, gets the XML strategy; contentType must not be null,
	 * since compareTo is called on it.
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(
		ISourceViewer sourceViewer,
		String contentType) {
		/* MODEL SPECIFIC !! */
		// use the double click selector from the Java editor
		if (contentType.compareTo("com.ibm.sed.SCRIPT") == 0
			|| contentType.compareTo("com.ibm.sed.JSP_CONTENT_JAVA") == 0
			|| contentType.compareTo("com.ibm.sed.JSP_CONTENT_JAVASCRIPT") == 0) {
			return new JavaDoubleClickSelector();
		}
		else {
			return new XMLDoubleClickStrategy();
		}
	}

	/**
	 * Returns a new undo manager on each call.
	 */
	public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
		return new StructuredTextUndoManagerImpl();
	}

	/**
	 * Stores the resource and passes it on at once to any processors that already exist;
	 * getContentAssistant passes it to processors created later.
	 */
	public void configureOn(IResource resource) {
		fResource = resource;
		updateForResource();
	}

	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		return getInformationControlCreator(sourceViewer, false);
	}

	/**
	 * The anonymous creator captures cutDown and passes it to HTMLTextPresenter for every control
	 * it makes; the public overload always passes false.
	 */
	private IInformationControlCreator getInformationControlCreator(
		ISourceViewer sourceViewer,
		final boolean cutDown) {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, SWT.NONE, new HTMLTextPresenter(cutDown));
			}
		};
	}

	/**
	 * Unlike the hover creator, this one makes resizable controls with both scroll bars, for the
	 * information presenter.
	 */
	private IInformationControlCreator getInformationPresenterControlCreator(
		ISourceViewer sourceViewer) {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(
					parent,
					SWT.RESIZE,
					SWT.H_SCROLL | SWT.V_SCROLL,
					new HTMLTextPresenter(false));
			}
		};
	}

	/**
	 * Content types are compared with ==, so a type matches only when it is the same String
	 * instance as the literal, as interned constants are; any other type, or a viewer without a
	 * model, yields null. The state mask does not affect the choice.
	 */
	public ITextHover getTextHover(
		ISourceViewer sourceViewer,
		String contentType,
		int stateMask) {
		/* MODEL SPECIFIC !! */

		ITextHover result = null;
		if (sourceViewer instanceof StructuredTextViewer
			&& ((StructuredTextViewer) sourceViewer).getModel() != null) {
			if (contentType == "com.ibm.sed.editor.ST_DEFAULT"
				|| contentType == "com.ibm.sed.DEFAULT_XML") {
				result = xmlTextHoverProcessor;
			}
			else
				if (contentType == "com.ibm.sed.DEFAULT_HTML") {
					result = htmlTextHoverProcessor;
				}
				else
					if (contentType == "com.ibm.sed.DEFAULT_JSP" || contentType == "com.ibm.sed.JSP_DIRECTIVE") {
						result = jspTextHoverProcessor;
					}
					else
						if (contentType == "com.ibm.sed.SCRIPT" || contentType == "com.ibm.sed.JSP_CONTENT_JAVASCRIPT") {
							result = javascriptTextHoverProcessor;
						}

		}
		return result;
	}

	/**
	 * Delegates with the default state mask, so both overloads return the same processor for a
	 * given type.
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return getTextHover(sourceViewer, contentType, ITextViewerExtension2.DEFAULT_HOVER_STATE_MASK);
	}

	/**
	 * A new formatter on each call: XML partitions use the VoiceXML strategy, HTML and JSP share
	 * one HTML strategy instance, and JSP Java content uses the Java formatter; no strategy is set
	 * here for other types.
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		StructuredContentFormatterImpl formatter = new StructuredContentFormatterImpl();

		formatter.enablePartitionAwareFormatting(true);

		formatter.setFormattingStrategy(
			new VoiceXMLStructuredFormattingStrategyImpl(sourceViewer),
			"com.ibm.sed.DEFAULT_XML");

		HTMLStructuredFormattingStrategyImpl htmlFormattingStrategy =
			new HTMLStructuredFormattingStrategyImpl(sourceViewer);
		formatter.setFormattingStrategy(htmlFormattingStrategy, "com.ibm.sed.DEFAULT_HTML");
		formatter.setFormattingStrategy(htmlFormattingStrategy, "com.ibm.sed.DEFAULT_JSP");

		formatter.setFormattingStrategy(
			new JavaFormattingStrategy(),
			"com.ibm.sed.JSP_CONTENT_JAVA");

		return formatter;
	}

	/**
	 * Cleanup processors are keyed by content type handler id rather than by partition type, and
	 * the VoiceXML and JSV ids each get their own instance.
	 */
	public StructuredContentCleanupHandler getContentCleanupHandler(ISourceViewer sourceViewer) {
		StructuredContentCleanupHandler cleaner = new StructuredContentCleanupHandlerImpl();
		cleaner.setCleanupProcessor(
			new VoiceXMLCleanupProcessorImpl(),
			"com.ibm.sed.manage.VOICEXML");
		cleaner.setCleanupProcessor(
			new VoiceXMLCleanupProcessorImpl(),
			"com.ibm.sed.manage.JSV");
		return cleaner;
	}

	/**
	 * Uninstalling the previous highlighter first means repeated calls never leave two
	 * highlighters installed; without a model, the result has no providers and is bound to no
	 * model or document.
	 */
	public IHighlighter getHighlighter(ISourceViewer sourceViewer) {
		/* MODEL SPECIFIC !! */
		if (fHighlighter != null) {
			fHighlighter.uninstall();
		}
		fHighlighter = new Highlighter();
		if (sourceViewer instanceof StructuredTextViewer
			&& ((StructuredTextViewer) sourceViewer).getModel() != null) {

			String id =
				((StructuredTextViewer) sourceViewer)
					.getModel()
					.getContentTypeHandler()
					.getId();

			// A single no-op provider is shared by the default and unknown partitions, so those
			// partitions get no styling.
			LineStyleProviderForNoOp noopLineStyleProvider = new LineStyleProviderForNoOp();
			fHighlighter.addProvider(
				"com.ibm.sed.editor.ST_DEFAULT",
				noopLineStyleProvider);
			fHighlighter.addProvider(
				"com.ibm.sed.UNKNOWN_PARTITION_TYPE",
				noopLineStyleProvider);

			/* XML styles */
			LineStyleProviderForVoiceXML voiceXmlLineStyleProvider =
				new LineStyleProviderForVoiceXML();
			fHighlighter.addProvider(
				"com.ibm.sed.DEFAULT_XML",
				voiceXmlLineStyleProvider);
			fHighlighter.addProvider(
				"com.ibm.sed.XML_CDATA",
				voiceXmlLineStyleProvider);
			fHighlighter.addProvider(
				"com.ibm.sed.XML_COMMENT",
				voiceXmlLineStyleProvider);
			fHighlighter.addProvider(
				"com.ibm.sed.XML_DECL",
				voiceXmlLineStyleProvider);
			fHighlighter.addProvider(
				"com.ibm.sed.XML_PI",
				voiceXmlLineStyleProvider);

			// HTML, script and CSS styling is added for every handler id except plain VoiceXML, so
			// JSV documents get it as well.
			if (!id.equals("com.ibm.sed.manage.VOICEXML")) {

				/* region for HTML styles */
				LineStyleProviderForHTML htmlDeclLineStyleProvider =new LineStyleProviderForHTML();
				fHighlighter.addProvider("com.ibm.sed.DEFAULT_HTML", htmlDeclLineStyleProvider);
				fHighlighter.addProvider("com.ibm.sed.HTML_COMMENT", htmlDeclLineStyleProvider);
				fHighlighter.addProvider("com.ibm.sed.HTML_DECLARATION", htmlDeclLineStyleProvider);
				fHighlighter.addProvider("com.ibm.sed.SCRIPT",new LineStyleProviderForJavaScript());
				fHighlighter.addProvider("com.ibm.sed.STYLE",new LineStyleProviderForCSS());
			}

			/* region JSP styles */
			if (id.equals("com.ibm.sed.manage.JSV")) {
				LineStyleProviderForJSP jspAnyStyleProvider =new LineStyleProviderForJSP();
				fHighlighter.addProvider("com.ibm.sed.DEFAULT_JSP", jspAnyStyleProvider);
				fHighlighter.addProvider("com.ibm.sed.JSP_COMMENT", jspAnyStyleProvider);
				fHighlighter.addProvider("com.ibm.sed.JSP_DIRECTIVE", jspAnyStyleProvider);
				fHighlighter.addProvider("com.ibm.sed.JSP_CONTENT_DELIMITER", jspAnyStyleProvider);
				LineStyleProviderForJava java =new LineStyleProviderForJava();
				fHighlighter.addProvider("com.ibm.sed.JSP_CONTENT_JAVA", java);
			}
			/* region JavaScript styles */
			LineStyleProviderForJavaScript javascriptLineStyleProvider =new LineStyleProviderForJavaScript();
			// JSP JavaScript styling is registered for every document that has a model, whatever
			// the handler id.
			fHighlighter.addProvider("com.ibm.sed.JSP_CONTENT_JAVASCRIPT", javascriptLineStyleProvider);
		}
		// The model and document are bound only after all providers are registered; the cast
		// requires the viewer's document to be an IStructuredDocument.
		if (sourceViewer instanceof StructuredTextViewer
			&& ((StructuredTextViewer) sourceViewer).getModel() != null) {
			fHighlighter.setModel(((StructuredTextViewer) sourceViewer).getModel());
			fHighlighter.setDocument(
							(IStructuredDocument) ((StructuredTextViewer) sourceViewer)
								.getDocument());
		}
		return fHighlighter;
	}

	/**
	 * Tears down in this order: highlighter, assistant, reconciler, the lazily created processors
	 * (hence the null checks), hover processors, presenter, and last the shared colors. Only
	 * editorPart is set to null; the other fields keep their references.
	 */
	public void unConfigure(ISourceViewer sourceViewer) {
		editorPart = null;
		if (fHighlighter != null) {
			fHighlighter.uninstall();
		}
		if (fContentAssistant != null) {
			fContentAssistant.uninstall();
		}

		if (fReconciler != null) {
			fReconciler.uninstall();
		}
		if (xmlContentAssistProcessor != null) {
			xmlContentAssistProcessor.release();
		}
		if (jspJavaContentAssistProcessor != null) {
			jspJavaContentAssistProcessor.release();
		}
		if (jspContentAssistProcessor != null) {
			jspContentAssistProcessor.release();
		}
		if (javascriptContentAssistProcessor != null) {
			/*
			 * empty
			 */
		}
		// The hover fields are assigned when the configuration is built, so these checks pass
		// unless a field has been reassigned.
		if (xmlTextHoverProcessor != null) {
			((AbstractTextHoverProcessor) xmlTextHoverProcessor).release();
		}
		if (htmlTextHoverProcessor != null) {
			((AbstractTextHoverProcessor) htmlTextHoverProcessor).release();
		}
		if (jspTextHoverProcessor != null) {
			((AbstractTextHoverProcessor) jspTextHoverProcessor).release();
		}
		if (jspTextHoverProcessor != null) {
			((AbstractTextHoverProcessor) jspTextHoverProcessor).release();
		}
		if (javascriptTextHoverProcessor != null) {
			javascriptTextHoverProcessor.release();
		}
		if (fInformationPresenter != null) {
			fInformationPresenter.uninstall();
		}
		textColors.dispose();
	}

	/**
	 * A reconciler found uninstalled is replaced, and its strategy flag is reset along with it.
	 * The strategy comes from the model's "editorValidationMethod" preference, and without a model
	 * the flag stays false, so a later call sets the strategy.
	 */
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		/* MODEL SPECIFIC !! */

		if (fReconciler != null && !fReconciler.isInstalled()) {
			fReconciler = null;
			strategiesAreSet = false;
		}
		if (fReconciler == null) {
			fReconciler = new StructuredTextReconciler(true);
			fReconciler.setEditor(editorPart);


		}

		if (fReconciler != null && !strategiesAreSet) {
			StructuredTextViewer textViewer = null;
			if (sourceViewer instanceof StructuredTextViewer) {
				textViewer = (StructuredTextViewer) sourceViewer;
			}


			IReconcilingStrategy strategy = null;
			if (textViewer != null && textViewer.getModel() != null) {
				String validationMethod = textViewer.getModel().getStructuredPreferenceStore().getPreferenceString("editorValidationMethod");
				// Returns before strategiesAreSet is set, so this preference is read again on
				// every call and no strategy is installed while it is "validation_none".
				if (validationMethod.equals("validation_none"))
				return fReconciler;
				else if (validationMethod.equals("validation_content_model"))
				{
				 	 strategy =
								   new StructuredTextReconcilingStrategyForXML(
									   textViewer);
				}
				else
				if (validationMethod.equals("validation_workbench_default"))
				{strategy =
				   new ValidationReconcilingStrategy(
					  textViewer);}

				// A preference value that matches none of the branches leaves strategy null here,
				// yet the flag is still set, so no later call reads the preference again.
				fReconciler.setStrategy(strategy);
			   strategiesAreSet = true;
			}
		}
		return fReconciler;

	}

	/**
	 * Built once, when the viewer has a model: the XML provider serves default and XML partitions,
	 * the JSP provider serves JSP default and directive partitions, and the JavaScript provider
	 * serves both script types; other types get no provider. The size constraints are 60 by 10
	 * characters, enforced as both minimum and maximum.
	 */
	public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer) {
		/* MODEL SPECIFIC !! */
		if (fInformationPresenter == null && sourceViewer instanceof StructuredTextViewer && ((StructuredTextViewer)sourceViewer).getModel() != null)
		{
			fInformationPresenter = new InformationPresenter(getInformationPresenterControlCreator(sourceViewer));
			XMLInformationProvider xmlProvider = new XMLInformationProvider();
			JSPInformationProvider jspProvider =new JSPInformationProvider();
			JavaScriptInformationProvider javascriptProvider =new JavaScriptInformationProvider();

			fInformationPresenter.setInformationProvider(xmlProvider,"com.ibm.sed.editor.ST_DEFAULT");
			fInformationPresenter.setInformationProvider(xmlProvider,"com.ibm.sed.DEFAULT_XML");
			fInformationPresenter.setInformationProvider(jspProvider,"com.ibm.sed.DEFAULT_JSP");
			fInformationPresenter.setInformationProvider(jspProvider,"com.ibm.sed.JSP_DIRECTIVE");
			fInformationPresenter.setInformationProvider(javascriptProvider,"com.ibm.sed.SCRIPT");
			fInformationPresenter.setInformationProvider(javascriptProvider,"com.ibm.sed.JSP_CONTENT_JAVASCRIPT");

			((AbstractInformationControlManager)fInformationPresenter).setSizeConstraints(60, 10, true, true);

		}
		// Returns null until a StructuredTextViewer with a model has been seen.
		return fInformationPresenter;
	}

	
}
