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

/**
 * Appends an embedded reference into an alternative. On execute it also builds the embedded rule
 * the reference points to, inside its own indented sequence that is added to the container two
 * levels above the parent model.
 */
public class AppendEmbeddedReferenceIntoAlternativeCommand extends AppendIntoAlternativeBaseCommand 
{
	protected IndentedSequenceContainer newSequence = null;
	protected EmbeddedRule embeddedRule = null;
	protected String id = null; //unique id for embedded rule--use same for item text

	
public AppendEmbeddedReferenceIntoAlternativeCommand()
{
	super();
}
public AppendEmbeddedReferenceIntoAlternativeCommand(String label)
{
	super(label);
}
/**
 * The id is taken from the rule only once and reused afterwards, so the item text and the embedded
 * rule text always match. If no rule is found, the id stays an empty string.
 */
protected void createModelToAdd() 
{
	super.createModelToAdd();
	
	//set item text the same as embedded rule when created
	if ((id==null) && (modelToCreate instanceof IEmbeddedReference))
	{
		IRule rule = getRule();
		
		id = "";
		if (rule!=null)
			id = rule.nextEmbRuleID();
	}	
	
	((IEmbeddedReference)modelToCreate).setText(id);	
	//items get added to the begining and embedded rule is added at the end on execute
}
/**
 * The sequence and the embedded rule are built only on the first execute. Redo adds back the same
 * objects that undo removed, with the same id.
 */
protected void doExecute() 
{	
	super.doExecute();	

	if (getParentModel().getParent() instanceof IDynamicContainer)
	{
		// if there is no sequence container existing for this item, create one
		IDynamicContainer parent = 
			getParentModel().getParent().getParent();
		if (newSequence==null)
		{
			newSequence = new IndentedSequenceContainer();
			StackContainer stack = new StackContainer();
			RuleSequenceContainer ruleSequence = new RuleSequenceContainer();
			ruleSequence.setSize(588, 100);
			embeddedRule = new EmbeddedRule();
			
			//set text to id
			if (id!=null)
			  embeddedRule.setText(id);
			else
			  embeddedRule.setText("");
			  
			embeddedRule.setLocation(0, 0);
			embeddedRule.setParentReference((IGrammarElement)modelToCreate);
			((IEmbeddedReference)modelToCreate).setEmbeddedRule(embeddedRule);
			RuleEnd end = new RuleEnd();
			ruleSequence.addChild(embeddedRule);
			ruleSequence.addChild(end);
			stack.addChild(ruleSequence);
			newSequence.addChild(stack);
		}
		
		//add embedded rule to rule			
		IRule rule = getRule();
		if (rule!=null)
		{
			rule.addEmbeddedRule(embeddedRule);	
			rule.addTextUpdateListener(embeddedRule);
			rule.addTextUpdateListener((IEmbeddedReference)modelToCreate);
		}
		parent.addChild(newSequence);

	}	
}
/**
 * Mirrors doExecute, but keeps newSequence and embeddedRule so that a later redo can reuse them.
 */
protected void doUndo() 
{	
	super.doUndo();
	
	if (getParentModel().getParent() instanceof IDynamicContainer)
	{
		// remove embedded rule model
		IDynamicContainer parent = 
			getParentModel().getParent().getParent();
		parent.removeChild(newSequence);
	}
	//remove embedded rule reference from rule	
	IRule rule = getRule();
	if (rule!=null)
	{
		rule.removeEmbeddedRule(embeddedRule);
		rule.removeTextUpdateListener(embeddedRule);
		rule.removeTextUpdateListener((IEmbeddedReference)modelToCreate);	
	}					
}
}
