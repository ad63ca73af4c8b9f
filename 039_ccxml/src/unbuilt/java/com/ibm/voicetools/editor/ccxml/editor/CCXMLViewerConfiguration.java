/*
 * Supplies the CCXML editor's source viewer with its helpers: partition types, content assist,
 * hovers, an information presenter, syntax highlighting, formatting, cleanup, undo and background
 * reconciling. Most helpers are built lazily, cached in fields, and only set up fully when the
 * viewer is a StructuredTextViewer that already has a model. Without a model, the content
 * assistant, hover and presenter getters return null, and the highlighter comes back with no
 * providers. Each helper is mapped to partition type strings, so the partition under the caret
 * selects the processor that serves it. unConfigure releases the cached helpers and disposes the
 * shared colors, so it belongs at the end of the viewer's life.
 */
package com.ibm.voicetools.editor.ccxml.editor;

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
import com.ibm.sed.structured.contentassist.javascript.JavaScriptContentAssistProcessor;
import com.ibm.sed.structured.contentassist.jsp.java.JSPJavaContentAssistProcessor;
import com.ibm.sed.structured.style.Highlighter;
import com.ibm.sed.structured.style.IHighlighter;
import com.ibm.sed.structured.style.LineStyleProviderForNoOp;
import com.ibm.sed.structured.style.css.LineStyleProviderForCSS;
import com.ibm.sed.structured.style.html.LineStyleProviderForHTML;
import com.ibm.sed.structured.style.html.javascript.LineStyleProviderForJavaScript;
import com.ibm.sed.structured.taginfo.html.HTMLTextHoverProcessor;
import com.ibm.sed.structured.taginfo.javascript.JavaScriptInformationProvider;
import com.ibm.sed.structured.taginfo.javascript.JavaScriptTextHoverProcessor;
import com.ibm.sed.structured.taginfo.jsp.JSPInformationProvider;
import com.ibm.sed.structured.taginfo.jsp.JSPTextHoverProcessor;
import com.ibm.sed.structured.taginfo.xml.XMLInformationProvider;
import com.ibm.sed.structured.taginfo.xml.XMLTextHoverProcessor;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.voicetools.editor.ccxml.contentassist.CCXMLContentAssistProcessor;
import com.ibm.voicetools.editor.ccxml.partitionCleanup.CCXMLCleanupProcessorImpl;
import com.ibm.voicetools.editor.ccxml.partitionFormat.CCXMLStructuredFormattingStrategyImpl;
import com.ibm.voicetools.editor.ccxml.structured.style.LineStyleProviderForCCXML;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.AbstractInformationControlManager;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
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
 * StructuredTextViewerConfiguration for the CCXML editor.
 */
public class CCXMLViewerConfiguration extends StructuredTextViewerConfiguration {
    
	/**
	 * Color cache created by the constructor; it supplies the context-information popup background
	 * and is disposed in unConfigure.
	 */
	ISharedTextColors textColors  = null;

	/**
	 * Filled on the first call to getConfiguredContentTypes and returned unchanged afterwards.
	 */
	protected String[] configuredContentTypes;


	IHighlighter fHighlighter;
	IContentAssistant fContentAssistant;
	IResource fResource = null;

	/**
	 * Kept across calls to getReconciler. strategiesAreSet records whether a validation strategy
	 * choice has been applied to it, and both are reset once the reconciler is found uninstalled.
	 */
	protected StructuredTextReconciler fReconciler;
	private boolean strategiesAreSet;
	
	/**
	 * Handed to each new reconciler and cleared in unConfigure.
	 */
	protected IEditorPart editorPart;
	
	/**
	 * The content assist processors are created together with the content assistant and released
	 * in unConfigure.
	 */
	CCXMLContentAssistProcessor xmlContentAssistProcessor= null;
	JSPJavaContentAssistProcessor jspJavaContentAssistProcessor = null;
	JavaScriptContentAssistProcessor javascriptContentAssistProcessor = null;
	/**
	 * Hover processors are created with the configuration itself, so getTextHover only has to pick
	 * one.
	 */
	XMLTextHoverProcessor xmlTextHoverProcessor = new XMLTextHoverProcessor();
	HTMLTextHoverProcessor htmlTextHoverProcessor = new HTMLTextHoverProcessor();
	JSPTextHoverProcessor jspTextHoverProcessor = new JSPTextHoverProcessor();
	JavaScriptTextHoverProcessor javascriptTextHoverProcessor = new JavaScriptTextHoverProcessor();

	InformationPresenter fInformationPresenter;
	
	public CCXMLViewerConfiguration(){
		super();
		textColors = new StructuredSharedTextColors();
	}

	/**
	 * Runs the no-argument constructor first, so the color cache exists before the editor is
	 * stored.
	 */
	public CCXMLViewerConfiguration(IEditorPart editorPart){
		this();
		this.editorPart = editorPart;
	}

	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
			return new StructuredTextAnnotationHover();
	}
	
	/**
	 * The two editor-specific types come first, followed by every XML partition type. Java
	 * evaluates arguments left to right, so the source position reads offset as 0 and the
	 * destination reads it as 2 after the increment. With five XML types, the array holds seven
	 * entries and the XML types fill indices 2 to 6.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer){
		if(configuredContentTypes == null) {
			String contentTypes[] = StructuredTextPartitionerForXML.getConfiguredContentTypes();
			configuredContentTypes = new String[contentTypes.length + 2];
			configuredContentTypes[0] = "com.ibm.sed.editor.ST_DEFAULT";
			configuredContentTypes[1] = "com.ibm.sed.UNKNOWN_PARTITION_TYPE";
			int offset = 0;	
			System.arraycopy(contentTypes, offset, configuredContentTypes, offset+=2, contentTypes.length);
		}	
		return configuredContentTypes;

	}
	
	/**
	 * Built once, and only when the viewer has a model; until then, each call returns null and the
	 * build is retried on the next request.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		if(fContentAssistant == null) {
			if(sourceViewer instanceof StructuredTextViewer && ((StructuredTextViewer)sourceViewer).getModel() != null) {
				ContentAssistant fContentAssistant2 = new ContentAssistant();

				xmlContentAssistProcessor = new CCXMLContentAssistProcessor();

				javascriptContentAssistProcessor = new JavaScriptContentAssistProcessor();

			
				// link supported partitions with processor
				// a single processor is used for all partitions
				fContentAssistant2.setContentAssistProcessor(xmlContentAssistProcessor,"com.ibm.sed.editor.ST_DEFAULT");
				// The default, XML, HTML, HTML comment and unknown partitions all share the single
				// CCXML processor; script partitions get none here.
				fContentAssistant2.setContentAssistProcessor(xmlContentAssistProcessor,"com.ibm.sed.DEFAULT_XML");
				fContentAssistant2.setContentAssistProcessor(xmlContentAssistProcessor,"com.ibm.sed.DEFAULT_HTML");
				fContentAssistant2.setContentAssistProcessor(xmlContentAssistProcessor,"com.ibm.sed.HTML_COMMENT");
				fContentAssistant2.setContentAssistProcessor(xmlContentAssistProcessor,"com.ibm.sed.UNKNOWN_PARTITION_TYPE");
				// Proposals appear on their own after a 500 ms pause, overlaying the text, while
				// context information is shown above the line.
				fContentAssistant2.enableAutoActivation(true);
				fContentAssistant2.setAutoActivationDelay(500);
				fContentAssistant2.setProposalPopupOrientation(ContentAssistant.PROPOSAL_OVERLAY);
				fContentAssistant2.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_ABOVE);
				// The color comes from the shared cache, so it must not be disposed here;
				// unConfigure disposes the whole cache.
				fContentAssistant2.setContextInformationPopupBackground(textColors.getColor(new RGB(150, 150, 0)));
				
				// Additional proposal info uses the full, not cut-down, HTML presentation.
				fContentAssistant2.setInformationControlCreator(getInformationControlCreator(sourceViewer));
				fContentAssistant = fContentAssistant2;
			}
		}
			
		// Runs on every call, even when the assistant was cached or could not be built.
		updateForResource();
		return fContentAssistant;
	}
	
	public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
		return new StructuredTextUndoManagerImpl();
	}

	/**
	 * Stores the resource the editor works on and calls updateForResource at once rather than
	 * waiting for the next content assist request.
	 */
	public void configureOn(IResource resource) {
		fResource = resource;
		updateForResource();

	}
	
	
	/**
	 * The public form always asks for the full HTML presentation.
	 */
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		boolean cutDown = false;
		return getInformationControlCreator(sourceViewer, cutDown);
	}

	
	/**
	 * cutDown is final so the anonymous creator can capture it. Each createInformationControl call
	 * builds a fresh control with no SWT style bits.
	 */
	private IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer, final boolean cutDown) {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				
				return new DefaultInformationControl(parent, SWT.NONE, new HTMLTextPresenter(cutDown));
			}
		};		
	}
	/**
	 * Unlike hover controls, presenter controls are resizable and scroll both ways, and always
	 * render the full HTML presentation.
	 */
	private IInformationControlCreator getInformationPresenterControlCreator(ISourceViewer sourceViewer) {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, SWT.RESIZE, SWT.V_SCROLL|SWT.H_SCROLL, new HTMLTextPresenter(false));			
			}
		};		
	}

	/**
	 * The default and XML partitions share the XML hover, and HTML partitions get the HTML hover.
	 * Any other partition, or a viewer without a model, gets no hover.
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType, int stateMask) {

		
		if (sourceViewer instanceof StructuredTextViewer && ((StructuredTextViewer)sourceViewer).getModel() != null) {
			if(contentType == "com.ibm.sed.editor.ST_DEFAULT" || contentType == "com.ibm.sed.DEFAULT_XML")
				return xmlTextHoverProcessor;
			if(contentType == "com.ibm.sed.DEFAULT_HTML")
				return htmlTextHoverProcessor;
		}
		return null;
		
		
	}
	/**
	 * Forwards with the default state mask, so both overloads give the same hover for a partition.
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
			return getTextHover(sourceViewer, contentType, ITextViewerExtension2.DEFAULT_HOVER_STATE_MASK);
	}


	/**
	 * A new formatter is built on each call. Only the XML default partition gets a strategy, the
	 * CCXML one bound to this viewer; other partitions are left without one.
	 */
	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer){
		
		
		StructuredContentFormatterImpl formatter = new StructuredContentFormatterImpl();
		formatter.enablePartitionAwareFormatting(true);
		formatter.setFormattingStrategy(new CCXMLStructuredFormattingStrategyImpl(sourceViewer), "com.ibm.sed.DEFAULT_XML");
		return formatter;
	}

	/**
	 * A fresh handler is built on each call, with the CCXML processor registered under the CCXML
	 * content type id rather than a partition type.
	 */
	public  StructuredContentCleanupHandler getContentCleanupHandler(ISourceViewer sourceViewer){
		StructuredContentCleanupHandler h = new StructuredContentCleanupHandlerImpl();
		h.setCleanupProcessor(new CCXMLCleanupProcessorImpl(), "com.ibm.sed.manage.CCXML");
		return h;

	}
	




	/**
	 * The previous highlighter is uninstalled before it is replaced, so repeated calls leave only
	 * one installed.
	 */
	public IHighlighter getHighlighter(ISourceViewer sourceViewer){
		if(fHighlighter != null) fHighlighter.uninstall();

		fHighlighter = new Highlighter();
		if(sourceViewer instanceof StructuredTextViewer && ((StructuredTextViewer)sourceViewer).getModel() != null) {
			// The model's content type id decides below whether HTML, script and style providers
			// are added.
			String type = ((StructuredTextViewer)sourceViewer).getModel().getContentTypeHandler().getId();
			
			// One no-op provider leaves the default and unknown partitions unstyled.
			LineStyleProviderForNoOp style1 = new LineStyleProviderForNoOp();
			
				fHighlighter.addProvider("com.ibm.sed.editor.ST_DEFAULT",style1);
				fHighlighter.addProvider("com.ibm.sed.UNKNOWN_PARTITION_TYPE",style1);

			// A single CCXML provider styles every XML partition: markup, CDATA, comments,
			// declarations and processing instructions.
			LineStyleProviderForCCXML ccxml = new LineStyleProviderForCCXML();
			fHighlighter.addProvider("com.ibm.sed.DEFAULT_XML", ccxml);
			fHighlighter.addProvider("com.ibm.sed.XML_CDATA", ccxml);
			fHighlighter.addProvider("com.ibm.sed.XML_COMMENT", ccxml);
			fHighlighter.addProvider("com.ibm.sed.XML_DECL", ccxml);
			fHighlighter.addProvider("com.ibm.sed.XML_PI", ccxml);

			// HTML, script and style providers are only needed for non-CCXML content
			if(!type.equals("com.ibm.sed.manage.CCXML")) {
				// Reached only for models whose content type is not CCXML, where embedded HTML,
				// script and style partitions may occur.
				LineStyleProviderForHTML ccxml2 = new LineStyleProviderForHTML();
	
	
				fHighlighter.addProvider("com.ibm.sed.DEFAULT_HTML", ccxml2);
				fHighlighter.addProvider("com.ibm.sed.HTML_COMMENT", ccxml2);
				fHighlighter.addProvider("com.ibm.sed.HTML_DECLARATION", ccxml2);
	
	
	
				LineStyleProviderForJavaScript jstyle = new LineStyleProviderForJavaScript();
				fHighlighter.addProvider("com.ibm.sed.SCRIPT",jstyle);
		

		
		
			
		
					LineStyleProviderForCSS cstyle = new LineStyleProviderForCSS();
					fHighlighter.addProvider("com.ibm.sed.STYLE",cstyle);
				
		
			}
		}

		// The model and document are handed over only after all providers are registered.
		if(sourceViewer instanceof StructuredTextViewer && ((StructuredTextViewer)sourceViewer).getModel() != null) {
			fHighlighter.setModel(((StructuredTextViewer)sourceViewer).getModel());
			fHighlighter.setDocument((IStructuredDocument)((StructuredTextViewer)sourceViewer).getDocument());
		}
		return fHighlighter;
	}


	/**
	 * Tears down what the configuration created: the highlighter, content assistant, reconciler
	 * and presenter are uninstalled and the processors released. The color cache is disposed last,
	 * after the content assistant that drew with one of its colors has been uninstalled.
	 */
	public void unConfigure(ISourceViewer sourceViewer) {

		editorPart = null;
		if(fHighlighter != null ){
			fHighlighter.uninstall();
		}
		if(fContentAssistant != null) {
			fContentAssistant.uninstall();
		}
		if(fReconciler != null) {
			fReconciler.uninstall();
		}
		if( xmlContentAssistProcessor != null ){
			xmlContentAssistProcessor.release();
		}
		if( jspJavaContentAssistProcessor != null ){
			jspJavaContentAssistProcessor.release();
		}
		if( javascriptContentAssistProcessor != null ){
		}
		if( xmlTextHoverProcessor != null ){
			xmlTextHoverProcessor.release();
		}
		if( htmlTextHoverProcessor != null ){
			htmlTextHoverProcessor.release();
		}
		if( jspTextHoverProcessor != null ){
			jspTextHoverProcessor.release();
		}
		if( jspTextHoverProcessor != null ){
			jspTextHoverProcessor.release();
		}
		if( javascriptTextHoverProcessor != null ){
			javascriptTextHoverProcessor.release();
		}
		if(fInformationPresenter != null) {
			fInformationPresenter.uninstall();
		}
		
		
		textColors.dispose();
	}
	/**
	 * Validation is switched on for every reconciler built here. A reconciler that is no longer
	 * installed is dropped, so a fresh one is built and given its strategy again.
	 */
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		boolean isValidationEnabled = true;
		if(fReconciler != null && !fReconciler.isInstalled()) {
			fReconciler = null;
			strategiesAreSet = false;
		}
		if (fReconciler == null) {
			
			
			fReconciler = new StructuredTextReconciler(isValidationEnabled);
			// The reconciler receives the editor stored at construction, which is null for the
			// no-argument constructor or after unConfigure.
			fReconciler.setEditor(editorPart);
		}
		
		
		// The strategy is chosen once per reconciler from the model's editorValidationMethod
		// preference.
		if (fReconciler != null && !strategiesAreSet) {

			StructuredTextViewer structuredTextViewer = null;
			if (sourceViewer instanceof StructuredTextViewer) {
				structuredTextViewer = (StructuredTextViewer) sourceViewer;
			}
			if(structuredTextViewer.getModel() != null) {
				IReconcilingStrategy defaultStrategy = null;
		
				String strategy = structuredTextViewer.getModel().getStructuredPreferenceStore().getPreferenceString("editorValidationMethod");
				//edit strategy based on validation preferences
				if(strategy.equals("validation_none")) {
					// The reconciler is returned without a strategy and strategiesAreSet stays
					// false, so the preference is read again on the next call.
					return fReconciler;
				}
				else if(strategy.equals("validation_content_model"))
					defaultStrategy = new StructuredTextReconcilingStrategyForXML(structuredTextViewer);
				else if(strategy.equals("validation_workbench_default"))
					defaultStrategy = new ValidationReconcilingStrategy(structuredTextViewer);
				
					// validation_content_model selects the XML content-model strategy, and
					// validation_workbench_default selects the general validation strategy.
					fReconciler.setStrategy(defaultStrategy);
				strategiesAreSet = true;
			}
		}
		return fReconciler;
	}
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getInformationPresenter(org.eclipse.jface.text.source.ISourceViewer)
     */
    public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer) {
    	// Built once, when the viewer has a model. The XML provider serves the default and XML
    	// partitions, and the JavaScript provider serves script partitions. The popup is held to
    	// 60 columns by 10 lines, enforced as both its minimum and maximum size.
    	if (fInformationPresenter == null) {
    		if ((sourceViewer instanceof StructuredTextViewer) && ((StructuredTextViewer)sourceViewer).getModel() != null) {
	    		fInformationPresenter = new InformationPresenter(getInformationPresenterControlCreator(sourceViewer));
	    		
	    		XMLInformationProvider p = new XMLInformationProvider();
	    		JSPInformationProvider jspP = new JSPInformationProvider();
	    		JavaScriptInformationProvider jsP = new JavaScriptInformationProvider();
	    		fInformationPresenter.setInformationProvider(p, "com.ibm.sed.editor.ST_DEFAULT");
	    		fInformationPresenter.setInformationProvider(p, "com.ibm.sed.DEFAULT_XML");
	    		fInformationPresenter.setInformationProvider(jsP, "com.ibm.sed.SCRIPT");
	    		
	    		((AbstractInformationControlManager)fInformationPresenter).setSizeConstraints(60, 10, true, true);
    		}
    	}
    	// Returns null while the viewer has no model, and the build is retried on the next call.
    	return fInformationPresenter;
    }

}
