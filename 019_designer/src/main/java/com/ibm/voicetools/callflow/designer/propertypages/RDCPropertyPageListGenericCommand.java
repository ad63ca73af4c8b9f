package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.callflow.designer.model.Processing;

import java.util.Vector;

import org.eclipse.gef.commands.Command;

/**
 * Undoable command that replaces one list stored in a Processing node. The list is addressed by a
 * property name and a config-vector name.
 */
public class RDCPropertyPageListGenericCommand extends Command {
	// In case of undo the original values will be stored here
	protected Vector oldValues = null;
	/**
	 * Flat list of triples, name, value, description, so two rows take six entries.
	 */
	protected Vector newValues = new Vector();

	protected Processing rdc = null;
	protected String sPropertyName;
	protected String sConfigVectorName;
	
	public RDCPropertyPageListGenericCommand() {
		
	}
	
	
	public RDCPropertyPageListGenericCommand(String label, String sProperty, String sConfigVector, Processing rdc)  {
		super(label);
		this.sPropertyName = sProperty;
		this.sConfigVectorName = sConfigVector;
		this.rdc = rdc;
		
		// Whatever list the node holds now becomes the undo state. Without one, an empty list is
		// used so canUndo stays true.
		Vector vGroup = this.rdc.getConfigVector(sPropertyName, sConfigVectorName);
		if (vGroup != null)
			oldValues = new Vector(vGroup);
		else
			oldValues = new Vector();
	}
	
	/**
	 * Both keys are needed to address the list.
	 */
	public boolean canExecute() {
		if (this.rdc == null || sPropertyName == null || 
			sConfigVectorName == null || this.newValues == null)
			return false;
		return true;	
	}
	
	public boolean canUndo() {
		if (this.rdc == null || sPropertyName == null || sConfigVectorName == null || this.oldValues == null)
			return false;
		return true;
	}
	
	public void execute() {
		
		if (canExecute() == false)
			return;
		// The list is cleared first so newValues replaces it rather than extending it.
		rdc.clearList(sPropertyName, sConfigVectorName);
		rdc.addUserItems(newValues, sPropertyName, sConfigVectorName);
	}
	
	
	
	public void undo() {
		if (canUndo() == false)
			return;
		
		rdc.clearList(sPropertyName, sConfigVectorName);
		
		for (int i=0; i < oldValues.size(); i++)
		{
			rdc.addConfigValue((Vector) oldValues.get(i), this.sPropertyName, this.sConfigVectorName);
		}
	}

	/**
	 * @return Returns the new values.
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
	
	public String getConfigVectorName() {
		return this.sConfigVectorName;
	}
	
	/**
	 * @param sConfigVectorName the configuration vector name.
	 */
	public void setConfigVectorName(String sConfigVectorName) {
		this.sConfigVectorName = sConfigVectorName;
	}

	/**
	 * @return Returns the property name.
	 */
	public String getPropertyName() {
		return this.sPropertyName;
	}
	/**
	 * @param sProperty the property name.
	 */
	public void setPropertyName(String sProperty) {
		this.sPropertyName = sProperty;
	}
	
	/**
	 * @param name The displayed name of the new item.
	 * @param var The value of the new item.
	 * @param description The third column of the new item.
	 * 
	 * This adds a new value for this list.
	 */
	public void addNewValue(String name, String var, String description) {
		// Recreated if it was set to null, so later adds still work.
		if (newValues == null) {
			newValues = new Vector();
		}
		// These three adds must stay in this order; the flat list is read back as name, value,
		// description triples.
		newValues.add(name);
		newValues.add(var);
		newValues.add(description);
	}
		
}
