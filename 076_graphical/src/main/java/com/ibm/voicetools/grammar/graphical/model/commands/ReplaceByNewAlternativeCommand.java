package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IRuleAware;
import com.ibm.voicetools.grammar.graphical.model.RuleAlternative;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.OneOfData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleChildGrammarData;

/**
 * Replaces an element by a new alternative holding the element and the palette model.
 * 
 */
public class ReplaceByNewAlternativeCommand extends CreateFromPaletteBaseCommand {
	/**
	 * -1 until setReplacedIndex is called. A negative index makes insertModel and restoreOldModel
	 * do nothing.
	 */
	protected int replacedIndex = -1;
	protected IDynamicModel modelReplaced = null;
	/**
	 * Holds the data of the replaced element before it is converted into a one-of.
	 * This is the node matched to modelReplaced.
	 */
	protected GrammarData existingElementData;
	protected IRule topRule = null;
	protected IGrammarElement parentElement = null;

	protected OneOfData newData = null;
	
	
/**
 * Constructor for the command.
 */
public ReplaceByNewAlternativeCommand() {
	super();
}

/**
 * Constructor for the command.
 */
public ReplaceByNewAlternativeCommand(String label) {
	super(label);
}
/**
 * Saves the data, rule and parent element of the replaced model and
 * removes the replaced model from its parent.
 */
public void prepareForExecute() {
	
	// Captured before the model is detached and only once, so the execute and undo messages both
	// describe the element in its original place.
	if (existingElementData == null)
	    existingElementData = this.getMessageManager().getGrammarData((IGrammarModel)modelReplaced);
	
	if (modelReplaced instanceof IRuleAware)
	{
		if (topRule == null)
			topRule = ((IRuleAware)modelReplaced).getTheRule();
		
		if (parentElement == null)
			parentElement = ((IRuleAware)modelReplaced).getSequenceRule();
	}
	
	// Detaching frees its slot at replacedIndex for the new alternative that insertModel adds
	// there.
	if (modelReplaced != null)
		modelReplaced.getParent().removeChild(modelReplaced);
	
	super.prepareForExecute();
}
/**
 * Replaces the element by the new alternative if the parent model
 * is a container.
 */
protected void doExecute(){
	// Does nothing unless the parent model is a container.
	if (this.getParentModel() instanceof IDynamicContainer ) {
		prepareForExecute();
		insertModel();
	}
}

/**
 * Delete the created model and restore the old model in place.
 */
protected void doUndo(){
	removeModel();
	restoreOldModel();
	// Cleared so the next execute starts without a created model.
	modelToCreate = null;
}
protected void createModelToAdd() {
	modelToCreate =new RuleAlternative();
	// Uses a copy of the drop size, so the new alternative holds its own size object.
	if (getDropSize() != null)
		((RuleAlternative)modelToCreate).setSize(getDropSize().getCopy());
		
	((RuleAlternative)modelToCreate).addChild(modelReplaced);
	((RuleAlternative)modelToCreate).addChild(paletteModel);
}

protected void removeModel() {
	((RuleAlternative)modelToCreate).removeChild(modelReplaced);
	((RuleAlternative)modelToCreate).removeChild(paletteModel);
	super.removeModel();
}

protected void restoreOldModel(){
	if (replacedIndex < 0 )
	   return;
	((IDynamicContainer)getParentModel()).addChild(modelReplaced,replacedIndex);
}

protected void insertModel() {
	if (replacedIndex < 0 )
			return;
	((IDynamicContainer)getParentModel()).addChild(modelToCreate,replacedIndex);
}

/**
 * Returns the replacedIndex.
 * @return int
 */
public int getReplacedIndex() {
	return replacedIndex;
}

/**
 * Sets the original index of the replaced element and the original model.
 * @param replacedIndex The replacedIndex to set
 */
public void setReplacedIndex(int replacedIndex) {
	// The index is always stored. modelReplaced is picked only when a parent model is already set,
	// so the parent must be set first.
	this.replacedIndex = replacedIndex;
	if (getParentModel() == null ) 
	   return;
	Object members = ((IDynamicContainer)getParentModel()).getChildren().get(replacedIndex);
	if (members instanceof IDynamicModel) {
		modelReplaced = (IDynamicModel)members;
	}
}

/**
 * Returns the modelReplaced.
 * @return IDynamicModel
 */
public IDynamicModel getModelReplaced() {
	return modelReplaced;
}

protected String getCreateMessageID()
{
	return "Element replaced";
}

protected void propagateExecute() 
{
	if (!this.propagates()) return;

	OneOfData d = getNewOneOfGrammarData();

	GrammarMessageManager manager = this.getMessageManager();
	if (manager != null)
	    manager.sendReplaceMessage(existingElementData, d, topRule, parentElement, null);
}

protected OneOfData getNewOneOfGrammarData()
{
	// Built once and cached, so the execute and undo messages carry the same one-of object.
	if (newData == null)
	{
		newData = new OneOfData();
		
		this.getMessageManager();
		
		//Clone the existing element's data as a RuleChildGrammarData and store it
		//as the first child of "newData", which takes over its parent rule and index.
		RuleChildGrammarData existingElement = null;
		if (existingElementData instanceof RuleChildGrammarData)
		{
			// The clone becomes child 0 and the one-of takes over the element's rule and position.
			// For example, an element at index 3 gives a one-of at index 3, with the clone at 0
			// and the new element at 1.
			existingElement = (RuleChildGrammarData)existingElementData.makeSimpleClone();
			newData.setParentRuleId(existingElement.getParentRuleId());
			newData.addChild(existingElement);
			newData.setIndexInParent(((RuleChildGrammarData)existingElementData).getIndexInParent());
		}
		
		//Store the data of the newly created element as the second child of "newData".
		GrammarData tmp = getGrammarData();
		if (tmp instanceof RuleChildGrammarData)
		{
		    newData.addChild((RuleChildGrammarData)tmp);
			((RuleChildGrammarData)tmp).setIndexInParent(1);
			((RuleChildGrammarData)tmp).setParentElement(newData);
		}
	}
	
	return(newData);
}

protected void propagateUndo() 
{
	if (!propagates()) return;
	
	OneOfData d = getNewOneOfGrammarData();

	GrammarMessageManager manager = this.getMessageManager();
	if (manager != null)
	    manager.sendReplaceMessage(d, existingElementData, topRule, parentElement, null);	
}


}
