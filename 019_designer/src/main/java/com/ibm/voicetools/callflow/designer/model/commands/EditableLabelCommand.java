/*
 * Command that edits an Editable model. For a Goto it swaps the integer target; for anything else
 * it swaps the text. Each constructor fills only one of newName or newInt. Execute, undo, redo and
 * canExecute all branch on whether the model is a Goto.
 */
package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.Goto;

import org.eclipse.gef.commands.Command;

public class EditableLabelCommand extends Command {
	private Editable model;

	private String oldName;

	private String newName;

	private Integer oldInt ;

	private Integer newInt;
	
	public EditableLabelCommand(Editable model, String newName) {
		this.model = model;
		if (newName != null) {
			this.newName = newName;
		} else {
			this.newName = ""; //$NON-NLS-1$
		}
	}
	
	public EditableLabelCommand(Editable model, Integer gotoVal) {
		this.model = model;
		if (gotoVal != null) {
			this.newInt = gotoVal;
		} else {
			// A null target becomes 0.
			this.newInt = new Integer(0);
		}
	}

	public void execute() {
		if (model instanceof Goto)
		{
			oldInt = ((Goto)model).getGotoInt();
			((Goto)model).setGotoInt(newInt);
		}
		else
		{
			oldName = model.getText();
			model.setText( newName);
		}
	}
	public void undo() {
		if (model instanceof Goto) {
			((Goto) model).setGotoInt(oldInt);
		} else {
			model.setText(oldName);
		}
	}

	public boolean canExecute() {
		if (model instanceof Goto)
		{
			Integer currentInt = ((Goto)model).getGotoInt();
			// Reports nothing to do when the Goto already holds the requested value; for example,
			// a current 3 and a new 3 give false.
			if (currentInt.compareTo(newInt) == 0) {
				return false;
			}
			return true;
		} 
		else
		{

		 String szCurrent = model.getText();
		 
			if (((newName == "") && (szCurrent == "")) || newName.equals(szCurrent)) {
				return false;
			}
			return true;
		}
	}
	
	//Command has been executed and undone, now want to redo the execution
	public void redo()
	{
		if (model instanceof Goto) {
			((Goto) model).setGotoInt(newInt);
		} else {
			model.setText(newName);
		}
	}

}
