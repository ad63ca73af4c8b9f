/*
 * Passes its label to Action and, when run, hands ID_EDIT to the view's buttonPressed, which edits
 * the single selected row.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.jface.action.Action;

class EditAction extends Action {
    private final MRCPGrammarToolView view;
	EditAction(MRCPGrammarToolView view, String text)
	{
	    super(text);
	    this.view = view;
	}
	public void run()
	{
		view.buttonPressed(MRCPGrammarToolView.ID_EDIT);
	}
	
}
