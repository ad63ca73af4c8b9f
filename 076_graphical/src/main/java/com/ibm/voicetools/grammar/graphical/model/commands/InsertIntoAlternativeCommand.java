/*
 * Inserts the palette model, resized to the drop size when one is given, into the dynamic parent
 * container at insertIndex with no connector, and undo removes it again.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;

public class InsertIntoAlternativeCommand extends CreateFromPaletteBaseCommand 
{
	/**
	 * With the default of -1, insertModel adds nothing, so setInsertIndex must be called before
	 * execute.
	 */
	protected int insertIndex = -1;
	
	public InsertIntoAlternativeCommand() 
	{
		super();
	}

	public InsertIntoAlternativeCommand(String label) 
	{
		super(label);
	}

	protected void doExecute()
	{
		if (getParentModel() instanceof IDynamicContainer)
		{
			prepareForExecute();
			insertModel();
		}
	}
	
	protected void doUndo()
	{
		removeModel();
	}

	protected void createModelToAdd()
	{
		modelToCreate = paletteModel;
		if (null != getDropSize()) modelToCreate.setSize(getDropSize().getCopy());		
	}

	protected void insertModel()
	{
		//	the model to add is the palette model
		if (insertIndex < 0) return;
		((IDynamicContainer)getParentModel()).addChild(modelToCreate, insertIndex);
	}

	public int getInsertIndex() 
	{
		return insertIndex;
	}

	public void setInsertIndex(int i) 
	{
		insertIndex = i;
	}
}
