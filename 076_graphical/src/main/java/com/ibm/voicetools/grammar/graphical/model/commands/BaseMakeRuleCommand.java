package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.PrivateRule;
import com.ibm.voicetools.grammar.graphical.model.PublicRule;
import com.ibm.voicetools.grammar.graphical.model.RootRule;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleData;

/**
 * Base for commands that change a rule's kind. Both execute and undo send a "Rule Edited" message
 * for the affected rule.
 */
public abstract class BaseMakeRuleCommand extends GrammarReplaceCommand {
		
	public BaseMakeRuleCommand() {
		super();
	}
	public BaseMakeRuleCommand(String label) {
		super(label);
	}
	
	protected void propagateExecute() {
		sendModifyMessage((IRule) newObject);
	}

	protected void propagateUndo() {
		sendModifyMessage((IRule) oldObject);
	}

	protected void sendModifyMessage(IRule rule) {		
		sendModifyMessage(rule, oldObject, newObject);	
	}

	
	/**
	 * Nothing is sent if there is no message manager or the data is not rule data. The current
	 * data is sent as the new state, and a simple clone is sent as the old state.
	 */
	protected void sendModifyMessage(IRule rule, IGrammarModel oldModel, IGrammarModel newModel) {		

		GrammarMessageManager msgManager = getMessageManager();	
		
		IGrammarModel oldObj = null, newObj = null;
		if (msgManager != null) {
		
			GrammarData msgData = msgManager.getGrammarData(rule);		
			if (msgData != null) {
				// Only the clone's scope is changed; msgData goes out as it is.
				GrammarData originalData = msgData.makeSimpleClone();

				if (msgData instanceof RuleData) {				
				
					// oldScope is originally the rulereference type, change to the type of the oldObject
					if (rule == oldModel) { 
						if (newModel instanceof PublicRule) {
							((RuleData) originalData).setScope(1);
						}
						else if (newModel instanceof RootRule) {
							((RuleData) originalData).setScope(2);
						}
						else {
							((RuleData) originalData).setScope(0);
						}
					}
				
					// newScope is initially the rulereference type, change to the type of the newObject					
					if (rule == newModel) { 
						// When the rule is the new model, the clone's scope comes from the old
						// model: 1 for public, 2 for root, otherwise 0. When the rule is neither model, it is 1
						// for a private rule and 0 for any other rule.
						if (oldModel instanceof PublicRule) {
							((RuleData) originalData).setScope(1);				
						}
						else if (oldModel instanceof RootRule) {
							((RuleData) originalData).setScope(2);	
						}
						else {
							((RuleData) originalData).setScope(0);			
						}				
					} 				
					else if (rule != oldModel) {
						if (rule instanceof PrivateRule) 
								((RuleData) originalData).setScope(1);			
							else 
								((RuleData) originalData).setScope(0);			
					}

					msgManager.sendModifyMessage("Rule Edited", originalData, msgData);
				}
			} else
				System.out.println("ERROR - GrammarData NOT created!");
		}
	}
}
