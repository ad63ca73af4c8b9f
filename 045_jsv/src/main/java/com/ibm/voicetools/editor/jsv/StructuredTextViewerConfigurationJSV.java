package com.ibm.voicetools.editor.jsv;

import com.ibm.sse.editor.EditorPlugin;
import com.ibm.sse.editor.StructuredTextReconciler;
import com.ibm.sse.editor.StructuredTextViewer;
import com.ibm.sse.editor.StructuredTextViewerConfiguration;
import com.ibm.sse.editor.jsp.internal.autoedit.StructuredAutoEditStrategyJSP;
import com.ibm.sse.editor.jsp.internal.contentassist.JSPJavaContentAssistProcessor;
import com.ibm.sse.editor.jsp.internal.correction.CorrectionProcessorJSP;
import com.ibm.sse.editor.jsp.internal.reconcile.StructuredTextReconcilingStrategyForJSP;
import com.ibm.sse.editor.jsp.style.LineStyleProviderForJSP;
import com.ibm.sse.editor.jsp.style.java.LineStyleProviderForJava;
import com.ibm.sse.editor.jsp.taginfo.JSPBestMatchHoverProcessor;
import com.ibm.sse.editor.jsp.taginfo.JSPJavaBestMatchHoverProcessor;
import com.ibm.sse.editor.jsp.taginfo.JSPJavaJavadocHover;
import com.ibm.sse.editor.preferences.PreferenceKeyGenerator;
import com.ibm.sse.editor.style.IHighlighter;
import com.ibm.sse.editor.taginfo.AnnotationHoverProcessor;
import com.ibm.sse.editor.taginfo.ProblemAnnotationHoverProcessor;
import com.ibm.sse.editor.taginfo.TextHoverManager;
import com.ibm.sse.editor.util.EditorUtility;
import com.ibm.sse.editor.xml.doubleclick.XMLDoubleClickStrategy;
import com.ibm.sse.editor.xml.reconcile.StructuredTextReconcilingStrategyForContentModel;
import com.ibm.sse.editor.xml.reconcile.StructuredTextReconcilingStrategyForMarkup;
import com.ibm.sse.editor.xml.style.LineStyleProviderForXML;
import com.ibm.sse.editor.xml.taginfo.XMLBestMatchHoverProcessor;
import com.ibm.sse.editor.xml.taginfo.XMLInformationProvider;
import com.ibm.sse.editor.xml.taginfo.XMLTagInfoHoverProcessor;
import com.ibm.sse.javascript.common.ui.contentassist.JavaScriptContentAssistProcessor;
import com.ibm.sse.javascript.common.ui.style.LineStyleProviderForJavaScript;
import com.ibm.sse.model.IModelManager;
import com.ibm.sse.model.IModelManagerPlugin;
import com.ibm.sse.model.IStructuredModel;
import com.ibm.sse.model.ModelPlugin;
import com.ibm.sse.model.format.StructuredFormattingStrategy;
import com.ibm.sse.model.jsp.format.FormattingStrategyJSP;
import com.ibm.sse.model.jsp.format.MultiPassContentFormatterJSP;
import com.ibm.sse.model.jsp.text.rules.StructuredTextPartitionerForJSP;
import com.ibm.sse.model.xml.text.rules.StructuredTextPartitionerForXML;
import com.ibm.voicetools.editor.jsv.internal.contentassist.JSVContentAssistProcessor;
import com.ibm.voicetools.editor.jsv.internal.contentassist.NoRegionContentAssistProcessorForJSV;
import com.ibm.voicetools.editor.jsv.internal.contentassist.VXMLJSPContentAssistProcessor;
import com.ibm.voicetools.model.jsv.format.FormatProcessorJSV;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.internal.ui.text.comment.CommentFormattingStrategy;
import org.eclipse.jdt.internal.ui.text.comment.DefaultTextMeasurement;
import org.eclipse.jdt.internal.ui.text.java.JavaAutoIndentStrategy;
import org.eclipse.jdt.internal.ui.text.java.JavaDoubleClickSelector;
import org.eclipse.jdt.internal.ui.text.java.SmartSemicolonAutoEditStrategy;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IAutoIndentStrategy;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Viewer configuration for JSV documents. It maps XML, HTML, JSP, Java and JavaScript partition
 * types to their auto-edit, indent, assist, reconcile, format, hover and highlighting support.
 */
public class StructuredTextViewerConfigurationJSV extends StructuredTextViewerConfiguration {

	/**
	 * Created lazily by getInformationPresenter and uninstalled in unConfigure.
	 */
	protected InformationPresenter fInformationPresenter= null;

	/**
	 * True once reconciler strategies are installed on the current fReconciler; reset when that
	 * reconciler is found uninstalled.
	 */
	protected boolean reconcilerStrategiesAreSet;
	
	
	
	/**
	 * Adds the smart semicolon strategy for Java content and the JSP auto edit
	 * strategy for XML content and XML declarations.
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAutoEditStrategies(org.eclipse.jface.text.source.ISourceViewer,
	 *      java.lang.String)
	 */
	public Map getAutoEditStrategies(ISourceViewer sourceViewer) {
		// The supertype map may lack these three partition keys, so empty lists are put in before
		// anything is appended. Strategies added here come after any the supertype already
		// registered.
		Map map = super.getAutoEditStrategies(sourceViewer);
		if (map.get("com.ibm.sse.JSP_CONTENT_JAVA") == null)
			map.put("com.ibm.sse.JSP_CONTENT_JAVA", new ArrayList(1));
		if (map.get("com.ibm.sse.DEFAULT_XML") == null)
			map.put("com.ibm.sse.DEFAULT_XML", new ArrayList(1));
		if (map.get("com.ibm.sse.XML_DECL") == null)
			map.put("com.ibm.sse.XML_DECL", new ArrayList(1));
		List strategies = (List) map.get("com.ibm.sse.JSP_CONTENT_JAVA");
		strategies.add(new SmartSemicolonAutoEditStrategy("___java_partitioning"));

		// the same JSP strategy instance serves both the default XML and the XML declaration partitions
		StructuredAutoEditStrategyJSP structuredStrategy = new StructuredAutoEditStrategyJSP();		

		// The shared JSP strategy is appended to both XML partition lists.
		strategies = (List) map.get("com.ibm.sse.DEFAULT_XML");
		strategies.add(structuredStrategy);

		strategies = (List) map.get("com.ibm.sse.XML_DECL");
		strategies.add(structuredStrategy);


		return map;
	}	

	/**
	 * Used to add the strategy for handling indenting when enter is pressed
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAutoIndentStrategy(org.eclipse.jface.text.source.ISourceViewer,
	 *      java.lang.String)
	 */
	public IAutoIndentStrategy getAutoIndentStrategy(ISourceViewer sourceViewer, String partitioning) {
		// JavaScript content partitions also get the Java auto-indent strategy, which is always
		// built with the Java content partition id.
		if (partitioning.compareTo("com.ibm.sse.JSP_CONTENT_JAVA") == 0 || partitioning.compareTo("com.ibm.sse.JSP_CONTENT_JAVASCRIPT") == 0) {
			return new JavaAutoIndentStrategy("com.ibm.sse.JSP_CONTENT_JAVA");
		}
		return super.getAutoIndentStrategy(sourceViewer, partitioning);
	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Built once and cached in the inherited field. The two fixed types come first, then the
		// XML types, then the JSP types. For example, 5 XML and 7 JSP types give 14 entries:
		// ST_DEFAULT at 0, UNKNOWN_PARTITION_TYPE at 1, XML at 2 to 6, JSP at 7 to 13. Types
		// present in both lists are not merged.
		if (this.configuredContentTypes == null) {
			String[] xmlTypes = StructuredTextPartitionerForXML.getConfiguredContentTypes();
			String[] jspTypes = StructuredTextPartitionerForJSP.getConfiguredContentTypes();
			
			configuredContentTypes = new String[xmlTypes.length + jspTypes.length + 2];
			int i = 0;
			configuredContentTypes[i++] = "com.ibm.sse.editor.ST_DEFAULT";
			configuredContentTypes[i++] = "com.ibm.sse.UNKNOWN_PARTITION_TYPE";

			System.arraycopy(xmlTypes, 0, configuredContentTypes, i, xmlTypes.length);
			i += xmlTypes.length;
			System.arraycopy(jspTypes, 0, configuredContentTypes, i, jspTypes.length);
		}
		
		return configuredContentTypes;
	}

	/**
	 * Returns the reconciler, setting up its strategies once according to the
	 * validation method preference of the model's content type.
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getReconciler(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		// A reconciler that has been uninstalled is dropped together with the flag, so a fresh
		// reconciler gets its strategies set again instead of reusing stale ones.
		if (fReconciler != null && !fReconciler.isInstalled()) {
			fReconciler = null;
			reconcilerStrategiesAreSet = false;
		}
		if (fReconciler == null) {
			fReconciler = new StructuredTextReconciler();
		}
		// Strategies are attached only while the evaluateTemporaryProblems preference is true;
		// otherwise a reconciler without strategies is returned. The preference is read on every
		// call, so turning it on later sets the strategies on the next call.
		boolean tempProblem = EditorPlugin.getInstance().getPreferenceStore().getBoolean("evaluateTemporaryProblems");
		if (fReconciler != null && !reconcilerStrategiesAreSet && tempProblem) {
			StructuredTextViewer structuredSourceViewer = null;
			if (sourceViewer instanceof StructuredTextViewer) {
				structuredSourceViewer = (StructuredTextViewer) sourceViewer;
			}
			IStructuredModel model = getModelManager().getExistingModelForRead(structuredSourceViewer.getDocument());
			// The model is taken for read and must be released; the finally block also releases it
			// when the validation_none branch returns early.
			try {
				if (model != null) {
					IReconcilingStrategy reconcilingStrategy = null;
					String contentTypeId = model.getModelHandler().getAssociatedContentTypeId();
					String key = PreferenceKeyGenerator.generateKey("editorValidationMethod", contentTypeId);
					IPreferenceStore pluginPrefs = EditorPlugin.getInstance().getPreferenceStore();
					String validationMethod = pluginPrefs.getString(key);
					// Returning here leaves reconcilerStrategiesAreSet false, so the validation
					// method preference is read again on each later call.
					if (validationMethod.equals("validation_none")) {
						return fReconciler;
					} else if (validationMethod.equals("validation_content_model")) {
						// In content model mode this strategy is only installed as the default
						// strategy below; no per-partition strategies are set.
						reconcilingStrategy = new StructuredTextReconcilingStrategyForContentModel((ITextEditor) editorPart);
					} else {
						// must be Validation, Core, or default
						reconcilingStrategy = new StructuredTextReconcilingStrategyForMarkup((ITextEditor) editorPart);
						StructuredTextReconcilingStrategyForJSP jspStrategy = new StructuredTextReconcilingStrategyForJSP((ITextEditor) editorPart);
						StructuredTextReconcilingStrategyForContentModel contentStrategy = new StructuredTextReconcilingStrategyForContentModel((ITextEditor) editorPart);
						// The markup strategy serves ST_DEFAULT explicitly and, through
						// setDefaultStrategy, every partition type not mapped here.
						fReconciler.setReconcilingStrategy(reconcilingStrategy, "com.ibm.sse.editor.ST_DEFAULT");
						fReconciler.setReconcilingStrategy(contentStrategy, "com.ibm.sse.DEFAULT_XML");
						fReconciler.setReconcilingStrategy(contentStrategy, "com.ibm.sse.DEFAULT_HTML");
						fReconciler.setValidatorStrategy(createValidatorStrategy(contentTypeId));
						fReconciler.setReconcilingStrategy(jspStrategy, "com.ibm.sse.DEFAULT_JSP");
						fReconciler.setReconcilingStrategy(jspStrategy, "com.ibm.sse.JSP_CONTENT_JAVA");
						fReconciler.setReconcilingStrategy(jspStrategy, "com.ibm.sse.JSP_CONTENT_DELIMITER");
						fReconciler.setReconcilingStrategy(jspStrategy, "com.ibm.sse.JSP_DIRECTIVE");
					}
					// Setting the flag means later calls skip this block until the reconciler is
					// found uninstalled.
					fReconciler.setDefaultStrategy(reconcilingStrategy);
					reconcilerStrategiesAreSet = true;
				}
			} finally {
				if (model != null)
					model.releaseFromRead();
			}
		}

		return fReconciler;
	}

	private IModelManager getModelManager() {
		return ((IModelManagerPlugin) ModelPlugin.getDefault()).getModelManager();
	}
	
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		IContentAssistant contentAssistant = super.getContentAssistant(sourceViewer); 
		// Processors are registered only when the supertype returns a ContentAssistant; any other
		// assistant is returned unchanged.
		if ((contentAssistant != null) && (contentAssistant instanceof ContentAssistant)) {
			ContentAssistant ca = (ContentAssistant) contentAssistant;
			
			VXMLJSPContentAssistProcessor xmlContentAssistProcessor = new VXMLJSPContentAssistProcessor();
			
			JavaScriptContentAssistProcessor javascriptContentAssistProcessor = new JavaScriptContentAssistProcessor();
			
			JSVContentAssistProcessor jspContentAssistProcessor = new JSVContentAssistProcessor();
			// java, just redirect to regular jsp content assist processor
			JSPJavaContentAssistProcessor jspJavaContentAssistProcessor = new  JSPJavaContentAssistProcessor();
			NoRegionContentAssistProcessorForJSV noRegionContentAssistProcessor = new NoRegionContentAssistProcessorForJSV();
			
			
			addContentAssistProcessor(ca , xmlContentAssistProcessor, "com.ibm.sse.DEFAULT_XML");
			addContentAssistProcessor(ca , xmlContentAssistProcessor, "com.ibm.sse.XML_COMMENT");
			
			// the jsp files may of course have <script> regions.
			addContentAssistProcessor(ca , javascriptContentAssistProcessor, "com.ibm.sse.SCRIPT");
			addContentAssistProcessor(ca , javascriptContentAssistProcessor, "com.ibm.sse.SCRIPT");
			addContentAssistProcessor(ca , jspContentAssistProcessor, "com.ibm.sse.editor.ST_DEFAULT");
			addContentAssistProcessor(ca , jspContentAssistProcessor, "com.ibm.sse.DEFAULT_XML");
			addContentAssistProcessor(ca , xmlContentAssistProcessor, "com.ibm.sse.DEFAULT_HTML");
			addContentAssistProcessor(ca , xmlContentAssistProcessor, "com.ibm.sse.HTML_COMMENT");
			addContentAssistProcessor(ca , jspContentAssistProcessor, "com.ibm.sse.DEFAULT_JSP");
			addContentAssistProcessor(ca , jspContentAssistProcessor, "com.ibm.sse.SCRIPT");
			addContentAssistProcessor(ca , jspContentAssistProcessor, "com.ibm.sse.JSP_DIRECTIVE");
			addContentAssistProcessor(ca , jspContentAssistProcessor, "com.ibm.sse.JSP_CONTENT_DELIMITER");
			addContentAssistProcessor(ca , jspContentAssistProcessor, "com.ibm.sse.JSP_CONTENT_JAVASCRIPT");

			// Java content partitions use the JSP Java processor, and partitions of unknown type
			// use the no-region processor.
			addContentAssistProcessor(ca , jspJavaContentAssistProcessor, "com.ibm.sse.JSP_CONTENT_JAVA");
			addContentAssistProcessor(ca , noRegionContentAssistProcessor, "com.ibm.sse.UNKNOWN_PARTITION_TYPE");
			addContentAssistProcessor(ca , jspContentAssistProcessor, "com.ibm.sse.JSP_COMMENT");

		}
		return contentAssistant;
	}
	public IContentAssistant getCorrectionAssistant(ISourceViewer sourceViewer) {
		IContentAssistant correctionAssistant = super.getCorrectionAssistant(sourceViewer);
		// The JSP correction processor is registered only for Java content partitions, and only
		// when a text editor is available.
		if ((correctionAssistant != null) && (correctionAssistant instanceof ContentAssistant)) {
			ContentAssistant ca = (ContentAssistant) correctionAssistant;
			ITextEditor editor = getTextEditor();
			if (editor != null) {
				CorrectionProcessorJSP processor = new CorrectionProcessorJSP(editor);
				ca.setContentAssistProcessor(processor, "com.ibm.sse.JSP_CONTENT_JAVA");
			}
		}
		return this.fCorrectionAssistant;
	}
	/**
	 * Create and return the formatter for this editor.
	 * 
	 * @param sourceViewer
	 * @return IContentFormatter
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		// The formatter runs the JSV format processor as the master strategy and the strategies
		// below as slave strategies for their partition types.
		MultiPassContentFormatterJSP formatter = new MultiPassContentFormatterJSP(getConfiguredDocumentPartitioning(sourceViewer), "com.ibm.sse.DEFAULT_XML");
		formatter.setMasterStrategy(new StructuredFormattingStrategy(new FormatProcessorJSV()));

		// One measurement bound to the viewer's text widget is shared by the three Java comment
		// strategies.
		DefaultTextMeasurement fTextMeasurement = new DefaultTextMeasurement(sourceViewer.getTextWidget());
		// slave strategies for the default content and the Java comment regions
		   
		formatter.setSlaveStrategy(new FormattingStrategyJSP(), "__dftl_partition_content_type");
		formatter.setSlaveStrategy(new CommentFormattingStrategy(fTextMeasurement), "__java_javadoc");
		formatter.setSlaveStrategy(new CommentFormattingStrategy(fTextMeasurement), "__java_singleline_comment");
		formatter.setSlaveStrategy(new CommentFormattingStrategy(fTextMeasurement), "__java_multiline_comment");
		return formatter;
	}

	/**
	 * Returns the double-click strategy for a given partition
	 * 
	 * @param sourceViewer -
	 *            viewer to associate with the double-click strategy
	 * @param contentType -
	 *            document partition id
	 * @return the double-click strategy for a given partition
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		// The content type must not be null, since compareTo is called on it. DEFAULT_XML and
		// DEFAULT_JSP both use the XML double-click strategy, and Java and JavaScript content both
		// use the Java selector.
		if (contentType.compareTo("com.ibm.sse.DEFAULT_XML") == 0) {
			return new XMLDoubleClickStrategy();
		}
		else if (contentType.compareTo("com.ibm.sse.JSP_CONTENT_JAVA") == 0 ||
			 contentType.compareTo("com.ibm.sse.JSP_CONTENT_JAVASCRIPT") == 0) {
			return new JavaDoubleClickSelector();
		}
		else if (contentType.compareTo("com.ibm.sse.DEFAULT_JSP") == 0) {
			return new XMLDoubleClickStrategy();
		}
		return super.getDoubleClickStrategy(sourceViewer, contentType);
	}
	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getHighlighters(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IHighlighter getHighlighter(ISourceViewer sourceViewer) {
		// Providers are added only when the supertype supplies a highlighter. One provider
		// instance is shared across all partition types it is registered for.
		IHighlighter highlighter = super.getHighlighter(sourceViewer);
		if (highlighter != null) {

			LineStyleProviderForXML xmlLineStyleProvider = new LineStyleProviderForXML();
			highlighter.addProvider("com.ibm.sse.DEFAULT_XML", xmlLineStyleProvider);
			highlighter.addProvider("com.ibm.sse.XML_COMMENT", xmlLineStyleProvider);
			highlighter.addProvider("com.ibm.sse.XML_DECL", xmlLineStyleProvider);

			highlighter.addProvider("com.ibm.sse.DEFAULT_HTML", xmlLineStyleProvider);

			LineStyleProviderForJSP jspLineStyleProvider = new LineStyleProviderForJSP();
			highlighter.addProvider("com.ibm.sse.DEFAULT_JSP", jspLineStyleProvider);
			highlighter.addProvider("com.ibm.sse.JSP_COMMENT", jspLineStyleProvider);
			highlighter.addProvider("com.ibm.sse.JSP_DIRECTIVE", jspLineStyleProvider);
			highlighter.addProvider("com.ibm.sse.JSP_CONTENT_DELIMITER", jspLineStyleProvider);

			// then, get java style
			LineStyleProviderForJava javaStyleProvider = new LineStyleProviderForJava();
			// unlike other providers, we do *not* want to add the line style provider to all partitions
			// that are part of this "delimited Java" region
			highlighter.addProvider("com.ibm.sse.JSP_CONTENT_JAVA", javaStyleProvider);
			LineStyleProviderForJavaScript javascriptStyleProvider = new LineStyleProviderForJavaScript();
			highlighter.addProvider("com.ibm.sse.JSP_CONTENT_JAVASCRIPT", javascriptStyleProvider);
		}
		return highlighter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getInformationPresenter(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer) {
			
		// The presenter is created on the first call, reused afterwards, and uninstalled in
		// unConfigure.
		if (fInformationPresenter == null) {
			fInformationPresenter= new InformationPresenter(getInformationPresenterControlCreator(sourceViewer));
			
			XMLInformationProvider provider= new XMLInformationProvider();
			fInformationPresenter.setInformationProvider(provider, "com.ibm.sse.DEFAULT_XML");
			fInformationPresenter.setInformationProvider(provider, "com.ibm.sse.DEFAULT_HTML");

			// In JFace the width is in characters and the height in lines. Both flags apply the 60
			// by 10 size as a minimum and as a maximum.
			fInformationPresenter.setSizeConstraints(60, 10, true, true);
		}
		
		return fInformationPresenter;
	}

	/*
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getTextHover(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType, int stateMask) {

		// For each group of partition types, the first enabled hover descriptor whose modifier
		// mask equals stateMask and whose id matches a known hover decides the result. If no
		// descriptor matches, the supertype hover is used.
		if(contentType == "com.ibm.sse.DEFAULT_XML") {
			TextHoverManager.TextHoverDescriptor[] textHovers = ((EditorPlugin)EditorPlugin.getDefault()).getTextHoverManager().getTextHovers();
			for(int i = 0; i < textHovers.length; i++) {
				if(textHovers[i].isEnabled()) {
					if(EditorUtility.computeStateMask(textHovers[i].getModifierString()) == stateMask) {
						String id = textHovers[i].getId();
						if("combinationHover".equalsIgnoreCase(id)) {
							return new XMLBestMatchHoverProcessor();
						}
						if("problemHover".equalsIgnoreCase(id)) {
							return new ProblemAnnotationHoverProcessor();
						}
						if("annotationHover".equalsIgnoreCase(id)) {
							return new AnnotationHoverProcessor();
						}
						if("documentationHover".equalsIgnoreCase(id)) {
							return new XMLTagInfoHoverProcessor();
						}
					}
				}
			}
		}
		else if(contentType == "com.ibm.sse.DEFAULT_JSP" || contentType == "com.ibm.sse.JSP_DIRECTIVE") {
			TextHoverManager.TextHoverDescriptor[] textHovers = ((EditorPlugin)EditorPlugin.getDefault()).getTextHoverManager().getTextHovers();
			for(int i = 0; i < textHovers.length; i++) {
				if(textHovers[i].isEnabled()) {
					if(EditorUtility.computeStateMask(textHovers[i].getModifierString()) == stateMask) {
						String id = textHovers[i].getId();
						if("combinationHover".equalsIgnoreCase(id)) {
							return new JSPBestMatchHoverProcessor();
						}
						if("problemHover".equalsIgnoreCase(id)) {
							return new ProblemAnnotationHoverProcessor();
						}
						if("annotationHover".equalsIgnoreCase(id)) {
							return new AnnotationHoverProcessor();
						}
					}
				}
			}
		}
		else if(contentType == "com.ibm.sse.JSP_CONTENT_JAVA") {
			TextHoverManager.TextHoverDescriptor[] textHovers = ((EditorPlugin)EditorPlugin.getDefault()).getTextHoverManager().getTextHovers();
			for(int i = 0; i < textHovers.length; i++) {
				if(textHovers[i].isEnabled()) {
					if(EditorUtility.computeStateMask(textHovers[i].getModifierString()) == stateMask) {
						String id = textHovers[i].getId();
						if("combinationHover".equalsIgnoreCase(id)) {
							JSPJavaBestMatchHoverProcessor javaHoverProcessor = new JSPJavaBestMatchHoverProcessor();
							// The Java hovers get the editor part before they are returned.
							javaHoverProcessor.setEditor(getEditorPart());
							return javaHoverProcessor;
						}
						if("problemHover".equalsIgnoreCase(id)) {
							return new ProblemAnnotationHoverProcessor();
						}
						if("annotationHover".equalsIgnoreCase(id)) {
							return new AnnotationHoverProcessor();
						}
						if("documentationHover".equalsIgnoreCase(id)) {
							JSPJavaJavadocHover javaDocHover = new JSPJavaJavadocHover();
							javaDocHover.setEditor(getEditorPart());
							return javaDocHover;
						}
					}
				}
			}
		}



		return super.getTextHover(sourceViewer, contentType, stateMask);
	}

	public void unConfigure(ISourceViewer sourceViewer) {
		super.unConfigure(sourceViewer);
		// The presenter exists only if getInformationPresenter was called.
		if (fInformationPresenter != null) {
			fInformationPresenter.uninstall();
		}
	}

}
