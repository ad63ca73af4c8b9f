package com.ibm.voicetools.editor.ecmascript.text;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * ECMAScript identifiers: a letter, '$' or '_', then letters, digits, '$' or '_'.
 */
public class ECMAWordDetector implements IWordDetector {

	public boolean isWordStart(char c) {
		return Character.isJavaIdentifierStart(c);
	}

	public boolean isWordPart(char c) {
		return Character.isJavaIdentifierPart(c);
	}
}
