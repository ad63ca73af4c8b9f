/*
 * Configures the ABNF source viewer: its content types, formatter, indent prefixes, auto-indent
 * and double-click strategies, and a presentation reconciler with a damager/repairer for each
 * partition type. colorPref is either null, in which case the color provider's defaults are used,
 * or a map from the six preference keys to RGB values. The default and nonterminal partitions are
 * repaired with the shared body scanner. Each other partition is painted in one color. After each
 * repair of a default-type region, the repairer notifies the registered presentation listeners
 * with that region, so other code can react when text is recolored.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFColorProvider;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Map;

import org.eclipse.jface.text.DefaultAutoIndentStrategy;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.IAutoIndentStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.rules.RuleBasedDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

public class GrammarSEFSourceViewerConfiguration extends SourceViewerConfiguration {
	
	private GrammarSEFEditor editor = null;

    private ArrayList fPresentationListeners = null; 
    /**
     * Either null or the RGB map produced by convertToRGB; every branch in
     * getPresentationReconciler depends on this.
     */
    private Map colorPref = null;
  
    public GrammarSEFSourceViewerConfiguration(GrammarSEFEditor editor, Map pref) {
        super();
        this.editor = editor;
        colorPref = pref;
    }
 
    /**
     * The list is created on the first registration. A listener that is already present, by
     * equals, is not added again, so it is notified only once per event.
     */
    public void addPresentationListener(PresentationListener listener) {
        if (fPresentationListeners == null) {
            fPresentationListeners = new ArrayList();
            }

        if (! fPresentationListeners.contains(listener))
            fPresentationListeners.add(listener);
        }

    public interface PresentationListener extends EventListener {
        public  void presentationChanged(PresentationEvent event);
        } 

    public class PresentationEvent {
	    private IRegion region;
	
	    public PresentationEvent(IRegion region) {
	        this.region = region;
	    }
	
	    public IRegion getRegion() {
	        return region;
	     }
    }

    /**
     * Each listener receives its own new PresentationEvent for the same region; with no listeners
     * registered, nothing happens.
     */
    public void firePresentationChanged(IRegion region) {
        if (fPresentationListeners != null) {
            for (int i = 0; i < fPresentationListeners.size(); i++)
                ((PresentationListener) fPresentationListeners.get(i)).
                		presentationChanged(
                				new PresentationEvent(region));	
        }
    }
    
    /**
     * Runs the normal rule-based repair, then fires presentationChanged, but only for default
     * content type regions; the other partition types never notify listeners.
     */
    class MyRuleBasedDamagerRepairer extends RuleBasedDamagerRepairer {

		MyRuleBasedDamagerRepairer(RuleBasedScanner scanner,
				TextAttribute textAttribute) {
			super(scanner, textAttribute);
		}

		/*
		 * @see IPresentationRepairer#createPresentation(TextPresentation, ITypedRegion)
		 */
		public void createPresentation(TextPresentation presentation, ITypedRegion region) {
			super.createPresentation(presentation, region);
			// The check runs after super.createPresentation, so listeners see the region only once
			// its presentation has been filled in.
			if(region.getType().equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				firePresentationChanged(region);
			}
		}
	}


	public IAutoIndentStrategy getAutoIndentStrategy(Object sourceViewer, String contentType) {
            return new DefaultAutoIndentStrategy();
	}

	/**
	 * @see org.eclipse.jface.text.source.ISourceViewerConfiguration#getConfiguredContentTypes(ISourceViewer)
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
        // These are the partition types the viewer reports as configured.
        return new String[] {
        	IDocument.DEFAULT_CONTENT_TYPE,
			"__abnf_tag", 
			"__java_javadoc",
			"__abnf_comment",
			"__abnf_header"
        };
	}

	/**
	 * @see org.eclipse.jface.text.source.ISourceViewerConfiguration#getContentFormatter(ISourceViewer)
	 */
    public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
        // Only one strategy is registered, for the default content type. With partition-aware
        // formatting turned off, the formatter applies that default-type strategy to the region
        // instead of choosing a strategy per partition.
        ContentFormatter formatter = new ContentFormatter();
        formatter.setFormattingStrategy(new ABNFRuleStrategy(this, sourceViewer), IDocument.DEFAULT_CONTENT_TYPE); 
        formatter.enablePartitionAwareFormatting(false);
        // Positions in this category are treated as partitioning data, so the formatter leaves
        // them out when it updates positions.
        formatter.setPartitionManagingPositionCategories(new String[]{"__content_types_category"});
        return formatter;
	}

	/**
	 * @see org.eclipse.jface.text.source.ISourceViewerConfiguration#getDoubleClickStrategy(ISourceViewer, String)
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
        return new DefaultTextDoubleClickStrategy();
	}

    
    public GrammarSEFEditor getEditor() {
        return editor;
    }

	public String[] getIndentPrefixes(Object sourceViewer, String contentType) {
		// Shift-left and shift-right accept either a tab or four spaces as one indent level.
		return new String[] {"\t","    "};
	}

	/**
	 * @see org.eclipse.jface.text.source.ISourceViewerConfiguration#getPresentationReconciler(ISourceViewer)
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
    	boolean prPresent = false;
    	if (colorPref != null) // whether color preferences are present
    		{
    			prPresent = true;
    		}
		ABNFPresentationReconciler 		reconciler = new ABNFPresentationReconciler();

        // This is null unless GrammarSEFEditorEnvironment.connect has run, which
        // GrammarSEFEditor.initializeEditor does before the viewer is configured.
        GrammarSEFColorProvider provider = GrammarSEFEditorEnvironment.getGrammarSEFColorProvider();
        // each partition gets its own damager/repairer, colored by the preferences or the defaults
        RuleBasedDamagerRepairer damageHandle = null;
        TextAttribute textAtt = null;
   
        // default and nonterminal partitions
        if (prPresent)
        	{
        		textAtt = new TextAttribute(provider.getColor((RGB) colorPref.get("baseText")));
        		damageHandle = null;
        		// The body scanner colors tokens inside default-type text; textAtt is what the
        		// repairer uses for text that no rule matches.
        		damageHandle = new MyRuleBasedDamagerRepairer(GrammarSEFEditorEnvironment.getGrammarSEFBodyScanner(), textAtt);
        	}
        else
        	{
        		textAtt = new TextAttribute(provider.getColor(GrammarSEFColorProvider.DEFAULT));
        		damageHandle = null;
        		damageHandle = new MyRuleBasedDamagerRepairer(GrammarSEFEditorEnvironment.getGrammarSEFBodyScanner(), textAtt);
        	}
        
        // The same handler serves as both damager and repairer.
        reconciler.setDamager(damageHandle, IDocument.DEFAULT_CONTENT_TYPE); 
        reconciler.setRepairer(damageHandle, IDocument.DEFAULT_CONTENT_TYPE);
        // The reconciler keeps one damager and one repairer per content type, so this
        // __abnf_nonterm entry is replaced by the nonterminal step further down.
        reconciler.setDamager(damageHandle, "__abnf_nonterm");
        reconciler.setRepairer(damageHandle, "__abnf_nonterm");
        
      // tag partition
		if (prPresent)
        	{
				textAtt = new TextAttribute(provider.getColor((RGB) colorPref.get("Tags")));
        		damageHandle = null;
        		// With a null scanner the repairer paints the whole tag partition in textAtt, and
        		// damage covers the whole partition.
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
        else
        	{
        		textAtt = new TextAttribute(provider.getColor(GrammarSEFColorProvider.TAG));
        		damageHandle = null;
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
		reconciler.setDamager(damageHandle, "__abnf_tag");
		reconciler.setRepairer(damageHandle, "__abnf_tag");
		
		// header partition
		if (prPresent)
        	{
				// The header partition gets the keyword color as one uniform color here; the
				// header scanner's per-word colors are not used by this reconciler.
				textAtt = new TextAttribute(provider.getColor((RGB) colorPref.get("keyWords")));
        		damageHandle = null;
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
        else
        	{
        		textAtt = new TextAttribute(provider.getColor(GrammarSEFColorProvider.KEYWORD));
        		damageHandle = null;
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
		reconciler.setDamager(damageHandle, "__abnf_header");
		reconciler.setRepairer(damageHandle, "__abnf_header");
		
		// public rule partition
		if (prPresent)
        	{
				textAtt = new TextAttribute(provider.getColor((RGB) colorPref.get("Pub")));
        		damageHandle = null;
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
        else
        	{
        		textAtt = new TextAttribute(provider.getColor(GrammarSEFColorProvider.PUBRULE));
        		damageHandle = null;
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
		reconciler.setDamager(damageHandle, "__abnf_pub");
		reconciler.setRepairer(damageHandle, "__abnf_pub");
		
		// nonterminal partition
		if (prPresent)
        	{
				// This handler replaces the body-scanner handler registered for __abnf_nonterm
				// above, so nonterminal partitions are painted in a single nonTerm color.
				textAtt = new TextAttribute(provider.getColor((RGB) colorPref.get("nonTerm")));
        		damageHandle = null;
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
        else
        	{
        		textAtt = new TextAttribute(provider.getColor(GrammarSEFColorProvider.NONTERMINAL));
        		damageHandle = null;
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
		reconciler.setDamager(damageHandle, "__abnf_nonterm");
		reconciler.setRepairer(damageHandle, "__abnf_nonterm");
		
		// doc comment partition
		if (prPresent)
        	{
				// Doc comments and ordinary comments both take the "comments" entry, so one
				// preference controls both.
				textAtt = new TextAttribute(provider.getColor((RGB) colorPref.get("comments")));
        		damageHandle = null;
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
        else
        	{
        		textAtt = new TextAttribute(provider.getColor(GrammarSEFColorProvider.COMMENT));
        		damageHandle = null;
        		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
        	}
		reconciler.setDamager(damageHandle, "__java_javadoc");
		reconciler.setRepairer(damageHandle, "__java_javadoc");
		
		// comment partition
		if (prPresent)
    	{
			textAtt = new TextAttribute(provider.getColor((RGB) colorPref.get("comments")));
    		damageHandle = null;
    		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
    	}
    else
    	{
    		textAtt = new TextAttribute(provider.getColor(GrammarSEFColorProvider.COMMENT));
    		damageHandle = null;
    		damageHandle = new RuleBasedDamagerRepairer(null, textAtt);
    	}
		reconciler.setDamager(damageHandle, "__abnf_comment");
		reconciler.setRepairer(damageHandle, "__abnf_comment");
		
		// If colorPref lacks any of the looked-up keys, the RGB cast passes null to
		// provider.getColor.
		return reconciler;
	}
}
