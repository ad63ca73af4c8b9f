package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.RuleSequenceContainerEditPart;

import org.eclipse.gef.EditPart;

/**
 * This is the root container for all elements in a single rule
 * definition.
 */
public class RuleSequenceContainer extends SequenceContainer  {
	public EditPart createEditPart() {
		return new RuleSequenceContainerEditPart(this);
	}
	/**
	 * Only the first child is examined, so a rule in any other slot is never found. Names must
	 * match exactly, case included.
	 */
	public IRule findRule(String ruleName) {
		if (getChildren()==null) return null;
		if (getChildren().size()<=0) return null;
		//scan the first child to see if it is a rule
		IRule grammarRule = getRule();
		if (grammarRule!=null && grammarRule.getText().equals(ruleName))
			return grammarRule;
		return null;
	}
	
	/**
	 * A rule definition keeps its rule as the first child. Returns null when that slot holds
	 * anything else or the container is empty.
	 */
	public IRule getRule() {
		if (getChildren()==null) return null;
		if (getChildren().size()<=0) return null;
		//get the first child
		Object child = getChildren().get(0);
		if (child instanceof IRule) {
			return (IRule)child;
		} 
		else return null;
	}
}
