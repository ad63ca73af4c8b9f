package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;

// a base class for appending alternative rules
public class AppendIntoAlternativeBaseCommand extends
		CreateFromPaletteBaseCommand {
	public AppendIntoAlternativeBaseCommand() {
		super();
	}
	public AppendIntoAlternativeBaseCommand(String label) {
		super(label);
	}
	/**
	 * Nothing is created or added unless the parent model is a dynamic container.
	 */
	protected void doExecute() {
		if (getParentModel() instanceof IDynamicContainer) {
			prepareForExecute();
			insertModel();
		}
	}
	protected void doUndo() {
		removeModel();
	}
	/**
	 * A new instance of a model is created and to be added to 
	 * the parent.  
	 */
	protected void createModelToAdd() {
		// The palette model itself is inserted, not a copy; only the drop size is copied.
		modelToCreate = paletteModel;
		if (getDropSize() != null) 
			modelToCreate.setSize(getDropSize().getCopy());
	}
	protected void insertModel() {
		((IDynamicContainer)getParentModel()).addChild(modelToCreate);
		
	}
}
