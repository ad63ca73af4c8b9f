/*
 * Configures the JFace source viewer of a grammar editor: it names seven partition content types
 * and builds a presentation reconciler that colors each one. The default partition is scanned by
 * the shared body scanner, and after each repair its region is passed to every registered
 * PresentationListener. Each other partition gets one flat color. Colors come from the preference
 * map given to the constructor, or from the color provider's defaults when that map is null.
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFColorProvider;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.RuleBasedDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Source viewer configuration of the JSGF editor (the twin of the ABNF editor's): colors each JSGF
 * partition, by the color preferences (a map of RGB values) or the provider's defaults when null, and
 * tells presentation listeners which regions of the rule bodies were redrawn.
 */
public class GrammarSEFSourceViewerConfiguration extends SourceViewerConfiguration {

	private GrammarSEFEditor editor;
	/**
	 * Maps each preference key to an RGB; when null, each partition uses its default color.
	 */
	private Map colorPref;
	/**
	 * Holds the registered listeners in the order they were added, with no duplicates.
	 */
	private ArrayList fPresentationListeners = new ArrayList();

	public GrammarSEFSourceViewerConfiguration(GrammarSEFEditor editor, Map pref) {
		this.editor = editor;
		colorPref = pref;
	}

	public interface PresentationListener extends EventListener {
		public void presentationChanged(PresentationEvent event);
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
	 * A listener that is already present is ignored, so it is told of each event only once.
	 */
	public void addPresentationListener(PresentationListener listener) {
		if (!fPresentationListeners.contains(listener))
			fPresentationListeners.add(listener);
	}

	/**
	 * Each listener gets its own event for the same region, called synchronously on the caller's
	 * thread.
	 */
	public void firePresentationChanged(IRegion region) {
		for (int i = 0; i < fPresentationListeners.size(); i++)
			((PresentationListener) fPresentationListeners.get(i)).presentationChanged(new PresentationEvent(region));
	}

	public GrammarSEFEditor getEditor() {
		return editor;
	}

	/**
	 * Every type named here has a damager and a repairer set in getPresentationReconciler.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, GrammarPartitionScanner.JSGF_TAG, GrammarPartitionScanner.JAVA_DOC,
				GrammarPartitionScanner.JSGF_COMMENT, GrammarPartitionScanner.JSGF_HEADER, GrammarPartitionScanner.PUB,
				GrammarPartitionScanner.NON_TERM };
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		RuleBasedDamagerRepairer body = new RuleBasedDamagerRepairer(GrammarSEFEditorEnvironment.getGrammarSEFBodyScanner(),
				attribute("baseText", GrammarSEFColorProvider.DEFAULT)) {
			// Builds the scanner-based coloring first, so listeners are told about the region only
			// after its presentation exists.
			public void createPresentation(TextPresentation presentation, ITypedRegion region) {
				super.createPresentation(presentation, region);
				firePresentationChanged(region);
			}
		};
		// The same object is both damager and repairer, so damage and repair use one scanner.
		reconciler.setDamager(body, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(body, IDocument.DEFAULT_CONTENT_TYPE);
		set(reconciler, GrammarPartitionScanner.JSGF_TAG, attribute("Tags", GrammarSEFColorProvider.TAG));
		set(reconciler, GrammarPartitionScanner.JSGF_HEADER, attribute("keyWords", GrammarSEFColorProvider.KEYWORD));
		set(reconciler, GrammarPartitionScanner.PUB, attribute("Pub", GrammarSEFColorProvider.PUBRULE));
		set(reconciler, GrammarPartitionScanner.NON_TERM, attribute("nonTerm", GrammarSEFColorProvider.NONTERMINAL));
		set(reconciler, GrammarPartitionScanner.JAVA_DOC, attribute("comments", GrammarSEFColorProvider.COMMENT));
		set(reconciler, GrammarPartitionScanner.JSGF_COMMENT, attribute("comments", GrammarSEFColorProvider.COMMENT));
		return reconciler;
	}

	/**
	 * With a map, the RGB stored under the key is used; without one, defaultColor is used. The
	 * provider turns that RGB into the color for the attribute.
	 */
	private TextAttribute attribute(String preference, RGB defaultColor) {
		GrammarSEFColorProvider provider = GrammarSEFEditorEnvironment.getGrammarSEFColorProvider();
		return new TextAttribute(provider.getColor(colorPref != null ? (RGB) colorPref.get(preference) : defaultColor));
	}

	private void set(PresentationReconciler reconciler, String contentType, TextAttribute attribute) {
		// With no scanner, the repairer gives the whole partition region this single attribute.
		RuleBasedDamagerRepairer dr = new RuleBasedDamagerRepairer((RuleBasedScanner) null, attribute);
		reconciler.setDamager(dr, contentType);
		reconciler.setRepairer(dr, contentType);
	}
}
