/*
 * Supplies the SISR highlighting word lists. A lazily created shared instance overrides the list
 * builders to append SISR constants and keywords after the inherited ones.
 */
package com.ibm.voicetools.grammar.graphical.tageditor;

import com.ibm.voicetools.editor.ecmascript.text.ECMAScannerProperties;

public class SISRScannerProperties extends ECMAScannerProperties  {
	private static ECMAScannerProperties singleton = null;

	
	protected SISRScannerProperties() {
	}
	
	public static ECMAScannerProperties getDefault() {
		if (singleton == null) {
			singleton = new SISRScannerProperties();

		}

		return singleton;
	}

	protected void createConstants() {
		super.createConstants();
		constants.add("text");
		constants.add("score");
		constants.add("$");
		constants.add("$$");
		constants.add("$$$");
		constants.add("out");
		constants.add("rules");
		constants.add("meta");

	}
	protected void createKeyWords() {
		super.createKeyWords();
		// Here current and latest are stored as bare words, while content assist proposes them
		// with parentheses.
		keywords.add("current");
		keywords.add("latest");

	}
}
