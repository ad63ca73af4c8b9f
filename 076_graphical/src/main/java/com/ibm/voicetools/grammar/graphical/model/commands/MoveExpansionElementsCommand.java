/*
 * Moves a rule expansion together with its connector inside a container and reports the move to
 * the source through the message manager. Execution records, once, the grammar data of the moved
 * element and of the drop target, plus the model that followed the moved element before the move.
 * Undo puts both elements back at the old index and reports the reverse move using data gathered
 * at undo time. The moved model must be a RuleExpansion, or the casts in doExecute fail.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.RuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.StackContainer;

/**
 * Command to move an expansion with a connection.
 */
public class MoveExpansionElementsCommand extends MoveElementsCommand 
{
	/**
	 * Index of afterModel in the container, read again after the moved elements are removed.
	 */
	protected int index;
	/**
	 * Connector of the moved expansion; it travels with the expansion and is kept for undo.
	 */
	protected RuleExpansion childConnection;
	protected RuleExpansion afterConnection;

/**
 * Constructor for the command.
 */
public MoveExpansionElementsCommand() {
	super();
}


/**
 * Constructor for the command.
 */
public MoveExpansionElementsCommand(String label) {
	super(label);
}

protected void doExecute() 
{
	containerModel.getChildren();
	oldIndex = containerModel.getIndexOfChild(movingModel);

	if (this.movingData == null) //Do this only once!
	{
		if (movingModel instanceof StackContainer)
			movingData = this.getGrammarData(((StackContainer)movingModel).getRule());
		else
	        movingData = this.getGrammarData(movingModel);
	}

	// Captured before anything is removed, so the index still points at the original neighbour; a
	// value set from outside is kept.
	if (!afterModelBeforeMovingObtained) //Do this only once
	{
		if (afterModelBeforeMoving == null)
		{
			//Obtain afterModel before moving occurs...
			afterModelBeforeMoving = (IGrammarModel)(containerModel.getChildAtIndex(oldIndex+1));
		}
		
		afterModelBeforeMovingObtained = true;
	}
	
	if (((RuleExpansion)movingModel).getConnector() != null) {
		childConnection = (RuleExpansion)((RuleExpansion)movingModel).getConnector();
	}
	// With no afterModel, the model and its connector are moved to the end of the container.
	// afterData is fixed to null.
	if (afterModel == null) {
		containerModel.removeChild(movingModel);
		if (childConnection != null) {
			containerModel.removeChild(childConnection);
		}
		containerModel.addChild(movingModel);
		if (childConnection != null) {
			containerModel.addChild(childConnection);
		}
		this.afterData = null;
		afterDataObtained = true;
		return;
	}
	
	index = containerModel.getIndexOfChild(afterModel);
	
	if (!afterDataObtained) //Do this only once!
	{
		// An afterModel at index 0, or one missing from the container (-1), gives null afterData,
		// so no following element is reported.
		if (index < 1)
		{
			afterData = null;
		}
		else
		{
			if (afterModel instanceof StackContainer)
				afterData = this.getGrammarData(((StackContainer)afterModel).getRule());
			else	
		        afterData  = this.getGrammarData(afterModel);
		}
			
		afterDataObtained = true;
	}
	
	// Without a connector the expansion is not moved here.
	if (childConnection == null) return;
	else {
		containerModel.removeChild(movingModel);
		containerModel.removeChild(childConnection);
		// Both elements are removed before the index is read again because removal shifts
		// afterModel. Inserting the connector and then the expansion at the same index leaves the
		// expansion first; for example [M, C, A, B] with afterModel B becomes [A, B], index 1,
		// then [A, M, C, B].
		index=containerModel.getIndexOfChild(afterModel);
		containerModel.addChild(childConnection,index);
		containerModel.addChild(movingModel,index);
	}
}

protected void doUndo() 
{
	if (movedMovingData == null)
	{
		if (movingModel instanceof StackContainer)
			movedMovingData = this.getGrammarData(((StackContainer)movingModel).getRule());
		else
	        movedMovingData = this.getGrammarData(movingModel);
	}
	
	if (!movedAfterDataObtained)
	{
		if (afterModelBeforeMoving == null)
		{
			this.movedAfterData = null;
		}
		else
		{
			if (afterModelBeforeMoving instanceof StackContainer)
				movedAfterData = this.getGrammarData(((StackContainer)afterModelBeforeMoving).getRule());
			else
	        	movedAfterData  = this.getGrammarData(afterModelBeforeMoving);
		}
		
		movedAfterDataObtained = true;
	}
	
	containerModel.removeChild(movingModel);
	if (childConnection != null) {
		containerModel.removeChild(childConnection);
		// The connector goes in first so the expansion, inserted at the same oldIndex, ends up
		// directly before it as it was.
		containerModel.addChild(childConnection,oldIndex);
	}
	containerModel.addChild(movingModel,oldIndex);
}

protected void propagateExecute()
{
	this.getMessageManager().sendMoveMessage(movingData, afterData);
}

protected void propagateUndo()
{
	this.getMessageManager().sendMoveMessage(movedMovingData, movedAfterData);
}

}
