package com.ibm.voicetools.grammar.testtool.mrcp;

import org.eclipse.jface.action.Action;

class LexiconAction extends Action {
    private final MRCPGrammarToolView view;
	LexiconAction(MRCPGrammarToolView view, String text)
	{
	    super(text);
	    this.view = view;
	}
	public void run()
	{
		// Must equal MRCPGrammarToolView.ID_LEXICON, which buttonPressed switches on.
		view.buttonPressed(61);
	}
	
}
