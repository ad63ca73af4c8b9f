/*
 * Creates the SRGXML pronunciation action that verifies pronunciations, bound to the current text
 * editor.
 */
package com.ibm.voicetools.editor.srgxml.actions;

import com.ibm.voicetools.editor.actions.PronunciationAction;
import com.ibm.voicetools.editor.actions.PronunciationActionDelegate;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;

public class VerifyPronunciationActionDelegate extends PronunciationActionDelegate {

	/**
	 * Create the SRGXMLPronunciation
	 *
	 */
	protected PronunciationAction createPronunciationAction() {
		// The prefix is the verify action name plus a dot and the definition code is 3; the bundle
		// may be null.
		return new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle() , SRGXMLResourceHandler.ACTION_NAME_VOICEXML_VERIFY_PRONUNCIATION + SRGXMLResourceHandler.DOT , getTextEditor(), 3);
	}

}
