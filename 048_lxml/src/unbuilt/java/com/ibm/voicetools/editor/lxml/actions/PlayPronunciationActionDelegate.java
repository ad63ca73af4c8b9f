/*
 * Plays the pronunciation at the selection of the delegate's editor by running a new
 * LXMLPronunciationAction, built with PLAY_PRONUNCIATION, under a busy cursor.
 */
package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.BusyIndicator;

public class PlayPronunciationActionDelegate extends
		AbstractVoiceToolsActionDelegate {

	public void run(IAction action) {
		BusyIndicator.showWhile(textEditor.getTextViewer().getControl()
				.getDisplay(), new Runnable() {
			public void run() {
				// A new action, with its own LexiconManager, is built on each run.
				LXMLPronunciationAction pa = new LXMLPronunciationAction(
						LXMLResourceHandler.getResourceBundle(),
						"LXMLPlayPronunciationAction.", textEditor,
						LXMLPronunciationAction.PLAY_PRONUNCIATION);
				pa.pronunciationAction();
			}
		});
	}

}
