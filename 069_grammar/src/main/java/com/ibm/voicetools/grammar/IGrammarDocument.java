package com.ibm.voicetools.grammar;

import org.eclipse.jface.text.IDocument;

/**
 * A grammar editor that hands out the document it edits (the builder compiles the open, unsaved text).
 */
public interface IGrammarDocument {

	public IDocument getDocument();
}
