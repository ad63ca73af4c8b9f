/*
 * Command that sets a Prompt's grammar string and restores the previous grammar on undo.
 */
package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.Prompt;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.gef.commands.Command;

public class PromptGrammarCommand extends Command {

	private String oldGrammar;
	private String newGrammar;
	private Prompt cPromptModel;

	public PromptGrammarCommand (Prompt cPromptModel, String newGrammar) 
	{
		super();
		setLabel(CallFlowResourceHandler.getString("PromptGrammarCommand.Label")); //$NON-NLS-1$
		this.cPromptModel = cPromptModel;

		// Null is replaced by an empty string, so this command never gives the prompt a null
		// grammar.
		if (newGrammar != null) {
			this.newGrammar = newGrammar;
		}
		else
		{
			this.newGrammar = ""; //$NON-NLS-1$
		}
	}

	public void execute()
	{
		// Saved at execute time, so undo returns the grammar the prompt had just before this
		// change.
		this.oldGrammar = cPromptModel.getGrammar();
		cPromptModel.setGrammar(newGrammar);
	}
	public void undo()
	{
		cPromptModel.setGrammar(oldGrammar);
	}
}
