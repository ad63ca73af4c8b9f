package com.ibm.voicetools.editor.ecmascript.text;

import java.util.List;

/**
 * Colours a whole partition with the one colour preference it is given.
 */
public class SingleTokenECMAScanner extends AbstractECMAScanner {
	private String colorKey;

	public SingleTokenECMAScanner(String colorKey) {
		this.colorKey = colorKey;
		initialize();
	}

	protected List createRules() {
		setDefaultReturnToken(getToken(colorKey));
		return null;
	}

	protected String[] getTokenProperties() {
		return new String[] { colorKey };
	}
}
