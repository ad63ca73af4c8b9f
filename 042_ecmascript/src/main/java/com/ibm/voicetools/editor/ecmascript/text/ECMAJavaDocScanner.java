/*
 * Builds the token rules for a documentation comment. Link references, angle-bracket tags and '@'
 * words each get their own colour token, and any other text falls back to the default
 * documentation colour through the default return token.
 */
package com.ibm.voicetools.editor.ecmascript.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours a documentation comment: "@" keywords, HTML tags, {&#64;link ...} references and the
 * rest of the text, each with its colour preference.
 */
public class ECMAJavaDocScanner extends AbstractECMAScanner {

	public ECMAJavaDocScanner() {
		initialize();
	}

	protected List createRules() {
		setDefaultReturnToken(getToken(IECMAColorConstants.ECMADOC_DEFAULT));
		List rules = new ArrayList();
		// SingleLineRule needs the closing '}' on the same line, so an unclosed reference gets no
		// link colour and its "@link" is left to the '@' rule.
		rules.add(new SingleLineRule("{@link", "}", getToken(IECMAColorConstants.ECMADOC_LINK))); //$NON-NLS-1$ //$NON-NLS-2$
		rules.add(new SingleLineRule("<", ">", getToken(IECMAColorConstants.ECMADOC_TAG))); //$NON-NLS-1$ //$NON-NLS-2$
		rules.add(new WordRule(new IWordDetector() {
			// Only '@' starts a keyword, and only letters continue it, so "@param1" colours just
			// "@param" and a lone "@" is one keyword character.
			public boolean isWordStart(char c) {
				return c == '@';
			}

			public boolean isWordPart(char c) {
				return Character.isLetter(c);
			}
		}, getToken(IECMAColorConstants.ECMADOC_KEYWORD)));
		return rules;
	}

	/**
	 * Names the four colour keys that createRules passes to getToken.
	 */
	protected String[] getTokenProperties() {
		return new String[] { IECMAColorConstants.ECMADOC_KEYWORD, IECMAColorConstants.ECMADOC_TAG,
				IECMAColorConstants.ECMADOC_LINK, IECMAColorConstants.ECMADOC_DEFAULT };
	}
}
