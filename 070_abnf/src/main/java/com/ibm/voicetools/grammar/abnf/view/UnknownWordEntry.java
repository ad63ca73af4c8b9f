package com.ibm.voicetools.grammar.abnf.view;

import com.ibm.voicetools.ide.views.unknownwords.ToolsUnknownWordEntry;

/**
 * One occurrence of an unknown word of the grammar: the word and its offset in the document.
 */
public class UnknownWordEntry extends ToolsUnknownWordEntry {

	private String unknownWord;
	private int offset;

	public UnknownWordEntry(String word, int offset) {
		unknownWord = word;
		this.offset = offset;
	}

	public String getUnknownWord() {
		return unknownWord;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public boolean hasMultipleItems() {
		return false;
	}
}
