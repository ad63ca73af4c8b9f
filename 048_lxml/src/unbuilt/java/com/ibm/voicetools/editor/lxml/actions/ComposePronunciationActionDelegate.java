/*
 * Runs the create-pronunciation action under a busy cursor, building a new LXMLPronunciationAction
 * on the current text editor each time and passing 2 as its last argument.
 */
package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.BusyIndicator;

public class ComposePronunciationActionDelegate extends AbstractVoiceToolsActionDelegate {
	public void run(IAction action) {
		
		BusyIndicator.showWhile(textEditor.getTextViewer().getControl().getDisplay(),
			new Runnable(){
					public void run() {
				LXMLPronunciationAction delegate = new LXMLPronunciationAction(LXMLResourceHandler.getResourceBundle(),"LXMLCreatePronunciationAction.",textEditor,2);
				delegate.pronunciationAction();
			}
			}
		);		
	}
}
