/*
 * Creates the SRGXML pronunciation action that plays a pronunciation, bound to the current text
 * editor.
 */
package com.ibm.voicetools.editor.srgxml.actions;

import com.ibm.voicetools.editor.actions.PronunciationAction;
import com.ibm.voicetools.editor.actions.PronunciationActionDelegate;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;

public class PlayPronunciationActionDelegate extends PronunciationActionDelegate {

	/**
	 * Create the SRGXMLPronunciation
	 *
	 */
	protected PronunciationAction createPronunciationAction() {
		// This uses the same bundle and editor as the sibling delegates; only the play action name
		// and definition code 5 differ.
		return new SRGXMLPronunciationAction(SRGXMLResourceHandler.getResourceBundle() , SRGXMLResourceHandler.ACTION_NAME_VOICEXML_PLAY_PRONUNCIATION + SRGXMLResourceHandler.DOT , getTextEditor(), 5);
	}

}
