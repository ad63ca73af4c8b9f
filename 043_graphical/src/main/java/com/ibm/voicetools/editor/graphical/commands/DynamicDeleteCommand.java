/*
 * Undoable command that removes a child model from a container on execute and adds it back on
 * undo, the mirror of the create command. It extends Command directly but carries the same
 * IDynamicCommand marker as the DynamicCommand subclasses.
 */
package com.ibm.voicetools.editor.graphical.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.gef.commands.Command;

public class DynamicDeleteCommand extends Command implements IDynamicCommand {

	protected IDynamicContainer contentsModel;
	protected IDynamicModel childToDelete;

	public DynamicDeleteCommand(String label) {
		super(label);
	}
	
	public DynamicDeleteCommand() {
		super();
	}

		public void setChildToDelete(IDynamicModel cModel){
			childToDelete = cModel;
		}

		public void setContentsModel(IDynamicContainer cModel){
			contentsModel = cModel;
		}
		
		/**
		 * Both setters must be called first, because execute and undo dereference contentsModel
		 * and pass childToDelete through as given.
		 */
		public void execute(){
			contentsModel.removeChild(childToDelete);
		}
		
		public void undo(){
			contentsModel.addChild(childToDelete);
		}


}
