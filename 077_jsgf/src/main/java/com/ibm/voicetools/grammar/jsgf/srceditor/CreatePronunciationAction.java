/*
 * Editor action that asks the lexicon manager to compose a pronunciation for the single word under
 * the selection or caret. run widens an empty selection to a word, then rejects empty text, text
 * containing whitespace, and words inside rule names, tags, comments, javadoc or public
 * declarations. For header or default partitions it calls checkHeader, which walks back through
 * the partitions to decide whether the offset belongs to the grammar's header. Only when all
 * checks pass is composePronunciation called, with the file's project when the editor input is a
 * workspace file.
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

import com.ibm.voicetools.grammar.GrammarPlugin;
import com.ibm.voicetools.grammar.editor.GrammarEditor;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;

import org.eclipse.core.resources.IFile;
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

public class CreatePronunciationAction extends Action
{
	private GrammarEditor editor;

	protected CreatePronunciationAction(GrammarEditor editor)
	{
		this(editor, GrammarPlugin.getResourceString("CreatePronunciationAction.label"));
	}

	protected CreatePronunciationAction(GrammarEditor editor, String text)
	{
		super(text);
		this.editor = editor;
	}

	protected CreatePronunciationAction(GrammarEditor editor, String text, ImageDescriptor img)
	{
		super(text, img);
		this.editor = editor;
	}

	/**
	 * See if we are in the header section.
	 */
	public boolean checkHeader(IDocument doc, int offset)
	{
		// For a header offset, scans back to the start of that run of header characters and then
		// over whitespace, and returns true when it lands on offset 0, on a ';' or on a comment
		// partition; any other character gives false. An offset of 0 inside a header partition
		// skips this scan and reaches the final false.
		try	{
			if (doc.getContentType(offset).equals(GrammarPartitionScanner.JSGF_HEADER))
			{
				// scan backwards until we finds a content type that's no longer '.._header'
				if (offset > 0)
				{
					while (offset>0)
					{
						if (doc.getContentType(offset).equals(GrammarPartitionScanner.JSGF_HEADER))
							offset--;
						else
							break;
					}

					// now skip whitespace
					while (offset > 0)
					{
						if (Character.isWhitespace(doc.getChar(offset)))
							offset--;
						else
							break;
					}
					
					// if we are at 0 then we are in header and DID NOT find a comment
					if (offset == 0)
					{
						return true;
					}
					// preceded by the end of a statement
					else if (doc.getChar(offset) == ';')
					{
						return true;
					}
					// preceded by a comment
					else if (doc.getContentType(offset).equals("__jsgf_comment"))
					{
						return true;
					}
					else 
						return false;
				}
			}
			else if (doc.getContentType(offset).equals(IDocument.DEFAULT_CONTENT_TYPE))
			{
				// we should be below the header which is what the following loop will verify
				while (offset>0)
				{
					if (doc.getContentType(offset).equals(IDocument.DEFAULT_CONTENT_TYPE))
						offset--;
					else
						break;
				}

				// For a default-partition offset, the loop above stops at the first earlier
				// character that is not default. Only when that character is header is the header
				// test repeated from there, so default text that directly follows a qualifying
				// header region counts as header too.
				if (!doc.getContentType(offset).equals(GrammarPartitionScanner.JSGF_HEADER))
					return false;

				if (checkHeader(doc,offset))
					return true;
				else
					return false;
			}
		}
		catch (BadLocationException e)
		{
			Log.log(this, e);
		}
		return false;
	}

	/**
	 * Main code of action.
	 */
	public void run()
	{
		ITextViewer viewer = this.editor.getTheSourceViewer();
		IDocument document = viewer.getDocument();
		Point p = viewer.getSelectedRange();
		int offset = p.x;
		int length = p.y;

		// An empty selection is widened by running the default double-click strategy, which
		// selects the word around the caret, and the new range is then read back.
		if (length == 0)
		{
			new DefaultTextDoubleClickStrategy().doubleClicked(viewer);
			p = viewer.getSelectedRange();
			offset = p.x;
			length = p.y;
		}

		try
		{
			// Surrounding whitespace is trimmed, so a selection of "  hello " yields "hello",
			// while "good day" is rejected by the loop below.
			String selectedText = viewer.getDocument().get(offset, length).trim();
			if (selectedText.length() == 0)
			{
				MessageDialog.openError(null, GrammarPlugin.getResourceString("CreatePronunciationError.title"), GrammarPlugin.getResourceString("CreatePronunciationAction.invalid_selection_error"));
				return;
			}

			// only handle 1 word
			for (int i=0; i<selectedText.length(); i++)
			{
				if (Character.isWhitespace(selectedText.charAt(i)))
				{
					MessageDialog.openError(null, GrammarPlugin.getResourceString("CreatePronunciationError.title"), GrammarPlugin.getResourceString("CreatePronunciationError.morethanOneWord"));
					return;
				}
			}
			
			// can't put pronunciation to rule names, tags or comments
			if (document.getContentType(offset).equals(GrammarPartitionScanner.NON_TERM) ||
				document.getContentType(offset).equals(GrammarPartitionScanner.JSGF_TAG) ||
				document.getContentType(offset).equals(GrammarPartitionScanner.JSGF_COMMENT) ||
				document.getContentType(offset).equals(GrammarPartitionScanner.JAVA_DOC) ||
				document.getContentType(offset).equals(GrammarPartitionScanner.PUB))
			{
				MessageDialog.openError(null, GrammarPlugin.getResourceString("CreatePronunciationError.title"), GrammarPlugin.getResourceString("CreatePronunciationAction.invalid_selection_error"));
				return;
			}
			else
			{
				boolean inHeader = false;
				
				// Only header and default partitions are tested against the header; any other
				// content type that passed the check above goes straight to the lexicon call.
				if (document.getContentType(offset).equals(GrammarPartitionScanner.JSGF_HEADER))
					inHeader = checkHeader(document, offset);
				else if (document.getContentType(offset).equals(IDocument.DEFAULT_CONTENT_TYPE))
					inHeader = checkHeader(document, offset);

				if (inHeader)
				{
					MessageDialog.openError(null, GrammarPlugin.getResourceString("CreatePronunciationError.title"), GrammarPlugin.getResourceString("CreatePronunciationAction.invalid_selection_error"));
					return;
				}
			}

			// passed all checks, let's do the work now
			LexiconManager lm = editor.getLexiconManager();

 			IEditorInput input = editor.getEditorInput();
			IFile file = null;

			if (input instanceof IFileEditorInput)
			{
				file = ((IFileEditorInput)input).getFile();
				// The project-aware overload is used only when the input is backed by a workspace
				// file; other inputs use the overload without a project.
				lm.composePronunciation(file.getProject(), new Lexicon(selectedText), 4096);
			}
			else
			{
				lm.composePronunciation(new Lexicon(selectedText), 4096);
			}
		}
		catch (BadLocationException e)
		{
		}
	}
}
