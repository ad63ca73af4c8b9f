package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.StackContainer;
import com.ibm.voicetools.grammar.graphical.model.TopStackContainer;

/**
 * This is a subclass of InsertFromPaletteBaseCommand that 
 *  has similar attributes, but also takes into account the fact that this 
 *  is adding a Rule into a container of rules (the top stack container)  <br>
 * Containing:  a rulesequencecontainer with the actual rule within <br>
 *  & an end node on a connector
 */
public class InsertTopLevelRuleFromPaletteCommand extends InsertFromPaletteBaseCommand
{
	protected RuleSequenceContainer ruleSequenceContainerModel;

	protected void doExecute() 
	{
		if (getParentModel() instanceof IDynamicContainer)
		{
			prepareForExecute();
			insertModel();		
			insertConnector();	
		}		
	}

	protected void createConnector()
	{
		if (null == connector) 
			connector = new RuleEnd();
	}

	/**
	 * The RuleEnd is appended after the rule inside its RuleSequenceContainer, regardless of
	 * insertIndex.
	 */
	protected void insertConnector()
	{
		paletteModel.getParent().addChild(connector);		
	}

	/**
	 * The inserted model is a new TopStackContainer wrapping a RuleSequenceContainer that holds
	 * the palette rule. insertIndex places the whole stack.
	 */
	protected void createModelToAdd()
	{
		modelToCreate = new TopStackContainer();
		if (null != getDropSize()) 
			((StackContainer)modelToCreate).setSize(getDropSize().getCopy());

		ruleSequenceContainerModel = new RuleSequenceContainer();

		ruleSequenceContainerModel.addChild(paletteModel);
		((StackContainer)modelToCreate).addChild(ruleSequenceContainerModel);			

	}
}
