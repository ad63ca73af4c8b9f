/*
 * Appends a palette expansion to a rule sequence and keeps the sequence terminated. If the
 * container's last child is a rule end, prepareForExecute saves it and builds a replacement
 * connection, a tagged one copying the tag text when the end carries a tag. Execute swaps the end
 * for that connection, appends the model and then a new RuleEnd as its connector. Undo removes the
 * connector and the model, then puts the saved end back.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.Connection;
import com.ibm.voicetools.grammar.graphical.model.ConnectionWithTag;
import com.ibm.voicetools.grammar.graphical.model.IConnector;
import com.ibm.voicetools.grammar.graphical.model.IRuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleEndWithTag;
import com.ibm.voicetools.grammar.graphical.model.Tag;

import java.util.List;

public class AppendRuleExpansionFromPaletteCommand extends
		AppendFromPaletteBaseCommand {
	protected IRuleEnd end = null;
	protected IConnector endReplacement = null;
	public AppendRuleExpansionFromPaletteCommand() {
		super();
	}
	public AppendRuleExpansionFromPaletteCommand(String label) {
		super(label);
	}
	/**
	 * A new instance of a model is created and to be added to the parent.
	 */
	protected void createModelToAdd() {
		// The palette instance itself is inserted, not a copy, while the drop size is copied so
		// the model gets its own Dimension.
		modelToCreate = paletteModel;
		if (getDropSize() != null) 
			modelToCreate.setSize(getDropSize().getCopy());
	}
	protected void createConnector() {
		if (connector == null) {
			connector = new RuleEnd();
		}
	}
	public void prepareForExecute() {
		super.prepareForExecute();
		// save old end
		if (needToReplaceRuleEnd()) {
			List children = ((IDynamicContainer) getParentModel()).getChildren();
			// The cast holds because needToReplaceRuleEnd just confirmed the last child is an
			// IRuleEnd, and the replacement is built only once so redo reuses it.
			end = (IRuleEnd) children.get(children.size() - 1);
			if (endReplacement == null) endReplacement = createRuleEndReplacement();
		}
	}
	
	protected IConnector createRuleEndReplacement() {
		List children = ((IDynamicContainer) getParentModel()).getChildren();
		// A RuleEndWithTag yields a ConnectionWithTag with the same tag text, and every other
		// case, including null or empty children, gets a plain Connection.
		if (children == null) return new Connection();
		if (children.size() > 0) {
			Object obj = children.get(children.size() - 1);
			if (obj instanceof IRuleEnd) {
				if (obj instanceof RuleEndWithTag) {
					Tag t = ((RuleEndWithTag)obj).getTag();
					ConnectionWithTag ct = new ConnectionWithTag();
					ct.getTag().setText(t.getText());
					return ct;
				}
				else {
					return new Connection();
				}
			}
		} 
		return new Connection();
	}

	
	protected boolean needToReplaceRuleEnd() {
		List children = ((IDynamicContainer) getParentModel()).getChildren();
		if (children == null) return false;
		if (children.size() > 0) {
			Object obj = children.get(children.size() - 1);
			if (obj instanceof IRuleEnd) {
				return true;
			}
		} 
		return false;		
	}
	protected void replaceRuleEndByConnector() {
		if (!needToReplaceRuleEnd()) return;		
		IDynamicContainer container = (IDynamicContainer) getParentModel();
		if (end != null) {
			container.removeChild(end);
			if (endReplacement == null) endReplacement = new Connection();
			container.addChild(endReplacement);
		}
	}
	protected void restoreRuleEnd() 
	{	
		if (endReplacement != null) {
			// Removes the replacement from whatever container currently holds it, so a replacement
			// that has no parent leaves the model unchanged.
			IDynamicContainer container = endReplacement.getParent();
			if (container != null) {
				container.removeChild(endReplacement);
				if (end!=null) 
					container.addChild(end);
			}
		}
	}
	public IConnector getEndReplacement() {
		return endReplacement;
	}
	public void setEndReplacement(IConnector endReplacement) {
		this.endReplacement = endReplacement;
	}
}
