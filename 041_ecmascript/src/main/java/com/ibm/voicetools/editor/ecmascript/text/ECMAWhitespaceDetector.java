/*
 * Treats exactly the characters Character.isWhitespace accepts as whitespace, for the code
 * scanner's whitespace rule.
 */
package com.ibm.voicetools.editor.ecmascript.text;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class ECMAWhitespaceDetector implements IWhitespaceDetector {

	/**
	 * Javascript aware white space detector.
	 */
	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}
}
