/*
 * Supplies documents for the JSGF editor, giving each one a rule-based partitioner with the six
 * content types in PARTITIONS and, for an empty file, a minimal grammar skeleton. The partitioner
 * drops any header partition that has real grammar text above it; only comments, blank lines and
 * import, grammar or #JSGF lines may come before a header. For each document the provider also
 * keeps a list of unknown-word listeners and the latest unknown-word map. createDocument creates
 * both entries, setUnknownWord replaces the map and notifies the listeners, and disposeElementInfo
 * removes both entries.
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

import com.ibm.voicetools.grammar.editor.GrammarDocumentProvider;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.RuleBasedPartitioner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.ui.part.FileEditorInput;

public class GrammarSEFDocumentProvider extends GrammarDocumentProvider {
	
	/**
	 * One partition scanner shared by every instance, created lazily by
	 * getGrammarPartitionScanner.
	 */
	private static GrammarPartitionScanner scanner= null;
	private static final String[] PARTITIONS= {
		"__java_javadoc",
		"__jsgf_comment",
		"__jsgf_tag",
		"__jsgf_header",
		"__jsgf_pub",
		"__non_term"
	};
	
	static class MyRuleBasedPartitioner extends RuleBasedPartitioner {
		
		private final GrammarSEFDocumentProvider documentProvider;
		
		MyRuleBasedPartitioner(GrammarSEFDocumentProvider documentProvider,
				RuleBasedScanner scanner, String[] supportedContentTypes) {
			
			super(scanner, supportedContentTypes);
			this.documentProvider = documentProvider;
		}

		/**
		 * Starts from the plain rule-based partitioning and removes some "__jsgf_header" regions
		 * from a copy, so the list being iterated is not changed inside the loop.
		 */
		public ITypedRegion[] computePartitioning(int offset,
				int length) {
			List regions = 
				Arrays.asList
					(super.computePartitioning(offset, length));
			List finalRegions = new ArrayList(regions);
				
			for (int idx = 0; idx < regions.size(); idx++) {
				ITypedRegion region = (ITypedRegion) regions.get(idx);
				if (region.getType().equals(
						"__jsgf_header")) {
					try {
						int lineNumber = 
							fDocument
								.getLineOfOffset(region.getOffset());
						// Walk back from the header; a header is kept only if
						// every preceding non-header line belongs to a comment
						while (lineNumber >= 0) {
							int lineOffset = 
									fDocument.getLineOffset(
											lineNumber);
							int lineLength = 
									fDocument.getLineLength(
											lineNumber);
							String lineContent = 
								fDocument.get(
										lineOffset, 
										lineLength).trim();
							// Blank lines and lines starting with "import", "grammar" or "#JSGF"
							// are skipped. Any other line must contain a comment partition for the
							// header to be kept.
							if (lineContent.length() != 0
									&& !lineContent.
										startsWith("import")
									&& !lineContent.
										startsWith("grammar")
									&& !lineContent.
										startsWith("#JSGF")) {
								ITypedRegion[] innerRegions = 
										super
											.computePartitioning(
												lineOffset, 
												lineLength);
								int commentIndex = -1;
								for (int i = 0; i < 
								innerRegions.length; i++) {
									String type = 
										innerRegions[i]
								                   .getType();
									if (type.equals(
											"__jsgf_comment") || 
											type.equals(
												"__java_javadoc")) {
										int commentLine =
											fDocument.
												getLineOfOffset(
													innerRegions[i]
								                                 	.getOffset());
										if (commentIndex == -1 ||
												commentLine < commentIndex) {
											commentIndex = 
												commentLine;
										}
									}
								}
								if (commentIndex != -1) {
									lineNumber = commentIndex;
								} else {
									// Non-comment text lies above the header, so this region stops
									// being a header and is dropped from the result.
									finalRegions.remove(region);
									break;
								}
							}
							lineNumber--;
						}
					} catch (BadLocationException e) {
						Log.log(this, e);
					}
				}
			}
			ITypedRegion[] result = 
					new ITypedRegion[finalRegions.size()];
			finalRegions.toArray(result);
			return result;
		}
	}
	
	public interface UnknownWordListener extends EventListener {
		void unknownWordChanged(UnknownWordEvent event);
	}
	
	public class UnknownWordEvent {

		private HashMap word;

		UnknownWordEvent(HashMap word) {
			super();
			this.word = word;
		}
		
		public HashMap getWord() {
			return word;
		}
	}
	
	private HashMap unknownWordListenerMap = new HashMap();
	
	private HashMap unknownWordDocumentMap = new HashMap();
	
	public GrammarSEFDocumentProvider() {
		super();
	}
	
	/**
	 * Adds the listener to the document's list at most once. A new list is created when the
	 * document has none or when removeUnknowWordMapListener has set its entry to null.
	 */
	public void addUnknowWordListener(UnknownWordListener listener,IDocument document) {
		
		ArrayList listeners = 
			(ArrayList) 
			unknownWordListenerMap.get(document);
		if (listeners == null) {
			listeners = new ArrayList();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			unknownWordListenerMap.put(
					document, 
					listeners);
		}
	}
	
	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			IDocumentPartitioner partitioner=
				createGrammarPartitioner();
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		// Only a new, empty file gets the skeleton. For "digits.jsgf" with encoding E the text
		// becomes "#JSGF V1.0 E;\n\ngrammar digits;\n\npublic <digits> = ;".
		if (document != null && document.getLength() == 0) {
			
			if (element instanceof FileEditorInput) {
				FileEditorInput fei = (FileEditorInput) element;
				String name = fei.getName();
				if (name.lastIndexOf(".") != -1)
					name = name.substring(0, name.lastIndexOf("."));
				StringBuffer sb = new StringBuffer();
				final String encoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();	
				
				sb.append("#JSGF V1.0 ")
					.append(encoding)
					.append(";\n\n")
					.append("grammar ")
					.append(name)
					.append(";\n\n")
					.append("public <")
					.append(name)
					.append("> = ;");
				
				document.set(sb.toString());
				
			}
		}
		// Starts each document with no listeners and an empty unknown-word map. Any listeners
		// registered earlier for the same document are replaced.
		unknownWordListenerMap.put(
				document,
				new ArrayList());
		unknownWordDocumentMap.put(
				document, 
				new HashMap());
		return document;
	}

	protected void disposeElementInfo(Object element, ElementInfo info) {
		unknownWordListenerMap.remove(info.fDocument);
		unknownWordDocumentMap.remove(info.fDocument);
		super.disposeElementInfo(element, info);
	}
	
	
	private RuleBasedPartitioner createGrammarPartitioner() {
		return 
			new MyRuleBasedPartitioner(
					this,
					getGrammarPartitionScanner(),
					PARTITIONS);
	}

	/**
	 * Sends one shared event to each listener of the document, in the order the listeners were
	 * added. Nothing happens when the document has no list.
	 */
	private void fireUpdateUnknownWord(HashMap newWord, IDocument document) {
		ArrayList listeners = 
			(ArrayList) 
			unknownWordListenerMap.get(document);
		if (listeners != null) {
			UnknownWordEvent event = new UnknownWordEvent(newWord);
			for (int i = 0; i < listeners.size(); i++) {
				
				UnknownWordListener listener = 
					(UnknownWordListener) 
					listeners.get(i);
				listener.unknownWordChanged(event);
			}
		}
	}

	
	private GrammarPartitionScanner getGrammarPartitionScanner() {
		if (scanner == null) {
			scanner = new GrammarPartitionScanner();
		}
		return scanner;					
	}

	
	/**
	 * Returns the map last passed to setUnknownWord. After createDocument it is an empty map, and
	 * it is null for a document this provider has not created or has disposed.
	 */
	public HashMap getUnknownWord(IDocument document) {
		return 
		(HashMap) 
		unknownWordDocumentMap.get(document);
	}
	
	
	public void removeUnknowWordMapListener(UnknownWordListener listener,IDocument document) {
		
		ArrayList listeners = (ArrayList) unknownWordListenerMap.get(document);
		if (listeners != null) {
			listeners.remove(listener);
			// An empty list is replaced by a null entry, so the next addUnknowWordListener starts
			// a fresh list.
			if (listeners.size() == 0) {
				listeners = null;
			}
			unknownWordListenerMap.put(document,listeners);
		}
	}

	
	/**
	 * Stores the map before notifying, so a listener that calls getUnknownWord sees the new value.
	 */
	public void setUnknownWord(HashMap newWord, IDocument document) {
		
		unknownWordDocumentMap.put(
				document, 
				newWord);
		fireUpdateUnknownWord(
				newWord, 
				document);
		
	}
}
