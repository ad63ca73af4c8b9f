package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.StackContainer;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;

/**
 * Command to move a child or connection.
 */
public class MoveElementsCommand extends GrammarCommand 
{
	/**
	 * Each move records oldIndex, and on first run the moving and following elements' grammar
	 * data, so that undo and the propagated messages can restore the state from before the move.
	 */
	protected IGrammarModel movingModel;
	protected IGrammarModel afterModel;
	protected IDynamicContainer containerModel;
	protected int oldIndex;
	protected boolean pad = false;

protected IGrammarModel afterModelBeforeMoving;
protected boolean afterModelBeforeMovingObtained = false;

protected GrammarData movingData = null;
protected GrammarData afterData  = null;
protected boolean    afterDataObtained = false;

protected GrammarData movedMovingData = null;
protected GrammarData movedAfterData = null;
protected boolean    movedAfterDataObtained = false;

/**
 * Constructor for the command.
 */
public MoveElementsCommand() {
	super();
}


/**
 * Constructor for the command.
 */
public MoveElementsCommand(String label) {
	super(label);
}


/**
 * Implements the command.
 */
protected void doExecute() 
{
	containerModel.getChildren();
	// Read before removeChild, so undo can put the model back in the same slot. Because doRedo
	// calls doExecute, this is read again on each redo.
	oldIndex = containerModel.getIndexOfChild(movingModel);
	int afterIndex = containerModel.getIndexOfChild(afterModel);
	
	// Captured only on the first execute, so every redo sends the same data that the first move
	// sent.
	if (this.movingData == null)    //Only obtained once!
	{
		if (movingModel instanceof StackContainer)
			movingData = this.getGrammarData(((StackContainer)movingModel).getRule());
		else
	        movingData = this.getGrammarData(movingModel);
	}
	
	if ((!afterDataObtained)) //Only obtained once!
	{
		// -1 means afterModel is not in the container. In that
		// case no following element data is sent.
		if ( (afterIndex < 0) || (afterModel == null) )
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

	if (!this.afterModelBeforeMovingObtained) //Only obtained once!
	{
		if (afterModelBeforeMoving == null)
		{
			//Obtain the afterModel before moving occurs...
			afterModelBeforeMoving = (IGrammarModel)(containerModel.getChildAtIndex(oldIndex+1));
		}
		afterModelBeforeMovingObtained = true;
	}
	
	containerModel.removeChild(movingModel);
	// If afterModel is not in the container, the model is appended at the end.
	if ( afterIndex < 0 ) {
		containerModel.addChild(movingModel);
	}
	else if (pad) {
		containerModel.addChild(movingModel,afterIndex-1);
	}
	else {
		containerModel.addChild(movingModel,afterIndex);
	}
}


/**
 * Implements the command.
 */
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
			movedAfterData = null;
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
	
	// The model is removed and re-added at the index it had before the first execute.
	containerModel.removeChild(movingModel);
	containerModel.addChild(movingModel,oldIndex);
}

/**
 * Implements the command.
 */
protected void doRedo() 
{
	doExecute();
}


/**
 * Perform the move.
 */
public void execute() 
{
	doExecute();
	if (this.propagates())
	    this.propagateExecute();
}

/**
 * This is called to Undo the command.
 */
public void undo() 
{
	doUndo();
	if (this.propagates())
	    this.propagateUndo();
}

/**
 * This is called to Redo the command.
 */
public void redo() 
{
	doRedo();
	if (this.propagates())
	    this.propagateRedo();
}

protected void propagateExecute()
{
	this.getMessageManager().sendMoveMessage(movingData, afterData);
}

protected void propagateUndo()
{
	this.getMessageManager().sendMoveMessage(movedMovingData, movedAfterData);
}

/**
 * Sets the model that was moved.
 * @param movingModel The model that was moved
 */
public void setMovingModel(IGrammarModel movingModel) {
	this.movingModel = movingModel;
}

/**
 * Sets the model that was dropped onto.
 * @param afterModel The model that was dropped onto
 */
public void setAfterModel(IGrammarModel afterModel) {
	this.afterModel = afterModel;
}

/**
 * Sets the container that the model has been moved in.
 * @param containerModel The container that the model has been moved in.
 */
public void setContainerModel(IDynamicContainer containerModel) {
	this.containerModel = containerModel;
}

/**
 * Sets whether the moved element shall be padded or not.
 * @param pad true/false
 */
public void setPaddingForMovedElement(boolean pad) {
	this.pad = pad;
}


/**
 * @return the model that followed the moved model before moving
 */
public IGrammarModel getAfterModelBeforeMoving() 
{
	return afterModelBeforeMoving;
}

/**
 * @param model the model that followed the moved model before moving
 */
public void setAfterModelBeforeMoving(IGrammarModel model) 
{
	afterModelBeforeMoving = model;
}

}
