/*
 * Appends a palette element to the end of a dynamic container together with a connector element.
 * Execute prepares the model and connector, lets a subclass swap out a trailing rule end, inserts
 * the model and then adds the connector beside the palette model. Undo runs those steps in reverse
 * order.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;

public abstract class AppendFromPaletteBaseCommand extends
		CreateFromPaletteWithConnectorBaseCommand {
	public AppendFromPaletteBaseCommand() {
		super();
	}
	public AppendFromPaletteBaseCommand(String label) {
		super(label);
	}
	protected void doExecute() {
		if (getParentModel() instanceof IDynamicContainer) {
			prepareForExecute();
			replaceRuleEndByConnector();
			insertModel();
			insertConnector();
		}
	}
	protected void doUndo() {
		removeConnector();
		removeModel();
		restoreRuleEnd();
	}
	/**
	 * Empty hooks that a subclass overrides to replace and later restore the container's trailing
	 * end marker.
	 */
	protected void replaceRuleEndByConnector() {
	}
	protected void restoreRuleEnd() {
	}
	/**
	 * @see CreateFromPaletteWithConnectorBaseCommand#insertConnector()
	 */
	protected void insertConnector() {
		paletteModel.getParent().addChild(connector);
	}
	/**
	 * @see CreateFromPaletteBaseCommand#insertModel()
	 */
	protected void insertModel() {
		((IDynamicContainer) getParentModel()).addChild(modelToCreate);
	}
}
