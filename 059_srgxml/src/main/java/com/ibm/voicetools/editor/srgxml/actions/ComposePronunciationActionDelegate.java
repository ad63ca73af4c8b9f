/*
 * Creates the SRGXML pronunciation action used for composing a pronunciation, handing it the
 * current text editor.
 */
package com.ibm.voicetools.editor.srgxml.actions;

import com.ibm.voicetools.editor.actions.PronunciationAction;
import com.ibm.voicetools.editor.actions.PronunciationActionDelegate;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;

public class ComposePronunciationActionDelegate extends PronunciationActionDelegate {

	/**
	 * Create the SRGXMLPronunciation
	 *
	 */
	protected PronunciationAction createPronunciationAction() {
		// The prefix is the action name plus DOT, and the bundle is null if it cannot be loaded.
		return new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle() , SRGXMLResourceHandler.ACTION_NAME_VOICEXML_CREATE_PRONUNCIATION + SRGXMLResourceHandler.DOT , getTextEditor(), 2);
	}

}
