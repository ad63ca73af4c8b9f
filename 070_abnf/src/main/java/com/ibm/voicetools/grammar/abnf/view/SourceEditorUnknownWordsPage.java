/*
 * Lists the unknown words of a grammar source editor and keeps their offsets in step with edits to
 * the text. The constructor registers the page as a text listener on the editor's source viewer,
 * and dispose removes it. textChanged drops entries an edit touched, shifts the offsets of later
 * ones and rebuilds fModel. selectionChanged selects the chosen word in the viewer. The list is
 * refreshed through setInput, at once when the entry count changes, or on the next focus gain when
 * only offsets moved.
 */
package com.ibm.voicetools.grammar.abnf.view;

import com.ibm.voicetools.grammar.abnf.srceditor.VerifyPronunciationAction;
import com.ibm.voicetools.grammar.editor.GrammarEditor;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.views.unknownwords.ToolsSourceEditorListViewer;
import com.ibm.voicetools.ide.views.unknownwords.UnknownWordsPage;

import java.util.Vector;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * SourceEditorUnknownWordsPage.
 */
public class SourceEditorUnknownWordsPage extends UnknownWordsPage implements ITextListener{
	protected UnknownWordsContent fModel = null;
	protected IDocumentProvider documentProvider;
	protected ITextEditor editor;
	/**
	 * Set by textChanged when an entry is dropped because the edit overlapped it or left it joined
	 * to adjacent text.
	 */
	private boolean changed = false;
	/**
	 * Set by textChanged when offsets were shifted; the focus listener uses it to refresh the list
	 * later.
	 */
	private boolean updated = false;
	private char[] delimiters = VerifyPronunciationAction.delimiters;
	public SourceEditorUnknownWordsPage(IDocumentProvider provider, ITextEditor editor){
		documentProvider = provider;
		this.editor = editor;
		((GrammarEditor)this.editor).getTheSourceViewer().addTextListener(this);
	}
	public void createControl(Composite parent) {
		fListViewer = new ToolsSourceEditorListViewer(new List(parent, listStyle));
		super.createControl(parent);
		MenuManager menuMgr = new MenuManager("#popup");
		menuMgr.setRemoveAllWhenShown(true);
		Menu menu = menuMgr.createContextMenu(fListViewer.getControl());
		fListViewer.getControl().setMenu(menu);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				menuMgr.add(editor.getAction("VerifyPronunciationAction"));
				menuMgr.add(editor.getAction("PlayPronunciationAction"));
				menuMgr.add(editor.getAction("CreatePronunciationAction"));
			}
		});
		if(fModel != null){
			fListViewer.setInput(fModel);
			update();
		}
		// When textChanged only shifted offsets it does not call setInput, so the list is
		// refreshed here on the next focus gain.
		this.getControl().addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent focusEvent) {
				if(updated){
					updated = false;
					SourceEditorUnknownWordsPage.this.setInput(fModel);
				}
			}
		});
	}
	public void dispose() {
		super.dispose();
		((GrammarEditor)this.editor).getTheSourceViewer().removeTextListener(this);
		if(fListViewer!=null) fListViewer.removeSelectionChangedListener(this);
	}
	/**
	 * True when c is whitespace or one of the shared delimiters; with an empty delimiters array
	 * every character gives false.
	 */
	private boolean keep(char c){
		boolean flag = false;
		for(int i=0; i<delimiters.length; i++){
			if(c == delimiters[i] || Character.isWhitespace(c)){
				flag = true;
				break;
			}
		}	
		return flag;
	}
	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		ISelection sel = event.getSelection();
		if (sel.isEmpty())
			return;
		Object selObject = ((IStructuredSelection) sel).getFirstElement();
		// select the unknown word in the source viewer
		if (selObject instanceof UnknownWordEntry) {	
			int wordOffset = ((UnknownWordEntry)selObject).getOffset();
			
			// The trimmed length keeps surrounding spaces out of the selection.
			int wordLength = ((UnknownWordEntry)selObject).getUnknownWord().trim().length();

			// Passing true moves the editor to the word, and the range is reset at once so no
			// highlight range stays set.
			editor.setHighlightRange(wordOffset, 0, true);
			editor.resetHighlightRange();

			((GrammarEditor)editor).getTheSourceViewer().setSelectedRange(wordOffset, wordLength);
		}else
			return;
	}

	public void setInput(Object input) {
		if (input instanceof UnknownWordsContent) {
			fModel = (UnknownWordsContent) input;

			// Before createControl runs, only fModel is stored; createControl then applies it to
			// the new viewer.
			if (getListViewer() != null && getControl() != null	&& !getControl().isDisposed()) {
				getListViewer().setInput(fModel);
				update();
			}
		}
	}
	public void textChanged(TextEvent event){		
		if(fModel == null) return;		
		Object[] cantAddVector = fModel.toArray();
		Vector unknownWordsVector = new Vector();
		if(cantAddVector.length <=0) return;
		if(!(cantAddVector[0] instanceof UnknownWordEntry)) return;		
		DocumentEvent docEvent = event.getDocumentEvent();
		if(docEvent == null) return;		
		IDocument doc = docEvent.getDocument();		
		int docEventOffset = event.getOffset();
		// Net change in document length, e.g. replacing 2 characters with 5 gives +3.
		int needtoadjust = event.getText().length()- event.getLength();		
		boolean inDFLT_ctype = true;		
		try {
			// If the lookup fails the edit counts as default content, so overlapping entries are
			// still dropped.
			inDFLT_ctype = (doc.getContentType(docEventOffset)).equals(IDocument.DEFAULT_CONTENT_TYPE);			
		} catch (BadLocationException e) {
			Log.log(this,e);
		}
		changed  = false;
		updated = false;
		for(int i=0; i<cantAddVector.length; i++){
			int entryOffset = ((UnknownWordEntry)cantAddVector[i]).getOffset();
			String word = ((UnknownWordEntry)cantAddVector[i]).getUnknownWord();			
			// The edit starts after the word's first character and no later than its last.
			if(inDFLT_ctype && (docEventOffset > entryOffset && docEventOffset <= (entryOffset+word.length()-1))){
				changed = true;
			}else if(inDFLT_ctype && (event.getLength() > 0 && docEventOffset <= entryOffset && (docEventOffset + event.getLength()) > entryOffset)){
				changed = true;
			}else if((entryOffset + word.length()) < docEventOffset){
				unknownWordsVector.add(cantAddVector[i]);				
			}else{
				int newOffset = entryOffset;
				// Example: a 4-letter word at 20 with "x" inserted at 20 moves to 21; the
				// character at 20 is then "x", so the check below drops the word.
				if(entryOffset >= docEventOffset){
					newOffset = entryOffset+needtoadjust;					
				}	
				if(newOffset <= 0)
					Log.log(SourceEditorUnknownWordsPage.class,"SOMETHING WRONG "+"unknownWord = "+word+" entryOffset = "+entryOffset);
				try {
					// The word is kept only if it is still bounded by whitespace or delimiters; a
					// lookup past either end of the document leaves the entry kept.
					if(!keep(doc.getChar(newOffset-1)) || !keep(doc.getChar(newOffset+word.length()))){
						changed = true;
						continue;
					}
				} catch (BadLocationException e) {					
				}				
				((UnknownWordEntry)cantAddVector[i]).setOffset(newOffset);
				updated = true;
				unknownWordsVector.add(cantAddVector[i]);
			}		
		}
 		if(updated || changed){
 			int x = fModel.toArray().length;
			fModel = new UnknownWordsContent(unknownWordsVector.toArray());
			// setInput runs only when entries were dropped; if only offsets moved, the refresh
			// waits for focus.
			if(x != fModel.toArray().length)
				this.setInput(fModel);
		}
	}
}
