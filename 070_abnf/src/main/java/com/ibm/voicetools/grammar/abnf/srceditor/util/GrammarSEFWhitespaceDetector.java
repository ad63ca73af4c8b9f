/*
 * Lets the grammar editor's rules treat exactly the characters Java considers whitespace as
 * whitespace.
 */
package com.ibm.voicetools.grammar.abnf.srceditor.util;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Grammar Source Editor Framework Whitespace Detector.
 */
public class GrammarSEFWhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}
}
