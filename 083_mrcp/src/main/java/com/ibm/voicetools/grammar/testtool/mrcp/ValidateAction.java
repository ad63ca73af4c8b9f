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
		// Must equal MRCPGrammarToolView.ID_VALIDATE, which buttonPressed switches on.
		view.buttonPressed(48);
	}
	
	
}
