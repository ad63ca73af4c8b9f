package com.ibm.voicetools.manager.pool;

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
 * Shows the columns of each pool line, "word pronunciation", in their own colors. A word that
 * starts with a quote runs to the closing quote, so a quoted phrase is one word.
 */
public class PBSSourceViewerConfiguration extends SourceViewerConfiguration
{
	private PoolEditor editor;

	public PBSSourceViewerConfiguration(PoolEditor editor)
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
		private boolean wordDone;	// the word of the current line was returned

		public void setRange(IDocument document, int offset, int length)
		{
			this.document = document;
			this.offset = offset;
			this.end = offset + length;
			wordDone = false;
		}

		public IToken nextToken()
		{
			tokenOffset = offset;
			if (offset >= end)
				return Token.EOF;
			try
			{
				char c = document.getChar(offset);
				if (c == '\n' || c == '\r')
				{
					offset++;
					wordDone = false;
					return Token.WHITESPACE;
				}
				if (Character.isWhitespace(c))
				{
					while (offset < end && Character.isWhitespace(c = document.getChar(offset)) && c != '\n' && c != '\r')
						offset++;
					return Token.WHITESPACE;
				}
				if (!wordDone)
				{
					wordDone = true;
					boolean quoted = false;
					while (offset < end && (c = document.getChar(offset)) != '\n' && c != '\r'
							&& (quoted || !Character.isWhitespace(c)))
					{
						if (c == '\'' && document.getChar(tokenOffset) == '\'')
							quoted = !quoted;
						offset++;
					}
					return PBSSEFEditorEnvironment.wordToken;
				}
				while (offset < end && (c = document.getChar(offset)) != '\n' && c != '\r')
					offset++;
				return PBSSEFEditorEnvironment.pronunciationToken;
			}
			catch (BadLocationException e)
			{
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
			return offset - tokenOffset;
		}
	}
}
