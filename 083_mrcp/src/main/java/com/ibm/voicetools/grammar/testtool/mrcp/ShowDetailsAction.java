package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.jface.action.Action;

class ShowDetailsAction extends Action {
    private final MRCPGrammarToolView view;
	ShowDetailsAction(MRCPGrammarToolView view, String text)
	{
	    super(text);
	    this.view = view;
	}
	public void run()
	{
		// Must equal MRCPGrammarToolView.ID_SHOWDETAILS, which buttonPressed switches on.
		view.buttonPressed(47);
	}
	
}
