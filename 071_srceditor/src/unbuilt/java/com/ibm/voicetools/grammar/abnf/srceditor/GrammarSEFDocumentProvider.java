/*
 * Builds the documents for the ABNF grammar editor: it attaches a partitioner that drops false
 * header partitions, fills an empty new file with a grammar template, reads the encoding from the
 * "#ABNF" declaration, and keeps a per-document unknown-word map whose listeners are told of each
 * change. Two HashMaps keyed by IDocument hold the listener lists and the word maps;
 * createDocument resets both entries and disposeElementInfo removes them. The newDocument flag is
 * set only during doResetDocument and tells getEncoding to ignore the in-memory text. One
 * partition scanner is held in a static field and shared by every provider instance.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.editor.GrammarDocumentProvider;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.RuleBasedPartitioner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

import sun.io.CharToByteConverter;

public class GrammarSEFDocumentProvider extends GrammarDocumentProvider {
	
	
	
	/**
	 * Static, so every provider and partitioner uses one scanner; it is built lazily by
	 * getGrammarPartitionScanner.
	 */
	private static GrammarPartitionScanner scanner = null;
	/**
	 * True only while doResetDocument runs; getEncoding then skips the in-memory document and
	 * reads the file's first bytes instead.
	 */
	private boolean newDocument = false;

	public interface UnknownWordListener extends EventListener {
		public void unknownWordChanged(UnknownWordEvent event);
	}

	/**
	 * Carries the map given to setUnknownWord; the same map object is passed to every listener.
	 */
	public class UnknownWordEvent {
		private HashMap word;

		UnknownWordEvent(HashMap word) {
			this.word = word;
		}

		public HashMap getWord() {
			return word;
		}

	}

	/**
	 * Document to ArrayList of UnknownWordListener; an entry may hold null after its last listener
	 * is removed.
	 */
	private HashMap unknownWordListenerMap = new HashMap();

	/**
	 * Document to the latest unknown-word map set for it; starts as an empty HashMap in
	 * createDocument.
	 */
	private HashMap unknownWordDocumentMap = new HashMap();

	public GrammarSEFDocumentProvider() {}

	/**
	 * Partitioner that rechecks every "__abnf_header" region and removes those that follow
	 * non-header content.
	 */
	static class MyRuleBasedPartitioner extends RuleBasedPartitioner { 
		
		private final GrammarSEFDocumentProvider documentProvider;

		MyRuleBasedPartitioner(GrammarSEFDocumentProvider documentProvider,RuleBasedScanner scanner, String[] legalContentTypes) {
			super(scanner, legalContentTypes);
			this.documentProvider = documentProvider;
		}

		   /** 
		    * Override the method for the default partitioner.
		    *
		    * Header elements that are preceded by lines which are neither
		    * blank, header declarations nor comments are removed.
		    */      
		    public ITypedRegion[] computePartitioning(int offset, int length)
		   {             
		      // Arrays.asList returns a fixed-size list, so removals go to the ArrayList copy
		      // while the loop keeps walking the unchanged original.
		      List elementsList = Arrays.asList(super.computePartitioning(offset, length));

		      List elementsList2 = new ArrayList(elementsList);
		      
		      for (int i=0; i<elementsList.size(); i++)
		      {
		    	 ITypedRegion catchIt = (ITypedRegion) elementsList.get(i);
		         
		    	 if (catchIt.getType().equals("__abnf_header"))
		         {   
		            try
		           {
		          for (int lineNum = fDocument.getLineOfOffset(catchIt.getOffset()); lineNum >= 0; lineNum--)
		          {
		            
		            // check the lines in the header for bogus lines
		            int lineStart = fDocument.getLineOffset(lineNum);
		              int lineLen = fDocument.getLineLength(lineNum);
		            String lineText = fDocument.get(lineStart, lineLen).trim();
		            if (lineText.length() == 0 ||                   // skip the blank lines
		                lineText.startsWith("language") ||          // skip the known header parts
		                lineText.startsWith("root") ||
		                lineText.startsWith("meta") ||
		                lineText.startsWith("lexicon") ||
		                lineText.startsWith("tag-format") ||
		                lineText.startsWith("http-equiv") ||
		                lineText.startsWith("base") ||
		                lineText.startsWith("mode") ||
		                lineText.startsWith("#ABNF"))                    
		              continue;      // line was some sort of documented safe line   
		            
		            // otherwise, must be something other than white space and header stuff,
		            // go with the comment instead (if there is one) because the header cannot
		            // exist after anything else
		            ITypedRegion[] innerElements = super.computePartitioning(lineStart, lineLen);
		            // Smallest line number of any comment partition on this line; -1 means none
		            // was found.
		            int lastComment = -1;
		            for (int k = 0; k < innerElements.length; k++)
		            {
		              String parType = innerElements[k].getType();
		              if (parType.equals("__abnf_comment") ||
		                  parType.equals("__java_javadoc"))
		              {
		                int tokenLine = fDocument.getLineOfOffset(innerElements[k].getOffset());
		                if (lastComment == -1 || tokenLine < lastComment)
		                {
		                  // need the min of all the lines of comments
		                  lastComment = tokenLine;
		                }
		              }
		            }
		            
		            if (lastComment == -1)
		            {
		              // no comment on the line, so this is not a header
		              elementsList2.remove(catchIt); // take out the header element                                     
		              break;
		            }
		            else
		            {
		              // continue processing before the comment
		              lineNum = lastComment;                  
		            }
		          }
		           }catch(BadLocationException e)
		           {            	  
		              // The region is only removed inside the try, so on this exception the header
		              // stays in the result.
		              Log.log(this, e);
		           }
		         }
		      }
		      ITypedRegion[] elementsArray = new ITypedRegion[elementsList2.size()];
		      elementsList2.toArray(elementsArray);

		      return elementsArray;
		   } // end of method computePartitioning    
		}

	/**
	 * A listener already registered for the document is not added twice; a missing or null list is
	 * replaced by a new one.
	 */
	public void addUnknowWordListener(UnknownWordListener newListener,IDocument document) {
		ArrayList listeners = (ArrayList) unknownWordListenerMap.get(document);

		if (listeners == null)
			listeners = new ArrayList();

		if (!listeners.contains(newListener)) {
			listeners.add(newListener);
			unknownWordListenerMap.put(document, listeners);

		}

	}
	/**
	 * Attaches the header-filtering partitioner before any template text is set, so the template
	 * is partitioned too.
	 */
	protected IDocument createDocument(Object element) throws CoreException {

		IDocument document = super.createDocument(element);

		if (document != null) {
			IDocumentPartitioner partitioner = createGrammarPartitioner();
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		
		// if the document has no content, then substitute it with template
		if (document != null && document.getLength() == 0 && element instanceof FileEditorInput)
		{
			FileEditorInput fei = (FileEditorInput) element;
			String fullFilename = fei.getName();
			int lastDot = fullFilename.lastIndexOf(".");
			String filename = lastDot == -1 ? fullFilename : fullFilename.substring(0, lastDot);  // base name of the new grammar
			String currentEncoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
		    String currentLang = VoiceToolkitPlugin.getDefault().getCurrentLocale();
			
			// create a template for the new grammar file
			StringBuffer grammarSBuff = new StringBuffer();
			// With encoding "UTF-8" and locale "en-US" the template reads "#ABNF 1.0 UTF-8;",
			// "language en-US;", "root $main_rule;", a blank line, then "public $main_rule = ;".
			grammarSBuff.append("#ABNF 1.0 ").append(currentEncoding).append(";\n");
			grammarSBuff.append("language ").append(currentLang).append(";\n");
			grammarSBuff.append("root $main_rule;\n\n");
			grammarSBuff.append("public $").append("main_rule").append(" = ").append(";");
			// update the document w/ the template
			document.set(grammarSBuff.toString());
		}
		// Runs for every created document, so any earlier listener list or word map kept under the
		// same key is replaced by empty ones.
		unknownWordListenerMap.put(document, new ArrayList());// clean up the listener
		unknownWordDocumentMap.put(document, new HashMap());
		return document;
	}

	/**
	 * Drops both per-document entries before the superclass releases the element info that holds
	 * the document.
	 */
	protected void disposeElementInfo(Object element, ElementInfo info) {
		unknownWordListenerMap.remove(info.fDocument);
		unknownWordDocumentMap.remove(info.fDocument);
		super.disposeElementInfo(element, info);
	}

	/**
	 * The six content types accepted from the shared scanner; computePartitioning inspects the
	 * header type and the two comment types.
	 */
	private RuleBasedPartitioner createGrammarPartitioner() {
		return new MyRuleBasedPartitioner(
			this,
			getGrammarPartitionScanner(),
			new String[] { 
					"__java_javadoc",
					"__abnf_comment",
					"__abnf_tag",
					"__abnf_header",
					"__abnf_pub",
					"__abnf_nonterm"});
	}

	/**
	 * The finally clears the flag even when the reset throws, so later getEncoding calls read the
	 * document again.
	 */
	protected void doResetDocument(Object element, IProgressMonitor monitor)
			throws CoreException {
		try {
			newDocument = true;
			super.doResetDocument(element, monitor);
		} finally {
			newDocument = false;
		}
	}

	/**
	 * Every listener receives the same event in list order; a document with no list, or a null
	 * list, notifies nobody.
	 */
	private void fireUpdateUnknownWord(HashMap newWord,IDocument document) {
		ArrayList listeners = (ArrayList) unknownWordListenerMap.get(document);
		if (listeners != null) {
			UnknownWordEvent event = new UnknownWordEvent(newWord);

			for (int i = 0; i < listeners.size(); i++) {
				UnknownWordListener listener = (UnknownWordListener) listeners
						.get(i);
				listener.unknownWordChanged(event);

			}

		} else
			return;
	}


	/**
	 * Only when the superclass gives no encoding and the element is a file input: the text up to
	 * the first ';' in the first 100 characters must split into exactly three tokens starting
	 * "#ABNF", and the third is used if it names a known encoding. "#ABNF 1.0 UTF-8;" gives
	 * "UTF-8"; "#ABNF 1.0;" has two tokens and gives null.
	 */
	public String getEncoding(Object element) {
		String encoding = super.getEncoding(element);
		if (encoding == null && element instanceof FileEditorInput) {
			FileEditorInput fei = (FileEditorInput) element;
			String encodingLine = null;
			AbstractDocumentProvider.ElementInfo info = getElementInfo(element);
			// During a reset the in-memory text is skipped, so the fallback below reads the file
			// itself.
			if (info != null && !newDocument) {
				IDocument document = info.fDocument;
				if (document != null) {
					try {
						// A document shorter than 100 characters is read whole.
						String firstLine = document.get(0, Math.min(100, document.getLength()));
						int offset = firstLine.indexOf(';');
						if (offset != -1) {
							encodingLine = firstLine.substring(0, offset);
						}
					} catch (BadLocationException blex) {
					}
				}
			}
			// Reached when there is no document, no ';' in its first 100 characters, or a reset is
			// running.
			if (encodingLine == null) {
				IFile file = fei.getFile();
				try {
					InputStream in = file.getContents();
					byte[] firstBytes = new byte[100];
					int read = in.read(firstBytes, 0, 100);
					in.close();
					if (read > 0) {
						// Decodes the bytes with the platform default charset, which is enough to
						// find the ASCII declaration line.
						String firstLine = new String(firstBytes);
						int offset = firstLine.indexOf(';');
						if (offset != -1) {
							encodingLine = firstLine.substring(0, offset);
						}
					}
				} catch (CoreException e) {
				} catch (IOException e) {
				}
			}

			if (encodingLine != null) {
				StringTokenizer stok = new StringTokenizer(encodingLine);
				if (stok.hasMoreTokens()) {
					String firstToken = stok.nextToken();
					if (firstToken.equals("#ABNF")) {
						if (stok.hasMoreTokens()) {
							stok.nextToken();
							if (stok.hasMoreTokens()) {
								String possibleEncoding = stok.nextToken();
								if (!stok.hasMoreTokens()) {
									try {
										// Only used for its exception: an unknown name throws
										// UnsupportedEncodingException, leaving encoding null.
										CharToByteConverter.getConverter(possibleEncoding);
										encoding = possibleEncoding;
									} catch (UnsupportedEncodingException e) {
									}
								}
							}
						}
					}
				}

			}
		}

		return encoding;
	}
	/**
	 * Creates the shared static scanner on first call and returns the same object afterwards.
	 */
	private GrammarPartitionScanner getGrammarPartitionScanner() {
		if (scanner == null)
			scanner = new GrammarPartitionScanner();
		return scanner;

	}

	/**
	 * Returns null for a document never created by this provider or already disposed.
	 */
	public HashMap getUnknownWord(IDocument document) {
		return (HashMap) unknownWordDocumentMap.get(document);
	}

	/**
	 * Removing the last listener stores null for the document; a later addUnknowWordListener
	 * creates a new list.
	 */
	public void removeUnknowWordMapListener(UnknownWordListener listener,IDocument document) {
		ArrayList listeners = (ArrayList) unknownWordListenerMap.get(document);
		if (listeners != null) {
			listeners.remove(listener);
			if(listeners.size()==0)
				listeners = null;
			unknownWordListenerMap.put(document, listeners);
		}
	}

	/**
	 * Stores the map before notifying, so a listener calling getUnknownWord sees the new map.
	 */
	public void setUnknownWord(HashMap unknownWordMap,IDocument document) {
		unknownWordDocumentMap.put(document, unknownWordMap);
		fireUpdateUnknownWord(unknownWordMap,document);
	}

}
