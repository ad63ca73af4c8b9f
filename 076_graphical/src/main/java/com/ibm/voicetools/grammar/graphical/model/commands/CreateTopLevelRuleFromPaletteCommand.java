/*
 * Creates a new top-level rule from the palette. The dropped rule is wrapped in a
 * RuleSequenceContainer inside a new TopStackContainer, that wrapper is added to the parent, and a
 * RuleEnd connector is appended after the rule in its sequence container. Undo removes the
 * connector first and then the wrapper.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.StackContainer;
import com.ibm.voicetools.grammar.graphical.model.TopStackContainer;

public class CreateTopLevelRuleFromPaletteCommand extends
		CreateFromPaletteWithConnectorBaseCommand {
	protected RuleSequenceContainer ruleSequenceContainerModel;
	public CreateTopLevelRuleFromPaletteCommand() {
		super();
	}
	public CreateTopLevelRuleFromPaletteCommand(String label) {
		super(label);
	}
	/**
	 * A new instance of a model is created and to be added to the parent.  Rule needs to be 
	 * placed in rule sequence container with stack & top stack container.
	 */
	protected void createModelToAdd() {
		// The wrapper, not the palette rule, is the model added to the parent, so the drop size is
		// applied to the wrapper.
		modelToCreate = new TopStackContainer();
		if (getDropSize() != null) 
			((StackContainer)modelToCreate).setSize(getDropSize().getCopy());
		ruleSequenceContainerModel = new RuleSequenceContainer();
		ruleSequenceContainerModel.addChild(paletteModel);	
		((StackContainer)modelToCreate).addChild(ruleSequenceContainerModel);
	}
	protected void doExecute() {
		if (getParentModel() instanceof IDynamicContainer) {
			prepareForExecute();
			insertModel();
			insertConnector();
		}
	}
	protected void insertModel() {
		((IDynamicContainer) getParentModel()).addChild(modelToCreate);
		
	}
	protected void doUndo() {
		removeConnector();
		removeModel();
	}
	protected void createConnector() {
		if (connector == null)
			connector = new RuleEnd();
	}
	/**
	 * @see CreateFromPaletteWithConnectorBaseCommand#insertConnector()
	 */
	protected void insertConnector() {
		// The palette rule's parent here is ruleSequenceContainerModel, so the RuleEnd follows the
		// rule inside that sequence.
		paletteModel.getParent().addChild(connector);
	}
}
