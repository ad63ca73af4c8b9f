/*
 * Decides which characters an Eclipse word rule treats as part of a word: letters, digits and '-'
 * continue a word, and a word may also start with Java identifier characters, '#', '+' or '*'.
 */
package com.ibm.voicetools.grammar.abnf.srceditor.util;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Grammar Source Editor Framework Word Detector.
 * <p>
 */
public class GrammarSEFWordDetector implements IWordDetector {

	/*
	 * @see IWordDetector#isWordPart
	 */
	public boolean isWordPart(char c) {
		
		if(Character.isLetterOrDigit(c) || c == '-'){
			return true;
		}else{
			return false;
		}
	}

	/*
	 * @see IWordDetector#isWordStart
	 */
	public boolean isWordStart(char c) {
		// A character such as '_' is accepted as a start even though isWordPart rejects it, so it
		// cannot continue a word.
		if (Character.isLetterOrDigit(c) || Character.isJavaIdentifierPart(c) || c == '#' || c == '+' || c == '*') 
			return true;
		else
			return false;
	}
	
}
