/*
 * Turns a finished direct edit into a GrammarDirectEditCommand that carries the host's element,
 * its current text and the cell editor's value. A host whose model is not an IGrammarElement, or
 * is one that reports itself not editable, gets a null command.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.commands.GrammarDirectEditCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

public class GrammarDirectEditPolicy extends DirectEditPolicy {
	
	public GrammarDirectEditPolicy() {
	}
	
	
	protected Command getDirectEditCommand(DirectEditRequest req) {
		
		Object model = getHost().getModel();
		
		if (model instanceof IGrammarElement) {
			
			if (!((IGrammarElement)model).isEditable()) {
				return null;
			}
			
			GrammarDirectEditCommand command =
				new GrammarDirectEditCommand();
			
			command.setEditableModel((IGrammarElement) model);
			String oldText = ((IGrammarElement) model).getText();
			
			// A null text is stored as empty, so the command never holds a null old value.
			if (oldText == null) {
				oldText = "";//$NON-NLS-1$
			}
			
			command.setOldText(oldText);
			// The cell editor's value is cast to String, so the editor must hold text.
			command.setNewText((String) req.getCellEditor().getValue());
			return command;
		}
		
		else return null;
	}
	
	
	/**
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	protected void showCurrentEditValue(DirectEditRequest request) {
	}
}
