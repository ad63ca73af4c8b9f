package com.ibm.voicetools.grammar.action;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.grammar.GrammarPlugin;
import com.ibm.voicetools.grammar.editor.GrammarEditor;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Implements the action for Playing the current Word Pool Entry that the caret is in.
 * The word pool entry can be a single word or a combination of words or a pronunciation.
 * 
 */
public class PlayPronunciationAction extends Action {
	
	/**
	 * A reference to the grammar editor instance.
	 */
   private GrammarEditor editor=null;
	
	/**
	 * Initialize the action with the Grammar Editor instance.
	 *
	 * @param editor A reference to the grammar instance.
	 */
	public PlayPronunciationAction(GrammarEditor editor) {
		this(editor, GrammarPlugin.getResourceString("PlayPronunciationAction.label"));
	}
	
	/**
	 * Initialize the action as a leaf item with the Grammar Editor instance and
	 * the menu text.
	 * 
	 * @param editor A reference to the grammar instance.
	 * @param text The text for the leaf action.
	 */
	public PlayPronunciationAction(GrammarEditor editor, String text) {
		super(text);
		this.editor = editor;
	}
	
	/**
	 * Initialize the action as a leaf item with the Grammar Editor instance,
	 * the menu text and the image for the leaf.
	 * 
	 * @param editor A reference to the grammar instance.
	 * @param text The text for the leaf action.
	 * @param descriptor Descriptor pointing to the image of the leaf.
	 */
	public PlayPronunciationAction(GrammarEditor editor, String text, ImageDescriptor descriptor) {
		super(text, descriptor);
		this.editor = editor;
	}
	/**
	 * Returns true when pos lies in the grammar header: walking back over header text and
	 * whitespace must reach the document start, a ';' or a comment. Text in the default partition
	 * is checked from the partition before it.
	 */
	public boolean checkHeader(IDocument doc, int pos){
		boolean foundHeader = false;
		try {
			String partitionType = doc.getContentType(pos);
			if(partitionType.equals("__jsgf_header")){
				// At offset 0 the result stays false.
				if(pos > 0){
					while((pos > 0) && doc.getContentType(pos).equals("__jsgf_header")){
						pos--;
					}
					while((pos > 0) && Character.isWhitespace(doc.getChar(pos))){
						pos--;
					}
					// Reaching offset 0 counts as a header without checking the character there.
					if(pos != 0){
						if(doc.getChar(pos) == ';'){
							foundHeader = true;
						} else if(doc.getContentType(pos).equals("__jsgf_comment")){
							foundHeader = true;
						}
					} else {
						foundHeader = true;
					}
					
				}
			} else if(partitionType.equals("__dftl_partition_content_type")){
				while((pos > 0) && doc.getContentType(pos).equals("__dftl_partition_content_type")){
					pos--;
				}
				if(doc.getContentType(pos).equals("__jsgf_header")){
					// Recurses from the last offset of the preceding header partition.
					foundHeader = checkHeader(doc, pos);
				}
			}
		} catch(BadLocationException e){
			Log.log(this,e);
		}
		return foundHeader;
	}

	/**
	 * Perform the play menu action to play the audio associated with the
	 * current Word's Word Pool Entry, i.e. pronunciation.
	 */
	public void run() {
		ITextViewer sourceViewer = editor.getTheSourceViewer(); //Grab a reference to the text viewer
		IDocument doc = sourceViewer.getDocument();
		//returns range of text last selected or caret pos, if no sel.
		Point selectedRange = sourceViewer.getSelectedRange();
		int sampleStartPos = selectedRange.x; //offset location of selected text
		int sampleLength = selectedRange.y;
		// With no selection, the word at the caret is selected as a double click would, which
		// changes the visible selection.
		if(sampleLength == 0){
			//select the word at the caret
			DefaultTextDoubleClickStrategy dblClick = new DefaultTextDoubleClickStrategy();
            dblClick.doubleClicked(sourceViewer);
            Point dblPoint = sourceViewer.getSelectedRange();
            sampleStartPos = dblPoint.x;
            sampleLength = dblPoint.y;
		}
		try {
			//Gets the text at the offset for the selected number of chars
			String sampleText = sourceViewer.getDocument().get(sampleStartPos,sampleLength);
			// Still empty when the caret is not on a word.
			if(sampleLength == 0){
				MessageDialog.openError(null, GrammarPlugin.getResourceString("PlayPronunciationAction.error.title"),GrammarPlugin.getResourceString("PlayPronunciationAction.empty_selection_error"));
				return;
			}	
			System.out.println("Partition Type:   " + doc.getContentType(sampleStartPos));
			// Rule names, tags, comments, annotations and headers of JSGF, BNF and ABNF are not
			// pronounceable text.
			if(doc.getContentType(sampleStartPos).equals("__non_term") ||
			   doc.getContentType(sampleStartPos).equals("__jsgf_tag") ||
			   doc.getContentType(sampleStartPos).equals("__jsgf_comment") ||
			   doc.getContentType(sampleStartPos).equals("__java_javadoc") ||
			   doc.getContentType(sampleStartPos).equals("__jsgf_pub") ||
			   doc.getContentType(sampleStartPos).equals("__bnf_pubrule") ||
			   doc.getContentType(sampleStartPos).equals("__bnf_comment") ||
			   doc.getContentType(sampleStartPos).equals("__bnf_nonterm") ||
			   doc.getContentType(sampleStartPos).equals("__bnf_annotation") ||
			   doc.getContentType(sampleStartPos).equals("__bnf_translation") ||
			   doc.getContentType(sampleStartPos).equals("__bnf_header") ||
			   doc.getContentType(sampleStartPos).equals("__abnf_header") ||
			   doc.getContentType(sampleStartPos).equals("__abnf_comment") ||
			   doc.getContentType(sampleStartPos).equals("__abnf_pub") ||
			   doc.getContentType(sampleStartPos).equals("__abnf_nonterm")){
				
				MessageDialog.openError(null, GrammarPlugin.getResourceString("PlayPronunciationAction.error.title"),GrammarPlugin.getResourceString("PlayPronunciationAction.invalid_selection_error"));
			} else {
				boolean foundHeader = false;
				// Header and default text need checkHeader, since both partitions can hold plain
				// words.
				if(doc.getContentType(sampleStartPos).equals("__jsgf_header") ||
				   doc.getContentType(sampleStartPos).equals("__dftl_partition_content_type")){
					foundHeader = checkHeader(doc, sampleStartPos);
				}
				
				if(!foundHeader){
					LexiconManager mgr = editor.getLexiconManager();
					IEditorInput editorInput = editor.getEditorInput();
					// A workspace file plays through its project's lexicon; other inputs use the
					// default.
					if (editorInput instanceof IFileEditorInput) {
						IProject project = ((IFileEditorInput)editorInput).getFile().getProject();
						mgr.playPronunciation(project, new Lexicon(sampleText));
					}
					else
						mgr.playPronunciation(new Lexicon(sampleText));
				}	else {
					MessageDialog.openError(null, GrammarPlugin.getResourceString("PlayPronunciationAction.error.title"),GrammarPlugin.getResourceString("PlayPronunciationAction.invalid_selection_error"));
				}
			}
		} catch (BadLocationException e){
			Log.log(this, e);
		} catch (EngineNotFoundException e) {
			// A missing speech engine is shown to the user with the exception's message and also
			// logged.
			MessageDialog.openError(null, GrammarPlugin.getResourceString("PlayPronunciationAction.error.title"),e.getMessage());
			Log.log(this, e);
		}

	}
}
