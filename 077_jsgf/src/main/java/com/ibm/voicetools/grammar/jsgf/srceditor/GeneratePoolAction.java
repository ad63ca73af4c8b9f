/*
 * Editor action that builds a pronunciation pool from the words the grammar uses. run borrows
 * VerifyPronunciationAction.getWord to collect the words, sorts them and passes them to the
 * lexicon manager's generatePool for the file's project. A zero result triggers a fresh
 * pronunciation check and a success dialog. Any other result is logged and reported as an error,
 * and an empty word set gets its own information message.
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

import com.ibm.voicetools.grammar.action.GrammarGeneratePoolAction;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.LexiconManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class GeneratePoolAction extends GrammarGeneratePoolAction
{
	private GrammarSEFEditor editor = null;

	protected GeneratePoolAction(GrammarSEFEditor editor)
	{
		this(editor, JSGFSEFPlugin.getResourceString("GeneratePoolAction.label"));
	}

	protected GeneratePoolAction(GrammarSEFEditor editor, String text)
	{
		super(text);
		this.editor = editor;
	}

	protected GeneratePoolAction(GrammarSEFEditor editor, String text, ImageDescriptor img)
	{
		super(text, img);
		this.editor = editor;
	}

	/**
	 * Main code of action.
	 */
	public void run()
	{
 		IEditorInput input = editor.getEditorInput();
		// The cast assumes the editor input is a workspace file; other input types would throw
		// ClassCastException.
		IFile jsgfFile = ((IFileEditorInput)input).getFile();

		VerifyPronunciationAction vpAction = new VerifyPronunciationAction(this.editor);

		// nothing is done while the grammar has syntax errors
		if ( ! this.hasSyntaxErrors(jsgfFile))
		{
			IDocument doc = editor.getDocument();

			HashMap words;
			try	{
				 // Only the map's keys are used, as the distinct words. A BadLocationException
				 // leaves an empty map, which leads to the no-words message instead of a pool
				 // call.
				 words = vpAction.getWord(doc);
			}
			catch (BadLocationException e)
			{
				// just use an empty hashmap
				words = new HashMap();
			}

			ArrayList listWords = new ArrayList(words.keySet());

			if (listWords.size() > 0)
			{
				LexiconManager lm = editor.getLexiconManager();
				Collections.sort(listWords);
				int result = lm.generatePool( ((IFileEditorInput)editor.getEditorInput()).getFile().getProject(), null, listWords );
				
				if (result == 0)
				{
					// Pronunciations are verified again right after a zero result, before the
					// success dialog opens.
					editor.verifyPronunciation();
					MessageDialog.openInformation(null, JSGFSEFPlugin.getResourceString("GeneratePoolAction.result.title"), JSGFSEFPlugin.getResourceString("GeneratePoolAction.result.success"));
				}
				else
				{
					Log.log(this, "ERROR generatePool result=" + result + "");
					MessageDialog.openError(null, JSGFSEFPlugin.getResourceString("GeneratePoolAction.result.title"), JSGFSEFPlugin.getResourceString("GeneratePoolAction.result.unsuccess"));
				}
			}
			else
			{
				MessageDialog.openInformation(null, JSGFSEFPlugin.getResourceString("GeneratePoolAction.result.title"), JSGFSEFPlugin.getResourceString("GeneratePoolAction.result.nowords"));
			}
		}
	}
}
