package com.ibm.voicetools.grammar.validator.sisr;


public class SIScript {
	/**
	 * Line number of the tag, or -1 when unknown.
	 */
	public int tagOffset = -1;
	public String tagText = null;

	public SIScript(String tag, int offset) {
		tagText = tag; // the text of the script
		tagOffset = offset;  //the line offset (for line number)
	}

	public int getTagOffset() {
		return tagOffset;
	}
	
	public String getTagText() {
		return tagText;
	}
	
	/**
	 * Prepends, so with repeated calls the last declarations come first.
	 */
	public void addDefaultDeclarations(String def) {
		tagText = def + " " + tagText;
	}

}
