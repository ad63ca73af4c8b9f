package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.grammar.GrammarPlugin;
import com.ibm.voicetools.grammar.abnf.view.SourceEditorUnknownWordsPage;
import com.ibm.voicetools.grammar.abnf.view.UnknownWordsContent;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class VerifyPronunciationAction extends Action{
	private ITextListener textListener = new TextListener();

	public boolean started = false;
	public boolean showMessage = true;
	public boolean showError = true;	
	private GrammarSEFEditor editor = null;
	private GrammarSEFDocumentProvider documentProvider = null;
	private String type = "com.ibm.voicetools.grammar.abnf.srceditor.unknownwordmarker";
	/**
	 * '$', '{', '<', '"' and '/' must stay delimiters, or getWord would read them as word chars
	 * before reaching their own branches.
	 */
	public static char[] delimiters = new char[]{
		'/','\n','\r','\t',' ',';','.',',','|','(',')','{','}',':','<','>','"','=','?','$','[',']','*','+' };
	
	private UnknownWordListener unknownWordListener = new UnknownWordListener();
	private PresentationListener presentationListener= new PresentationListener();
	
	/* The changedRegions collect up the regions that the incremental text change
	 *  may need to scan for new words.
	 * 
	 * The PresentationListener adds regions that changed when each region is reformatted.
	 * The text listener scans a copy of the list and removes each processed region
	 * from the list.
	 */	
	private ArrayList changedRegions = new ArrayList();
	private IDocParser parser = null;
	
	protected VerifyPronunciationAction(GrammarSEFEditor e){
		this(e,GrammarPlugin.getResourceString("VerifyPronunciationAction.label"));
	}

	/**
	 * Constructor for VerifyPronunciationAction.
	 */
	protected VerifyPronunciationAction(GrammarSEFEditor e, String text) {
		super(text);
		editor = e;
		documentProvider = (GrammarSEFDocumentProvider)e.getDocumentProvider();
	}

	/**
	 * Constructor for VerifyPronunciationAction.
	 */
	protected VerifyPronunciationAction(GrammarSEFEditor e, String text, ImageDescriptor image) {
		super(text, image);
		editor = e;
		documentProvider = (GrammarSEFDocumentProvider)e.getDocumentProvider();		
	}
	
	/** Add text listener, presentation listener and unknown word listener
	 */
	public void addListeners(){
		editor.addTextListener(textListener);
		
		// add presentation listener that keeps track of changed regions		
		SourceViewerConfiguration svc = editor.getTheSourceViewerConfiguration();
		if( svc instanceof GrammarSEFSourceViewerConfiguration ){
			((GrammarSEFSourceViewerConfiguration)svc).addPresentationListener(presentationListener);
		}
		
		// handle already found unknow words
		documentProvider.addUnknowWordListener (unknownWordListener, 
			documentProvider.getDocument( editor.getEditorInput()) );
	}	
	
	
	private void addWordToTaskList(HashMap words){
		addWordToTaskList(words, documentProvider.getDocument( editor.getEditorInput() ));
	}
	
	private void addWordToTaskList( HashMap unknownWordsMap, IDocument d){
		IMarker m = null;
		IEditorInput editorInput = editor.getEditorInput();
		// Markers only attach to workspace files; other inputs get no task list entry.
		if( ! (editorInput instanceof IFileEditorInput)){
			return;
		}
		
		IFileEditorInput fileInput = (IFileEditorInput)editorInput;		
		IResource res = fileInput.getFile();
			
		try{ 
			// remove existing warrnings from the task list
			VoiceToolkit.cleanTaskLists(res, type);
			
			// add warrnings back in
			if(unknownWordsMap.size() == 0){
				return;
			}
			
			// One summary marker per file holds the count; there is no marker per word.
			m = res.createMarker(type);
			HashMap map = new HashMap();			
			map.put(IMarker.SEVERITY, new Integer( IMarker.SEVERITY_WARNING));
			
			if(unknownWordsMap.size() == 1){
				map.put(IMarker.MESSAGE,new StringBuilder().append("").append(unknownWordsMap.size()).append(" word has a missing pronunciation").toString());
			} else{
				map.put(IMarker.MESSAGE,new StringBuilder().append("").append(unknownWordsMap.size()).append(" words have missing pronunciations").toString());
			}
			
			m.setAttributes(map);			
		}catch(CoreException coreException){
			Log.log( this, coreException);
		}	
	}
	
	private HashMap findUnknownWord(HashMap allWordsMap) 
		throws EngineNotFoundException 
	{
		LexiconManager lexManager = editor.getLexiconManager();
		ArrayList unknownWords = null;
		
		// get a list of words (String) ArrayList
		ArrayList arrayList = new ArrayList( allWordsMap.keySet() );	

		IEditorInput editorInput = editor.getEditorInput();
		if( editorInput instanceof IFileEditorInput){
			IFileEditorInput fileInput = (IFileEditorInput)editorInput;
			IResource res = fileInput.getFile();
			unknownWords = lexManager.checkVocabulary(res.getProject(), arrayList);
		} else{
			unknownWords = lexManager.checkVocabulary(arrayList);
		}
				
		// A null result is treated as no unknown words.
		if(unknownWords == null){
			unknownWords = new ArrayList();
		}
		
		// build a new HashMap mapping each unknown word to its offsets
		HashMap map = new HashMap();
		for(int i = 0; i < unknownWords.size(); i++){
			Object word = unknownWords.get(i);
			// Each unknown word keeps its Vector of offsets from the full scan.
			map.put(word, allWordsMap.get( word ) );			
		}

		return map;
	}


	private static boolean in(char c, char[] cl){
		String t = new String(cl);
		if((t.indexOf(c)) != -1){
			return true;
		}
		
		return false;
	}
	
	/** High light ABNF grammer unkown words, word by word
	 * @param unknownWords, HashMap of String word as key and Vector of Integer offsets
	 * @param color, the SWT system color for the background
	 */
	private void highLightWord(HashMap unknownWords, int color){
		Iterator it = unknownWords.entrySet().iterator();
		while( it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();			
			// Every recorded offset gets its own range, as long as the word.
			int length = ((String)entry.getKey()).length();
			Vector loc = (Vector)entry.getValue();
			for(int i = 0; i<loc.size(); i++){
				setStyleRange(((Integer)loc.get(i)).intValue(),length,color);
			}
		}
	}
	
	/** This parser returns a list of words as a HashMap.  Where the key is the 
	 * word as a String and the value is a Vector of Integer offset location.
	 * Duplicated words have a vector length greater that one.
	 * 
	 * @return the HashMap 
	 * @param doc 
	 * @throws BadLocationException doc does not have that offset.
	 */
	public HashMap getWord(IDocument doc) 
		throws BadLocationException 
	{
		return getWord(doc,0);
	}
	
	
	/** This parser returns a list of words as a HashMap.  Where the key is the 
	 * word as a String and the value is a Vector of Integer offset location.
	 * Duplicated words have a vector length greater that one.
	 * 
	 * @return the HashMap 
	 * @param doc 
	 * @param offset, the offset to add to all results
	 * @throws BadLocationException doc does not have that offset.
	 */
	public HashMap getWord(IDocument doc, int offset) 
		throws BadLocationException 
	{			
		String buf = null;

		HashMap wordLocations = new HashMap();		
		parser = new IDocParser(doc);
		parser.setDelimiters(delimiters);
		if( offset == 0 ){
			skipHeader();
		}
		while( !parser.done ){
			if( parser.isWordChar(parser.peek()) ){
				// The word starts at the peeked char, which is one past the cursor.
				int myOffset = (parser.getIndex() + 1);
				buf = parser.getWord();
				if( buf != null ){
					
					// Ends true only if every char is a digit; pure numbers are never looked up.
					boolean isAllDigits = false;
					for(int i=0;i<buf.length();i++){
						if( !Character.isDigit( buf.charAt(i))){
							isAllDigits = false;
							break;
						} else if( Character.isDigit( buf.charAt(i))   ){
							isAllDigits = true;
						}		
					}
										
					//see if is in wordsLoc map 
					if(!isAllDigits){ 
						Vector tmp = (Vector)wordLocations.get(buf);
						if(tmp == null){
							tmp = new Vector();
						}
						// record the offset 
						tmp.add( new Integer( myOffset+offset ));
						wordLocations.put(buf,tmp);
					}					
				}		
			}else if( parser.peek() == '$'){
				// A rule reference: the '$' and the name after it are consumed and not collected.
				parser.next();
				buf = parser.getWord();
			}else if( parser.peek() == '{'){
				// Text inside braces and angle brackets is skipped and not collected.
				buf = parser.skipTo("}");
			}else if( parser.peek() == '<'){
				buf = parser.skipTo(">");
			}else if( parser.peek("/*")){
				buf = parser.skipTo("*/");
			}else if( parser.peek("//")){
				buf = parser.skipTo('\n');
			}else if( parser.peek() == '"'){
				parser.next();
				// offset of the first char inside the quotes
				int myOffset = (parser.getIndex() + 1);
				// A quoted phrase is recorded whole, spaces included, at the offset of its first
				// char inside the quotes.
				buf = parser.skipTo('"');
				//see if is in wordsLoc map 
				if(buf != null){ 
					Vector tmp = (Vector)wordLocations.get(buf);
					if(tmp == null){
						tmp = new Vector();
					}
					// record the offset 
					tmp.add( new Integer( myOffset+offset ));
					wordLocations.put(buf,tmp);
				}
			}else{
				// Any other delimiter is consumed one char at a time.
				parser.next();
			}			
		}
		// These keywords are removed only after the scan, so they never reach the lexicon check.
		wordLocations.remove("public");
		wordLocations.remove("private");	
		return wordLocations;
	}
	
	/** 
	 * Skips the grammar header declarations, whitespace and comments
	 */
	private void skipHeader()
		throws BadLocationException
	{
		// Stops at the first text that is not a header declaration, a space, ';', a line break, a
		// form feed or a comment.
		while(!parser.done){
			if( parser.peek("#ABNF") ){
				parser.skipTo(";");
			}else if( parser.peek("root") ){
				parser.skipTo(";");
			}else if( parser.peek("language") ){
				parser.skipTo(";");
			}else if( parser.peek("mode") ){
				parser.skipTo(";");
			}else if( parser.peek("tag-format") ){
				parser.skipTo(";");
			}else if( parser.peek("base") ){
				parser.skipTo(";");
			}else if( parser.peek("lexicon") ){
				parser.skipTo(";");
			}else if( parser.peek("meta") ){
				parser.skipTo(";");
			}else if( parser.peek("http-equiv") ){
				parser.skipTo(";");					
			}else if( parser.peek(" ") ){	
				parser.next();					
			}else if( parser.peek(";") ){
				parser.next();
			}else if( parser.peek() == '\r' ){
				parser.next();
			}else if( parser.peek() == '\t' ){
				parser.next();
			}else if( parser.peek() == '\f' ){
				parser.next();
			}else if( parser.peek() == '\n' ){
				parser.next();
			}else if( parser.peek("/*")){						
				parser.skipTo("*/");
			}else if( parser.peek("//")){
				parser.skipTo('\n');
			} else{
				break;
			}
		}
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		
		IDocument doc = documentProvider.getDocument(editor.getEditorInput()); 
		HashMap allWords = null;
		try{
			allWords = getWord(doc);
		} catch(BadLocationException e){
			Log.log(this,e);
			allWords = new HashMap();
		}	
	
		int err = 0;
		HashMap unknown = null;
		
		try {
			// On an engine failure the page shows an empty list, and err suppresses the count
			// confirmation.
			unknown = findUnknownWord(allWords);
		} catch (EngineNotFoundException ex) {
			err = 1;
			Log.log(this,ex);
			boolean confirm = true;
			
			if( VoiceToolkitPlugin.getDefault() != null){
				IPreferenceStore store = VoiceToolkitPlugin.getDefault().getPreferenceStore();
				if( store != null){
					// The preference can suppress the error dialog even while checking is started.
					confirm = store.getBoolean("CONFIRM_UNKNOWN");
				}
			}
		
			// show error message if started and
			// user input checking ENABLED and 
			// VoiceTools setting (default is true) 
			if((started == true) && (showError == true)&&(confirm == true)){			
				MessageDialog.openError(null,GrammarPlugin.getResourceString("VerifyPronunciationError.title"),ex.getMessage());
			}
			
			unknown = new HashMap();
		}		
		// The provider keeps the words and tells the listener, which highlights them and marks the file.
		documentProvider.setUnknownWord(unknown, doc);
		
		SourceEditorUnknownWordsPage page = (SourceEditorUnknownWordsPage)editor.getUnknownWordsPage();
		UnknownWordsContent content = new UnknownWordsContent(unknown);
		
		page.setInput(content);
		if((started == true) && (showMessage == true) && (err==0)){
			int j = content.toArray().length;
			page.confirmMessage(j);
		}		
	}
	
	
	private void setStyleRange(int offset, int length, int color) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = offset;
		styleRange.length =	length;
		styleRange.background = Display.getDefault().getSystemColor(color);
		try{
			editor.getStyledText().setStyleRange(styleRange);
		} catch(IllegalArgumentException e){
			Log.log(this,e);
		}
	}	
		
	//*******************************************************************************************************
	// Helper classes
	//*******************************************************************************************************
		
	class PresentationListener implements GrammarSEFSourceViewerConfiguration.PresentationListener{
		public void presentationChanged( GrammarSEFSourceViewerConfiguration.PresentationEvent event){			
			// Regions are collected on each repaint and are consumed by the text listener.
			changedRegions.add(event.getRegion());		
		}
	}
	
	class UnknownWordListener implements GrammarSEFDocumentProvider.UnknownWordListener {
		public void unknownWordChanged( GrammarSEFDocumentProvider.UnknownWordEvent unknownWordEvent ){
			HashMap words = unknownWordEvent.getWord();
			// Highlights the reported words and refreshes the task list summary.
			highLightWord(words, SWT.COLOR_YELLOW);
			addWordToTaskList(words);
		}
	}
	
	/** TextListener
	 * inner class to listen for changes to text
	 */
    class TextListener implements ITextListener {
		/**
		 * @see ITextListener#textChanged(TextEvent)
		 */
		public void textChanged(TextEvent event) {
			IDocument doc = null;
			try{
				// getDocumentEvent() can be null for changes that are not document edits; that
				// case counts as no document.
				doc = event.getDocumentEvent().getDocument();
			} catch(NullPointerException npe){}
			
			if(doc == null){
				return;
			}
			HashMap unknownWord = documentProvider.getUnknownWord( 
				documentProvider.getDocument( editor.getEditorInput()));
			
			// The loop works on a copy because processed regions are removed from changedRegions
			// while it runs.
			ArrayList copy = (ArrayList)changedRegions.clone();
			for( int i = 0; i < copy.size(); i++ ){			
				IRegion r = (IRegion)copy.get(i);
				int offset = r.getOffset();
				
				// get text from actual doc so words existing, prevents finding funny words delimited by
				// but not existing in the doc.
				String text = "";
				try{
					text = doc.get(offset, r.getLength() );
				} catch(BadLocationException ble){
					Log.log(this, ble);
					// Returning leaves the remaining regions in the list for the next change.
					return;
				}
				// Only the region text is scanned; passing offset makes the recorded positions
				// document offsets.
				Document halfDoc = new Document(text);
				try{
					HashMap halfKnownWord = getWord(halfDoc, offset );
					
					// remove none matching words from the half region.
					Object[] keys = halfKnownWord.keySet().toArray();					
					// Only words the provider already reports as unknown are kept; the region scan
					// itself does not consult the lexicon.
					for( int k = 0; k < keys.length; k++ ){
						if(unknownWord.containsKey( keys[k] ) == false ){
							halfKnownWord.remove( keys[k] );
						}
					}
					// highlight the words
					highLightWord( halfKnownWord, SWT.COLOR_YELLOW);
					// remove the processed region from changed regions.
					changedRegions.remove(r);
				}catch( BadLocationException ble) { 
				} 
			}	
		}
    }	
}
