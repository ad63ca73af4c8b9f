/*
 * Inserts a palette model into a dynamic container at a chosen index and puts a connector directly
 * after it, and undo removes both. doExecute prepares the command, inserts the model at
 * insertIndex and inserts the connector at insertIndex + 1; for example, index 2 puts the model at
 * 2 and the connector at 3.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.Connection;
import com.ibm.voicetools.grammar.graphical.model.IEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IRuleItem;
import com.ibm.voicetools.grammar.graphical.model.IRuleReference;

/**
 * This is the base class for inserting new models of various kinds at
 *   various locations, together with a connector after the inserted model.
 */
public class InsertFromPaletteBaseCommand extends CreateFromPaletteWithConnectorBaseCommand 
{
	/**
	 * Stays -1 until setInsertIndex is called; while it is negative, insertModel and
	 * insertConnector both return without inserting anything.
	 */
	protected int insertIndex = -1;

	public InsertFromPaletteBaseCommand() 
	{
		super();
	}

	public InsertFromPaletteBaseCommand(String label) 
	{
		super(label);
	}

	protected void doExecute()
	{
		if (getParentModel() instanceof IDynamicContainer)
		{
			prepareForExecute();
			insertModel();
			insertConnector();
		}
	}
	
	protected void doUndo()
	{
		// The connector is removed before the model, the reverse of the insert order.
		removeConnector();
		removeModel();
	}

	protected void createConnector()
	{
		// Created only once, so a redo reinserts the same connection.
		if (null == connector)
					connector = new Connection();
	}

	protected void createModelToAdd()
	{
		modelToCreate = paletteModel;
		if (null != getDropSize()) modelToCreate.setSize(getDropSize().getCopy());		
	}

	protected void insertConnector()
	{		
		if (insertIndex < 0) return;
		paletteModel.getParent().addChild(connector, insertIndex+1);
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

	protected String getCreateMessageID()
	{
		String s="";
		
		// The first matching type wins, so the order of checks matters for a model that implements
		// more than one of these interfaces; a model matching none of them yields an empty string.
		if (paletteModel instanceof IRule)
			s = "Rule Created";//$NON-NLS-1$
		else if (paletteModel instanceof IRuleItem)
			s = "Token Inserted";
		else if (paletteModel instanceof IEmbeddedReference)
			s = "Item Inserted";
		else if (paletteModel instanceof IRuleReference)
			s = "Rule Reference Inserted";
	
		return s;
	}
	
}
