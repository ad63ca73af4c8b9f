/*
 * Palette command that appends an embedded reference and builds the embedded rule it points to.
 * createModelToAdd gives the reference an id from the enclosing rule's nextEmbRuleID, falling back
 * to an empty string. After the superclass adds the reference, doExecute builds one nested
 * container chain holding the new EmbeddedRule and a RuleEnd, then links the rule and the
 * reference both ways. It registers both with the parent rule and adds the chain to the container
 * one level up. doUndo reverses the registration and removes the chain.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.IEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IndentedSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.StackContainer;

public class AppendEmbeddedReferenceFromPaletteCommand extends AppendRuleExpansionFromPaletteCommand {

	protected IndentedSequenceContainer newSequence = null;
	protected EmbeddedRule embeddedRule = null;
	protected String id = null;

	public AppendEmbeddedReferenceFromPaletteCommand() {
	}
	public AppendEmbeddedReferenceFromPaletteCommand(String labelString) {
		super(labelString);
	}

	
	protected void createModelToAdd() {
		super.createModelToAdd();

		// The id is computed only while still null, so redo keeps the id assigned the first time.
		if (id == null && modelToCreate instanceof IEmbeddedReference) {
			IDynamicContainer referenceParentModel = (IDynamicContainer)getParentModel();
			id = ""; //$NON-NLS-1$
			// Without a rule sequence container as parent, or when nextEmbRuleID returns null, the
			// id stays an empty string.
			if (referenceParentModel instanceof RuleSequenceContainer) {
				id = ((RuleSequenceContainer)referenceParentModel).getRule().nextEmbRuleID();
				if (id == null) {
					id = ""; //$NON-NLS-1$
				}
			}
		}
		((IEmbeddedReference)modelToCreate).setText(id);
	}

	/**
	 * Adds the reference and, below it, a new indented sequence holding the
	 * embedded rule it points to.
	 */
	protected void doExecute() {
		super.doExecute();
		IDynamicContainer referenceParentModel = (IDynamicContainer)getParentModel();
		IDynamicContainer parent = referenceParentModel.getParent();
		// Without a container above the reference's parent, nothing is built, linked or
		// registered.
		if (parent == null) {
			return;
		}
		// The container chain is built once and reused on redo, so the same rule objects return to
		// the model.
		if (newSequence == null) {
			newSequence = new IndentedSequenceContainer();
			StackContainer stack = new StackContainer();
			RuleSequenceContainer ruleContainer = new RuleSequenceContainer();
			ruleContainer.setSize(588,100);
			embeddedRule = new EmbeddedRule();
			if (id != null) {
				embeddedRule.setText(id);
			}
			else {
				embeddedRule.setText(""); //$NON-NLS-1$
			}
			embeddedRule.setLocation(0,0);
			// Linking in both directions lets the rule find its reference and the reference find
			// its rule.
			embeddedRule.setParentReference((IGrammarElement)modelToCreate);
			((IEmbeddedReference)modelToCreate).setEmbeddedRule(embeddedRule);
			RuleEnd theEnd = new RuleEnd();
			ruleContainer.addChild(embeddedRule);
			ruleContainer.addChild(theEnd);
			stack.addChild(ruleContainer);
			newSequence.addChild(stack);
		}

		if (referenceParentModel instanceof RuleSequenceContainer) {
			IRule parentRule = ((RuleSequenceContainer)referenceParentModel).getRule();
			parentRule.addEmbeddedRule(embeddedRule);
			
			// Both the embedded rule and the reference are registered for the parent rule's text
			// updates; doUndo removes the same two listeners.
			parentRule.addTextUpdateListener(embeddedRule);
			parentRule.addTextUpdateListener((IEmbeddedReference)modelToCreate);
		}
		
		// The new sequence goes into the grandparent container, beside the container that holds
		// the reference.
		parent.addChild(newSequence);
		

	}

	protected void doUndo() {
		super.doUndo();
		IDynamicContainer referenceParentModel = (IDynamicContainer)getParentModel();
		if (referenceParentModel instanceof RuleSequenceContainer) {
			IRule parentRule = ((RuleSequenceContainer)referenceParentModel).getRule();
			parentRule.removeEmbeddedRule(embeddedRule);
			
			parentRule.removeTextUpdateListener(embeddedRule);
			parentRule.removeTextUpdateListener((IEmbeddedReference)modelToCreate);		
			
		}
		else if(referenceParentModel == null) {
			return;
		}
		if (referenceParentModel.getParent() != null) {
			getParentModel().getParent().removeChild(newSequence);
		}
	}
}
