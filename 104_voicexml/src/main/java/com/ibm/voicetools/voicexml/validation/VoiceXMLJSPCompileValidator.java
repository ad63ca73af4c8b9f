package com.ibm.voicetools.voicexml.validation;

import com.ibm.voicetools.sed.validation.VoiceJSPCompileValidator;

public class VoiceXMLJSPCompileValidator extends VoiceJSPCompileValidator {

	public static final String copyright = "(c) Copyright Example Vendor 2000, 2002."; //$NON-NLS-1$

	public VoiceXMLJSPCompileValidator() {
		super();
	}

	/**
	 * Keep this as "jsv" with no dot, so it matches VoiceXMLJSPCompileHelper.
	 */
	protected String editorUniqueGetFileExtension() {
		// The file extension used for VoiceXML fragments
		return "jsv"; //$NON-NLS-1$
	}
}
