/*
 * Inserts an embedded rule reference into an alternative, then builds the embedded rule that the
 * reference points to as a separate sequence. The inherited insert places the reference at
 * insertIndex. doExecute then wraps a new EmbeddedRule and a RuleEnd in a RuleSequenceContainer, a
 * StackContainer and an IndentedSequenceContainer, links the rule and the reference to each other,
 * and registers both with the owning rule. doUndo reverses these steps, and the id and the built
 * sequence are kept so that a redo reuses the same objects.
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

public class InsertEmbeddedReferenceIntoAlternativeCommand extends InsertIntoAlternativeCommand 
{

	/**
	 * Built on the first execute and then kept, so a redo adds back the same sequence instead of
	 * creating a new one.
	 */
	protected IndentedSequenceContainer newSequence = null;
	protected EmbeddedRule embeddedRule = null;
	protected String id = null;
	
	public InsertEmbeddedReferenceIntoAlternativeCommand() 
	{
		super();
	}

	public InsertEmbeddedReferenceIntoAlternativeCommand(String label) 
	{
		super(label);
	}

	protected void createModelToAdd()
	{
		super.createModelToAdd();
		// Give it an ID 
		if ((null == id) && (modelToCreate instanceof IEmbeddedReference))
		{
			IRule rule = getRule();
			
			// Starts empty so that a reference with no owning rule still gets text; once id is set
			// it is not regenerated on later calls, which keeps the same name across redo.
			id="";
			if (null != rule) id = rule.nextEmbRuleID();
		}
		((IEmbeddedReference)modelToCreate).setText(id);
	}
	
	protected void doExecute() 
	{
		super.doExecute();
		
		//sequence: new embedded rule and arrows to it from previous elements
		//Stack: What goes in the sequence
		//Seq in Stack: previous elements
		//RE 2: Rule end
		//RE: The embedded rule
		//Emb: The embedded ref
		//Previous: whatever references the embedded ref
		//Next: whatever the embed ref references next
		if (getParentModel().getParent() instanceof IDynamicContainer)
		{
			// The new sequence goes into the container two levels above the parent model, not into
			// the alternative itself.
			IDynamicContainer topContainer = getParentModel().getParent().getParent();
			
			if (null == newSequence)
			{
				newSequence = new IndentedSequenceContainer();
				StackContainer stackContainer = new StackContainer();
				RuleSequenceContainer ruleSequence = new RuleSequenceContainer();
				ruleSequence.setSize(588, 100);
				embeddedRule = new EmbeddedRule();
				if (null != id) embeddedRule.setText(id);
				else embeddedRule.setText(""); //$NON-NLS-1$
				embeddedRule.setLocation(0, 0);
				// The reference and the embedded rule point at each other: the rule holds its
				// parent reference and the reference holds its rule.
				embeddedRule.setParentReference((IGrammarElement)modelToCreate);
				((IEmbeddedReference)modelToCreate).setEmbeddedRule(embeddedRule);
				
				RuleEnd ruleEnd = new RuleEnd();
				ruleSequence.addChild(embeddedRule);
				ruleSequence.addChild(ruleEnd);
				stackContainer.addChild(ruleSequence);
				newSequence.addChild(stackContainer);
			}
			IRule rule = getRule();
			// Add the embedded rule to the rule
			if (null != rule)
			{	
				// doUndo removes these same three registrations from the rule.
				rule.addEmbeddedRule(embeddedRule);
				rule.addTextUpdateListener(embeddedRule);
				rule.addTextUpdateListener((IEmbeddedReference)modelToCreate);
			}			
			
			topContainer.addChild(newSequence);
		}	
	}

	protected void doUndo() 
	{
		super.doUndo();
		if (getParentModel().getParent() instanceof IDynamicContainer)
			getParentModel().getParent().getParent().removeChild(newSequence);
		IRule rule = getRule();
		if (null != rule)
		{
			rule.removeEmbeddedRule(embeddedRule);
			rule.removeTextUpdateListener(embeddedRule);
			rule.removeTextUpdateListener((IEmbeddedReference)modelToCreate);
		}
		if (propagates()) propagateUndo();
	}

	
}
