/*
 * Creates a PrivateRule from the old rule object, for the command that makes a top-level rule
 * private.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.PrivateRule;

/**
 * This command makes the given top-level rule a private rule
 */
public class MakeRulePrivateCommand extends BaseMakeRuleCommand
{
	public MakeRulePrivateCommand() 
	{
		super();
	}

	public MakeRulePrivateCommand(String label)
	{
		super(label);
	}
	

	public IGrammarModel createNewObject() 
	{
		IGrammarModel newR = null;
		
		newR = new PrivateRule();

		if (null != newR)
		{
			// The old state is copied with copyAllFrom only when both objects are DynamicModels;
			// otherwise only the built-from-source flag is set here.
			if ((oldObject instanceof DynamicModel) && (newR instanceof DynamicModel))
				((DynamicModel)newR).copyAllFrom((DynamicModel)oldObject);
			((PrivateRule)newR).setBuiltFromSource(true);
		}
		
		return newR;
	}

}
