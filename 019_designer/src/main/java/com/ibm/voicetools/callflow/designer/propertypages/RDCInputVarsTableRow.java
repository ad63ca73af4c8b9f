/*
 * Presents one input variable of a Processing model as a table row addressed by index. Every read
 * or write of the name, value or description first checks isValid and then delegates to the model
 * at that index.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.customcomponents.newtableviewer.IGenericTableRow;

public class RDCInputVarsTableRow implements IGenericTableRow 
{
	/**
	 * The value -1 means no index has been set, and isValid rejects it until a non-negative index
	 * is given.
	 */
	protected int nIndex = -1;
	Processing cProcessingModel = null;

	public RDCInputVarsTableRow(Processing processingModel, int index)
	{
		super();
		cProcessingModel = processingModel;
		nIndex = index;
	}

	public void setIndex(int index)
	{
		nIndex = index;
	}

	public int getIndex()
	{
		return nIndex;
	}

	public int getNumCells() 
	{
		return 0;
	}

	public String getTypeAt(int columnIndex) 
	{
		return null;
	}

	public int getNumColumns() 
	{
		return 0;
	}

	public boolean isValid(boolean ignoreModelDeleteStatus) 
	{
		// A missing model or a negative index fails without asking the model.
		if(cProcessingModel == null || nIndex < 0)
			return false;
		return cProcessingModel.existsInputVarAt(nIndex,ignoreModelDeleteStatus);
	}

	public boolean setValueAt(int columnIndex, Object aValue) 
	{
		return false;
	}

	public Object getValueAt(int columnIndex) 
	{
		return null;
	}

	public boolean setVariableDescription(String description)
	{
		// Setters pass false to isValid while getters pass true, so a read may succeed at an index
		// where a write is refused.
		if (!isValid(false)) return false;
		return cProcessingModel.setInputVariableDescriptionAt(nIndex, description);
		
	}
	public String getVariableDescription()
	{
	    if (!isValid(true)) return null;
		// index 2 holds the description
		return cProcessingModel.getInputVarAt(nIndex)[2];
	}

	public boolean setVariableName(String name)
	{
		if (!isValid(false)) return false;
		return cProcessingModel.setInputVariableNameAt(nIndex, name);
	}
	public String getVariableName()
	{
		if(!isValid(true)) return null;
		// index 0 holds the name
		return cProcessingModel.getInputVarAt(nIndex)[0];
	}

	public boolean setVariableValue(String value)
	{
		if(!isValid(false)) return false;
		return cProcessingModel.setInputVariableValueAt(nIndex, value);
	}
	
	public String getVariableValue()
	{
		if(!isValid(true)) return null;
		// index 1 holds the value
		return cProcessingModel.getInputVarAt(nIndex)[1];
	}
}
