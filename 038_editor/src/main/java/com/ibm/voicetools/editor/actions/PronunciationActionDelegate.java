package com.ibm.voicetools.editor.actions;

import org.eclipse.jface.action.IAction;

/**
 * This class serves as a base class that runs a pronunciation action while
 * busy. Subclasses should implement the method createPronunciationAction()
 * to create the action.
 *
 */
public abstract class PronunciationActionDelegate extends AbstractVoiceToolsActionDelegate
{
	/**
	 * The subclass builds a new action for every run, and pronunciationAction is called directly
	 * rather than the action's own run().
	 */
	public void run(IAction action) {
		runWhileBusy(new Runnable() {
			public void run() {
				PronunciationAction thisAction = createPronunciationAction();
				thisAction.pronunciationAction();
			}
		});
	}
	
	protected abstract PronunciationAction createPronunciationAction();
}
