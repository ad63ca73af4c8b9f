/*
 * Undoable command that adds one model to a container on execute and removes it again on undo.
 * Both setters must be called before execute, since execute dereferences contentsModel.
 */
package com.ibm.voicetools.editor.graphical.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

public class DynamicCreateCommand extends DynamicCommand {

	protected IDynamicContainer contentsModel;
	protected IDynamicModel model;

	public void setContentsModel(IDynamicContainer cModel){
		contentsModel = cModel;
	}
	
	public void setModelCreated(IDynamicModel model){
		this.model = model;
	}
	
	public void execute(){
		contentsModel.addChild(model);
	}
	
	public void undo(){
		contentsModel.removeChild(model);
	}
	
}
