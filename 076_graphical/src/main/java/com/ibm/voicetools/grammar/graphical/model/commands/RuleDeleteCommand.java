package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.StackContainer;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;

import org.eclipse.ui.IEditorPart;

/**
 * Deletes a rule: the stack holding the rule's sequence leaves the grammar, back at its place on
 * undo. The source page is told of the deleted rule, and of it created again on undo.
 */
public class RuleDeleteCommand extends GrammarDeleteCommand {
	protected int deletedIndex = -1;
	protected GrammarData oldData = null;

	public RuleDeleteCommand() {
		super();
	}

	public RuleDeleteCommand(String label) {
		super(label);
	}

	protected void doExecute() {
		deletedIndex = contentsModel.getChildren().indexOf(childToDelete);
		if (oldData == null && getMessageManager() != null && childToDelete instanceof StackContainer)
			oldData = getMessageManager().getGrammarData(((StackContainer) childToDelete).getRule());
		contentsModel.removeChild(childToDelete);
	}

	protected void doUndo() {
		if (deletedIndex >= 0)
			contentsModel.addChild(childToDelete, deletedIndex);
		else
			contentsModel.addChild(childToDelete);
	}

	protected GrammarMessageManager getMessageManager() {
		IEditorPart part = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
		if (part instanceof GrammarBuilderEditor)
			return ((GrammarBuilderEditor) part).getMessageManager();
		return null;
	}

	protected void propagateExecute() {
		if (oldData != null && getMessageManager() != null)
			getMessageManager().sendDeleteMessage("Rule Deleted", oldData); //$NON-NLS-1$
	}

	protected void propagateUndo() {
		if (oldData != null && getMessageManager() != null)
			getMessageManager().sendCreateMessage("Rule Created", oldData); //$NON-NLS-1$
	}
}
