/*
 * Creates the SRGXML pronunciation action that generates pronunciations for a pool of words, bound
 * to the current text editor.
 */
package com.ibm.voicetools.editor.srgxml.actions;

import com.ibm.voicetools.editor.actions.PronunciationAction;
import com.ibm.voicetools.editor.actions.PronunciationActionDelegate;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;

public class GeneratePoolPronunciationActionDelegate extends PronunciationActionDelegate {

	/**
	 * Create the SRGXMLPronunciation
	 *
	 */
	protected PronunciationAction createPronunciationAction() {
		// Definition code 6 is what separates this delegate from the compose, play and verify
		// delegates, which pass 2, 5 and 3.
		return new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle() , SRGXMLResourceHandler.ACTION_NAME_VOICEXML_GENERATE_POOL_PRONUNCIATION + SRGXMLResourceHandler.DOT , getTextEditor(), 6);
	}

}
