/*
 * Editor action that sends one selected word to the lexicon manager to compose its pronunciation.
 * run takes the selection, or the word under the caret when nothing is selected. It rejects the
 * text with an error dialog when it is empty, holds inner whitespace, sits in a rule name, tag,
 * comment or public rule partition, contains ABNF syntax characters, or checkHeader reports header
 * text. Otherwise the word is passed on, with the file's project when the editor shows a workspace
 * file.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.GrammarPlugin;
import com.ibm.voicetools.grammar.editor.GrammarEditor;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;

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
 * Create pronunciation for a selected word action class.
 */
public class CreatePronunciationAction extends Action
{
	/**
	 * Supplies the viewer, document, input and lexicon manager that run works with.
	 */
	private GrammarEditor editor;	//  EditFile
	//  for invalid selection
	private static final char SYNTAX_EXPR[] = {'=',';','$','<','>','|','(',
						')','/','<','>','[',']',
						'{','}','!' }; 

  
  
  /**
   * CreatePronunciationAction constructor comment.
   */
	protected CreatePronunciationAction(GrammarEditor file ) {
		this(file, GrammarPlugin.getResourceString("CreatePronunciationAction.label"));
	}

	/**
	 * CreatePronunciationAction constructor comment.
 	 */
	protected CreatePronunciationAction(GrammarEditor file , String text) {
		super(text);
		editor = file;		
	}

	/**
	 * CreatePronunciationAction constructor comment.
 	 */
	protected CreatePronunciationAction(GrammarEditor file , String text, ImageDescriptor image) {
		super(text, image);
		editor = file;				
	}

	/**
	 * Returns true if the caret can be placed after string header
	 * @param document IDocument object.
	 * @param offset The caret position.
	 * @return boolean.
	 */
	public boolean checkHeader(IDocument document, int offset )
	{
		try {
			if (document.getContentType(offset).equals("__abnf_header"))
			{
				if (offset > 0 )
				{
					// Walks back to just before this header partition and then over whitespace;
					// reaching offset 0, a ';' or a comment gives true.
					while ((offset > 0) && document.getContentType(offset).equals("__abnf_header")){
						offset--;
					}
					while ((offset > 0) && Character.isWhitespace(document.getChar(offset)) ){
						offset--;
					}
					if (offset == 0)
						return true;
					if (document.getChar(offset) == ';')
						return true;
					if ( document.getContentType(offset).equals("__abnf_comment") )
						return true;
				} 
				// Also reached directly when offset is 0 on entry.
				return false;
			} else if (document.getContentType(offset).equals("__dftl_partition_content_type"))
			{
				// Default partition text is traced back to the partition before it, and the header
				// test is repeated if that one is a header.
				while((offset > 0) && document.getContentType(offset).equals("__dftl_partition_content_type")){
					offset--;
				}
				if (document.getContentType(offset).equals("__abnf_header"))
				{
					if (checkHeader(document,offset))
						return true;
					else return false;
				}
				return false;
			} else
			return false;
		} catch (BadLocationException ex){ // try/catch
			// A bad offset is logged and treated as not in a header.
			Log.log(this,ex);
			return false;
		}

	}  //  checkHeader 
	
	/**
	 * Create pronunciation action.
	 */
	public void run() {
		ITextViewer viewer = editor.getTheSourceViewer();		
		IDocument document = viewer.getDocument();

		Point tempRange = viewer.getSelectedRange();
		int	offSet	  = tempRange.x ;
		int	length = tempRange.y;			      //region length

		if (length == 0 ) {
			// no selection: select the word under the caret
			DefaultTextDoubleClickStrategy strategy = new DefaultTextDoubleClickStrategy();
			// With no selection, the double-click strategy selects the word at the caret, and the
			// new range is read back.
			strategy.doubleClicked(viewer);

			tempRange = viewer.getSelectedRange();
			offSet	  = tempRange.x ;
			length = tempRange.y;      //region length
		}
		String temp;
		try {
			temp = viewer.getDocument().get(offSet,length).trim();
			if (temp.length() == 0) {
				MessageDialog.openError(	null,
					GrammarPlugin.getResourceString("CreatePronunciationError.title"),
					GrammarPlugin.getResourceString("CreatePronunciationAction.invalid_selection_error"));
				return;
			}
			// Surrounding blanks were trimmed, so any whitespace left here means more than one
			// word.
			for (int i=0; i< temp.length(); i++){

				if (Character.isWhitespace(temp.charAt(i))){

					MessageDialog.openError(	null,
								GrammarPlugin.getResourceString("CreatePronunciationError.title"),
								GrammarPlugin.getResourceString("CreatePronunciationError.morethanOneWord"));
            return;
				}
			}
            
			// The partition at the selection start decides whether the text can be a word at all.
			if (  document.getContentType(offSet).equals("__abnf_nonterm")
				||document.getContentType(offSet).equals("__abnf_tag")
				||document.getContentType(offSet).equals("__abnf_comment")
				||document.getContentType(offSet).equals("__java_javadoc")			
				||document.getContentType(offSet).equals("__abnf_pubrule")			
				||document.getContentType(offSet).equals("__abnf_pub")) {

				MessageDialog.openError(	null,
					GrammarPlugin.getResourceString("CreatePronunciationError.title"),
					GrammarPlugin.getResourceString("CreatePronunciationAction.invalid_selection_error"));
				return;
			  } else
				{
 					boolean	flagHeader = false;
 					for (int i=0; i<SYNTAX_EXPR.length; i++)
						if (temp.indexOf(SYNTAX_EXPR[i]) != -1 ){
 							MessageDialog.openError(	null,
								GrammarPlugin.getResourceString("CreatePronunciationError.title"),
								GrammarPlugin.getResourceString("CreatePronunciationAction.invalid_selection_error"));
							return;
 						}
					// Only header and default partition text needs the header check; any other
					// text leaves flagHeader false.
					if (	document.getContentType(offSet).equals("__abnf_header")||
							document.getContentType(offSet).equals("__dftl_partition_content_type") )
							flagHeader = checkHeader(document, offSet);
					
					if (!flagHeader){
						LexiconManager lm = editor.getLexiconManager();
						IEditorInput input = editor.getEditorInput();
						if (input instanceof IFileEditorInput) {
							// With a workspace file the project is passed too; otherwise the
							// overload without a project is used.
							lm.composePronunciation(((IFileEditorInput)input).getFile().getProject(), new Lexicon(temp), 4096);
						} else {
							lm.composePronunciation(new Lexicon(temp), 4096);
						}
					} else{
 					
						MessageDialog.openError(	null,
							GrammarPlugin.getResourceString("CreatePronunciationError.title"),
							GrammarPlugin.getResourceString("CreatePronunciationAction.invalid_selection_error"));
				        	return;
					}
				
				}
				

			
		} catch (BadLocationException e) {
			// An offset outside the document ends the action without a message.
			return;
		}
	}
}
