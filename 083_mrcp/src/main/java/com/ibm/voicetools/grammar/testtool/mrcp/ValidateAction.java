/*
 * Passes its label to Action and, when run, hands ID_VALIDATE to the view's buttonPressed, which
 * resets and recompiles the single selected row.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.jface.action.Action;

class ValidateAction extends Action {
    private final MRCPGrammarToolView view;
	ValidateAction(MRCPGrammarToolView view, String text)
	{
	    super(text);
	    this.view = view;
	}
	public void run()
	{
		view.buttonPressed(MRCPGrammarToolView.ID_VALIDATE);
	}
	
	
}
