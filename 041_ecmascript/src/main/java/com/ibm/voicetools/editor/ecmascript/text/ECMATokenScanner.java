/*
 * Scanner whose default return token carries the text attribute given to its constructor; it
 * returns null for both its rule list and its token property keys, so it adds no rules of its own.
 */
package com.ibm.voicetools.editor.ecmascript.text;

import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.Token;

public class ECMATokenScanner extends AbstractECMAScanner {

public ECMATokenScanner(TextAttribute attribute) {
	setDefaultReturnToken(new Token(attribute));
}
/* (non-Javadoc)
 * @see com.ibm.voicetools.editor.ecmascript.text.AbstractECMAScanner#createRules()
 */
protected List createRules() {
	return null;
}

/* (non-Javadoc)
 * @see com.ibm.voicetools.editor.ecmascript.text.AbstractECMAScanner#getTokenProperties()
 */
protected String[] getTokenProperties() {
	return null;
}

}
