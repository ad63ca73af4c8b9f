package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.model.Processing;

import java.util.Vector;

import org.eclipse.gef.commands.Command;

/**
 * Undoable command that replaces the whole input-variable list of a Processing node with
 * newValues. It snapshots the current list at construction so undo can restore it.
 */
public class RDCPropertyPageInputVarsCommand extends Command {
	// In case of undo the original values will be stored here
	protected Vector oldValues = null;
	protected Vector newValues = new Vector();

	protected Processing rdc = null;
	
	public RDCPropertyPageInputVarsCommand() {
		
	}
	
	
	public RDCPropertyPageInputVarsCommand(String label, Processing rdc)  {
		super(label);
		this.rdc = rdc;
		String[] sVals = null;
		// Each entry from getInputVarAt is read as {name, value, description}. Required is stored
		// as "false" and visible as "1", so undo brings entries back as optional and visible.
		int nSize = this.rdc.getInVarCount();
		if (nSize > 0)
		{
			this.oldValues = new Vector(nSize);
			for (int i = 0; i < this.rdc.getInVarCount(); i++)
			{
				sVals = this.rdc.getInputVarAt(i);
				// Null entries are dropped from the snapshot.
				if (sVals != null) {
					this.oldValues.add(new InputVarValueGroup(sVals[0], sVals[1], "false", sVals[2], "1"));	
				}
			}
		} else {
			// An empty (not null) snapshot keeps canUndo true, so undo can clear variables added
			// to a node that had none.
			oldValues = new Vector();
		}
	}
	
	/**
	 * Without a target node or a list there is nothing to apply.
	 */
	public boolean canExecute() {
		if (this.rdc == null || this.newValues == null)
			return false;
		return true;	
	}
	
	public boolean canUndo() {
		if (this.rdc == null || this.oldValues == null)
			return false;
		return true;
	}
	
	public void execute() {
		
		if (canExecute() == false)
			return;
		// The old list is cleared first, so the new values replace it rather than being appended.
		rdc.clearInputVars();
		InputVarValueGroup inVals = null;
		for (int i=0; i < newValues.size(); i++)
		{
			inVals = (InputVarValueGroup)newValues.get(i);
			// Entries without a name are skipped. Null value and description become "".
			if (inVals.sVariableName == null)
				continue;
			if (inVals.sValue == null)
				inVals.sValue = "";
			if (inVals.sDescription == null)
				inVals.sDescription = "";
			
			// Required is normalised case-insensitively, e.g. "TRUE" gives "true" and "yes" gives
			// "false". The group objects are changed in place, so a redo sees the already
			// normalised values.
			if (inVals.sRequiredFlag.equalsIgnoreCase("true"))
				inVals.sRequiredFlag = "true";
			else
				inVals.sRequiredFlag = "false";
			
			// Anything other than "0" counts as visible
			if (!inVals.sVisible.equals("0"))
					inVals.sVisible = "1";
			
			rdc.addInParam(inVals.sVariableName,inVals.sValue, inVals.sRequiredFlag, inVals.sDescription, inVals.sVisible,"");
		}
	}
	
	
	
	public void undo() {
		if (canUndo() == false)
			return;
		
		// Same clear-and-rebuild as execute, but fed from the snapshot taken at construction.
		rdc.clearInputVars();
			
		InputVarValueGroup inVals = null;
		for (int i=0; i < oldValues.size(); i++)
		{
			inVals = (InputVarValueGroup)oldValues.get(i);
			if (inVals.sVariableName == null)
				continue;
			if (inVals.sValue == null)
				inVals.sValue = "";
			if (inVals.sDescription == null)
				inVals.sDescription = "";
			
			if (inVals.sRequiredFlag.equalsIgnoreCase("true"))
				inVals.sRequiredFlag = "true";
			else
				inVals.sRequiredFlag = "false";
			
			// Anything other than "0" counts as visible
			if (!inVals.sVisible.equals("0"))
					inVals.sVisible = "1";

			rdc.addInParam(inVals.sVariableName,inVals.sValue, inVals.sRequiredFlag, inVals.sDescription, inVals.sVisible,"");
		}
	}


	/**
	 * @param name The name of the input variable.
	 * @param value The default value of an input variable.
	 * @param required Is it required for the form that calls it to fill this value or is it optional?  True = required, False = optional.
	 * @param description A description of the variable.
	 * @param visible 0 if the variable is invisible and 1 if visible.
	 *
	 */
		
	public void addInputVar(String name, String value, String required, String description, String visible)
	{
		// Recreates the list if setNewValuesVector(null) left it empty, so adds after that still
		// work.
		if (newValues == null) {
			newValues = new Vector(3);
		}
		newValues.add(new InputVarValueGroup(name, value, required, description, visible));
	}
	
	
	/**
	 * @return Returns the changedValues.
	 */
	public Vector getNewValuesVector() {
	
		return newValues;
	}
	/**
	 * @param changedValues The changedValues to set.
	 */
	public void setNewValuesVector(Vector changedValues) {
		newValues = changedValues;
	}
	/**
	 * @return Returns the oldValues.
	 */
	public Vector getOldValuesVector() {
		return oldValues;
	}
	/**
	 * @param values The oldValues to set.
	 */
	public void setOldValuesVector(Vector values) {
		oldValues = values;
	}
	/**
	 * @return Returns the RDC.
	 */
	public Processing getRDC() {
		return rdc;
	}
	/**
	 * @param RDC The RDC to set.
	 */
	public void setRDC(Processing RDC) {
		this.rdc = RDC;
	}
	
}
