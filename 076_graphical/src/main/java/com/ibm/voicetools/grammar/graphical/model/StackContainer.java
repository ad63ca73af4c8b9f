package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.grammar.graphical.edit.parts.StackContainerEditPart;

import java.util.Iterator;

import org.eclipse.gef.EditPart;

/**
 * This is the root container for all elements in a single rule
 * definition.  This class is a base stack of grammar elements.
 */
public class StackContainer extends GrammarDrawableContainer {
	public EditPart createEditPart() {
		return new StackContainerEditPart(this);
	}
	
	/**
	 * Tries to find a rule stored at the top or, if requested, in any of the indented containers
	 * Returns the rule or null
	 */
	public IRule findRule(String ruleName, boolean includeIndentedRules) {
		// The first child must be a RuleSequenceContainer, otherwise the result is null. Top rules
		// are searched first, then each IndentedSequenceContainer in order, and the first match
		// wins.
		if (getChildren()==null) return null;
		if (getChildren().size()<=0) return null;
		Object pep = getChildren().get(0);
		IRule rule = null;;
		if (pep instanceof RuleSequenceContainer) {
			//first scan the rules defined at the top
			rule = ((RuleSequenceContainer)pep).findRule(ruleName);
			if (rule!=null) {
				return rule;
			}
		} //if
		else return null;
		
		// Indented containers are searched only on request. Without it, a miss at the top returns
		// null.
		if (includeIndentedRules) {
			IndentedSequenceContainer indentedSequenceContainer = null;
			Iterator i = getChildren().iterator();
			//next scan the rules defined in the indented part
			while (i.hasNext()) {
				
				Object obj = i.next();
				if (obj instanceof IndentedSequenceContainer) {
					indentedSequenceContainer = (IndentedSequenceContainer)obj;
					rule = indentedSequenceContainer.findRule(ruleName);
					if (rule!=null) {
						break;
					}
				}
			} //while more
			if (rule!=null) return rule;
		} else {
			return null;
		}
		
		return null;
	} 
	
	
	/**
	 * Returns the rule of the first child only when that child is a RuleSequenceContainer.
	 */
	public IRule getRule() {
		if (getChildren()==null) return null;
		if (getChildren().size()<=0) return null;
		Object pep = getChildren().get(0);
		if (pep instanceof RuleSequenceContainer) {
			return ((RuleSequenceContainer)pep).getRule();
		} else return null;
	}
}
