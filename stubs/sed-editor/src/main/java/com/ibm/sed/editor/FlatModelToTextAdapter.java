/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.swt.custom.StyledText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentAdapter;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

/** Carries the text of a flat model into a styled text widget, and the widget's edits back. */
public class FlatModelToTextAdapter implements IDocumentAdapter, IDocumentListener {
	private IDocument document;
	private final List listeners = new ArrayList();

	public FlatModelToTextAdapter(StyledText textWidget) {
	}

	public void setDocument(IDocument newDocument) {
		if (document != null)
			document.removeDocumentListener(this);
		document = newDocument;
		if (document != null)
			document.addDocumentListener(this);
	}

	public void addTextChangeListener(TextChangeListener listener) {
		listeners.add(listener);
	}

	public void removeTextChangeListener(TextChangeListener listener) {
		listeners.remove(listener);
	}

	public int getCharCount() {
		return document == null ? 0 : document.getLength();
	}

	public String getLine(int lineIndex) {
		try {
			org.eclipse.jface.text.IRegion line = document.getLineInformation(lineIndex);
			return document.get(line.getOffset(), line.getLength());
		} catch (BadLocationException e) {
			return "";
		}
	}

	public int getLineAtOffset(int offset) {
		try {
			return document.getLineOfOffset(offset);
		} catch (BadLocationException e) {
			return 0;
		}
	}

	public int getLineCount() {
		return document == null ? 1 : document.getNumberOfLines();
	}

	public String getLineDelimiter() {
		return org.eclipse.jface.text.TextUtilities.getDefaultLineDelimiter(document);
	}

	public int getOffsetAtLine(int lineIndex) {
		try {
			return document.getLineOffset(lineIndex);
		} catch (BadLocationException e) {
			return 0;
		}
	}

	public String getTextRange(int start, int length) {
		try {
			return document.get(start, length);
		} catch (BadLocationException e) {
			return "";
		}
	}

	public void replaceTextRange(int start, int replaceLength, String text) {
		try {
			document.replace(start, replaceLength, text);
		} catch (BadLocationException e) {
			throw new com.ibm.sed.exceptions.SourceEditingRuntimeException(e);
		}
	}

	public void setText(String text) {
		document.set(text);
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
		TextChangingEvent changing = new TextChangingEvent(this);
		changing.start = event.getOffset();
		changing.replaceCharCount = event.getLength();
		changing.newCharCount = event.getText() == null ? 0 : event.getText().length();
		changing.newText = event.getText();
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((TextChangeListener) all[i]).textChanging(changing);
	}

	public void documentChanged(DocumentEvent event) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++)
			((TextChangeListener) all[i]).textChanged(new TextChangedEvent(this));
	}
}
