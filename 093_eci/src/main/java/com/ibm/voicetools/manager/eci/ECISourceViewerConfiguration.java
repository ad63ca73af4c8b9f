/*
 * Colors an exception dictionary in the editor with one reconciler, whose line scanner both finds
 * damaged regions and repaints them for the default content type. The scanner walks each line left
 * to right, keeps track of the column it is in, and returns the tokens shared through
 * ECISEFEditorEnvironment. Those tokens are set only by connect, so connect must have run before
 * the first paint.
 */
package com.ibm.voicetools.manager.eci;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Shows the columns of each dictionary line, "word [part-of-speech] pronunciation", in their own
 * colors. The part-of-speech column exists only while the editor's locale is an Asian one.
 */
public class ECISourceViewerConfiguration extends SourceViewerConfiguration
{
	private ECIEditor editor;

	public ECISourceViewerConfiguration(ECIEditor editor)
	{
		this.editor = editor;
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		PresentationReconciler reconciler = new PresentationReconciler();
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new EntryScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}

	/**
	 * Splits the scanned lines into their columns; the range always starts at a line start.
	 */
	private class EntryScanner implements ITokenScanner
	{
		private IDocument document;
		private int offset, end, tokenOffset;
		private int column;	// 0 word, 1 part of speech, 2 pronunciation of the current line

		public void setRange(IDocument document, int offset, int length)
		{
			this.document = document;
			this.offset = offset;
			this.end = offset + length;
			// Each new range restarts at the word column, so this depends on ranges beginning at a
			// line start.
			column = 0;
		}

		public IToken nextToken()
		{
			tokenOffset = offset;
			if (offset >= end)
				return Token.EOF;
			try
			{
				char c = document.getChar(offset);
				// A line break resets the column, so the next line begins with its word.
				if (c == '\n' || c == '\r')
				{
					offset++;
					column = 0;
					return Token.WHITESPACE;
				}
				if (Character.isWhitespace(c))
				{
					// The run of blanks stops before a line break, so the next call handles the
					// break and resets the column.
					while (offset < end && Character.isWhitespace(c = document.getChar(offset)) && c != '\n' && c != '\r')
						offset++;
					return Token.WHITESPACE;
				}
				// For "abc n xyz q" in an Asian locale, abc is the word, n the part of speech and
				// "xyz q" the pronunciation. In other locales, column 1 falls through, so "n xyz
				// q" is the pronunciation.
				if (column == 0 || (column == 1 && editor.isLangAP()))
				{
					while (offset < end && !Character.isWhitespace(document.getChar(offset)))
						offset++;
					return (column++ == 0) ? ECISEFEditorEnvironment.wordToken : ECISEFEditorEnvironment.posToken;
				}
				// The pronunciation runs to the line end, so blanks inside it keep its color.
				while (offset < end && (c = document.getChar(offset)) != '\n' && c != '\r')
					offset++;
				return ECISEFEditorEnvironment.pronunciationToken;
			}
			catch (BadLocationException e)
			{
				// Jumping to the end makes every later call return EOF as well.
				offset = end;
				return Token.EOF;
			}
		}

		public int getTokenOffset()
		{
			return tokenOffset;
		}

		public int getTokenLength()
		{
			// Measured from tokenOffset, so an EOF token has length zero.
			return offset - tokenOffset;
		}
	}
}
