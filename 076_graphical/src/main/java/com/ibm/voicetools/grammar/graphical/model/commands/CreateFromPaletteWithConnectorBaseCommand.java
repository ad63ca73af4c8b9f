/*
 * Extends palette creation with a second model element, a connector, which each subclass creates
 * and inserts. prepareForExecute builds the model and the connector at most once each, so repeated
 * execute and redo calls reuse the same two objects instead of making new ones.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

public abstract class CreateFromPaletteWithConnectorBaseCommand extends
		CreateFromPaletteBaseCommand {
	protected IDynamicModel connector;
	public CreateFromPaletteWithConnectorBaseCommand() {
		super();
	}
	public CreateFromPaletteWithConnectorBaseCommand(String label) {
		super(label);
	}
	protected abstract void createConnector();
	protected abstract void insertConnector();

	protected void removeConnector() {
		connector.getParent().removeChild(connector);
	}
	public IDynamicModel getConnector() {
		return connector;
	}
	public void setConnector(IDynamicModel newConnector) {
		connector = newConnector;
	}

	public void prepareForExecute() {
		if (modelToCreate == null)
			createModelToAdd();
		if (connector == null)
			createConnector();
	}
}
