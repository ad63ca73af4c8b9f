/*
 * Configures an ECMAScript source viewer: it builds one scanner per partition kind, registers each
 * with a presentation reconciler as both damager and repairer for its content type, and supplies
 * content assist for plain code. The scanners are created once during construction and shared by
 * every reconciler this configuration returns. Subclasses can replace them by overriding
 * initializeScanners or the getters.
 */
package com.ibm.voicetools.editor.ecmascript.text;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class ECMASourceViewerConfiguration extends SourceViewerConfiguration {

	protected AbstractECMAScanner fCodeScanner;
	protected AbstractECMAScanner fMultilineCommentScanner;
	protected AbstractECMAScanner fSinglelineCommentScanner;
	protected AbstractECMAScanner fStringScanner;
	protected AbstractECMAScanner fJavaDocScanner;
	
	public ECMASourceViewerConfiguration() {
		initializeScanners(ECMAScannerProperties.getDefault());
	}
	/**
	 * A null properties object falls back to the shared default set, so the code scanner always
	 * has keyword lists.
	 */
	public ECMASourceViewerConfiguration(ECMAScannerProperties properties) {
		if (null == properties) {
			properties = ECMAScannerProperties.getDefault();
		}
		initializeScanners(properties);
	}
	/**
	 * Called from the constructors, so an override runs before the subclass's own field
	 * initializers have been applied.
	 */
	protected void initializeScanners(ECMAScannerProperties properties) {
		fCodeScanner = new ECMAScriptCodeScanner(properties);
		fMultilineCommentScanner = new ECMACommentScanner(IECMAColorConstants.ECMA_MULTI_LINE_COMMENT);		
		fSinglelineCommentScanner = new ECMACommentScanner(IECMAColorConstants.ECMA_SINGLE_LINE_COMMENT);
		// Also serves the character partitions, so both kinds of quoted literal get the string
		// color.
		fStringScanner = new SingleTokenECMAScanner(IECMAColorConstants.ECMA_STRING);
		fJavaDocScanner = new ECMAJavaDocScanner();
	}
	
	/* Detemine the different regions based on the IECMAPartitions
	 *
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		// Content types registered here must match those the partition scanner emits; a partition
		// type with no repairer registered gets no coloring from this reconciler.
		PresentationReconciler reconciler = new PresentationReconciler();
		
		DefaultDamagerRepairer dr= null;

		dr= new DefaultDamagerRepairer(getCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
	  
		dr= new DefaultDamagerRepairer(getECMAJavaDocScanner());
		reconciler.setDamager(dr, IECMAPartitions.ECMA_JAVA_DOC);
		reconciler.setRepairer(dr, IECMAPartitions.ECMA_JAVA_DOC);

		dr= new DefaultDamagerRepairer(getMultilineCommentScanner());
		reconciler.setDamager(dr, IECMAPartitions.ECMA_MULTI_LINE_COMMENT);
		reconciler.setRepairer(dr, IECMAPartitions.ECMA_MULTI_LINE_COMMENT);

		dr= new DefaultDamagerRepairer(getSinglelineCommentScanner());
		reconciler.setDamager(dr, IECMAPartitions.ECMA_SINGLE_LINE_COMMENT);
		reconciler.setRepairer(dr, IECMAPartitions.ECMA_SINGLE_LINE_COMMENT);

		dr= new DefaultDamagerRepairer(getStringScanner());
		reconciler.setDamager(dr, IECMAPartitions.ECMA_STRING);
		reconciler.setRepairer(dr, IECMAPartitions.ECMA_STRING);
		
		// A second damager-repairer over the same string scanner, so character literals are
		// colored exactly as strings.
		dr= new DefaultDamagerRepairer(getStringScanner());
		reconciler.setDamager(dr, IECMAPartitions.ECMA_CHARACTER);
		reconciler.setRepairer(dr, IECMAPartitions.ECMA_CHARACTER);
		
		return reconciler;
		
	}
  
  //Getters for the scanners
    public AbstractECMAScanner getCodeScanner() { return fCodeScanner; }
    public AbstractECMAScanner getECMAJavaDocScanner() { return fJavaDocScanner; }
    public AbstractECMAScanner getMultilineCommentScanner() { return fMultilineCommentScanner; }
    public AbstractECMAScanner getSinglelineCommentScanner() { return fSinglelineCommentScanner; }
    public AbstractECMAScanner getStringScanner() { return fStringScanner; }

	/**
	 * Only the default content type gets a processor, so completion is not offered inside comments
	 * or literals; auto activation lets the processor's trigger characters open proposals without
	 * a key command.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(new ECMAContentAssistProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		assistant.enableAutoActivation(true);
		return assistant;
	}
}
