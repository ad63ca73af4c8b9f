/*
 * Removes one child from a rule expansion's contents model, together with the connector that
 * follows it, and puts both back on undo. When the follower is the rule's end marker, the
 * connector before the child is removed too and a fresh RuleEnd is appended, so the shortened
 * chain still ends properly. setChildToDelete finds the follower, doExecute edits the model and
 * captures the grammar data once, and the propagate methods send that data to the source view as a
 * delete or re-create message.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.Connection;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.ItemData;
import com.ibm.voicetools.grammar.synchronizer.data.OneOfData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleRefData;
import com.ibm.voicetools.grammar.synchronizer.data.TagData;
import com.ibm.voicetools.grammar.synchronizer.data.TokenData;

import org.eclipse.ui.IEditorPart;

/**
 *
 * Default Delete command for all elements not handled by the specific GrammarDeleteCommands
 * This also handles the complexity of removing edges in rule expansions.
 * 
 **/
public class RuleExpansionDeleteCommand extends GrammarDeleteCommand {
	/**
	 * Position of the child when it was last deleted; the undo that inserts at an index uses it.
	 */
	protected int deletedIndex = 0;
	/**
	 * The Connection or RuleEnd right after the child; left null when the child is the first or
	 * last entry.
	 */
	protected IDynamicModel followingConnector;
	/**
	 * Filled only when the follower is a RuleEnd, from the entry just before the child when that
	 * entry is a Connection.
	 */
	protected Connection previousConnector = null;
	protected RuleEnd newRuleEnd = null;
	protected GrammarData oldData = null;

	public RuleExpansionDeleteCommand() {
		super();
	}
	
	public RuleExpansionDeleteCommand(String label) {
		super(label);
	}
	
	public void doExecute() {
		// Taken again on each execute, so a redo after an undo uses the child's current position.
		deletedIndex = contentsModel.getChildren().indexOf(childToDelete);
		// Captured only on the first execute, so redo sends the same data that the first delete
		// sent.
		if (oldData == null) {
			oldData = getGrammarData();
		}
		if (followingConnector != null){
			if (followingConnector instanceof RuleEnd){
				if (previousConnector == null){
					Object o = contentsModel.getChildren().get(deletedIndex -1);
					if (o instanceof Connection){
						previousConnector = (Connection)o;
					}
						
				}
				// Created once and reused on redo, so undo removes the same object that execute
				// added.
				if (newRuleEnd == null){
					newRuleEnd = new RuleEnd();
				}
				if (previousConnector != null){
					contentsModel.removeChild(previousConnector);
				}
				contentsModel.addChild(newRuleEnd);
			}
			contentsModel.removeChild(followingConnector);
		}
		contentsModel.removeChild(childToDelete);
	}

	/**
	 * Returns null when the active editor is not a GrammarBuilderEditor or has no message manager;
	 * with null data, both propagate methods send nothing.
	 */
	private GrammarData getGrammarData() {
		IEditorPart part = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();		
		if (part instanceof com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor) {			
			GrammarMessageManager messageManager = ((com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor) part).getMessageManager();			
			if (messageManager != null) { 
				return messageManager.getGrammarData((IGrammarModel)childToDelete);				
			}
		}
		return null;
	}
	
	public void doUndo() {
		
		// A non-null newRuleEnd means execute took the rule-end path, so the removed entries sat
		// at the tail and are appended back in order. Example: [A, c1, B, end] became [A, newEnd]
		// and is rebuilt as [A, c1, B, end].
		if (newRuleEnd != null){
			contentsModel.removeChild(newRuleEnd);
			if (previousConnector != null){
				contentsModel.addChild(previousConnector);
			}
			contentsModel.addChild(childToDelete);
			if (followingConnector != null){
			contentsModel.addChild(followingConnector);
			}
		} else {
			// Inserting the follower first and then the child at the same index puts the child
			// back before it. Example: deleting B at 2 from [A, c1, B, c2, C] gives [A, c1, C],
			// and undo rebuilds [A, c1, B, c2, C].
			if (followingConnector != null){
				contentsModel.addChild(followingConnector, deletedIndex);
			}
			contentsModel.addChild(childToDelete, deletedIndex);
		}
	}

	/**
	 * @see com.ibm.voicetools.grammar.graphical.model.commands.GrammarDeleteCommand#setChildToDelete(IDynamicModel)
	 */
	public void setChildToDelete(IDynamicModel child) {
		super.setChildToDelete(child);
		// Finds the follower only when contentsModel is already set, and keeps a follower that was
		// already set.
		if(contentsModel != null){
			deletedIndex = contentsModel.getChildren().indexOf(child);
			if (followingConnector == null){
				// A follower is taken only when the child is neither first nor last, so deleting
				// the first or last entry removes just the child.
				if (deletedIndex > 0 && deletedIndex +1 < contentsModel.getChildren().size()){
					Object o = contentsModel.getChildren().get(deletedIndex +1);	
					if (o instanceof Connection || o instanceof RuleEnd){
						followingConnector = (IDynamicModel)o;
					}
				}
			}
		}
	}

	public int getDeletedIndex() {
		return deletedIndex;
	}

	public IDynamicModel getFollowingConnector() {
		return followingConnector;
	}

	public void setFollowingConnector(IDynamicModel followingConnector) {
		this.followingConnector = followingConnector;
	}

	/**
	 * Inform the source view that the element was deleted.
	 */
	protected void propagateExecute() {
		IEditorPart part = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
		if (part instanceof com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor) {
			GrammarMessageManager messageManager = ((com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor) part).getMessageManager();
			if (messageManager != null && oldData != null) {
				messageManager.sendDeleteMessage("Element Deleted", oldData);
			}
		}
	}

	/**
	 * Inform the source view that the deleted item has been restored.
	 */
	protected void propagateUndo() {
		// With no captured data, there is nothing to re-create in the source view.
		if (oldData == null) {
			return;
		}
		// Check for active grammar editor, exit if not found.
		IEditorPart part = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
		if (!(part instanceof com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor)) {
			return;
		}

		// Get the editor's messageManager
		GrammarMessageManager messageManager = ((com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor) part).getMessageManager();
		
		// Be sure we found and instance of the message manager
		if (messageManager == null) {
			return;
		}
		
		// Inform source view each possible type of child that was created
		if (oldData instanceof ItemData) {
			messageManager.sendCreateMessage("Item Created", oldData);
		} else if (oldData instanceof OneOfData) {
		} else if (oldData instanceof RuleData) {
			if (childToDelete instanceof IRule && !(childToDelete instanceof EmbeddedRule)) {
				messageManager.sendCreateMessage("Rule Created", oldData);
			} else if (childToDelete instanceof EmbeddedRule) {
			}
		} else if (oldData instanceof RuleRefData) {
			messageManager.sendCreateMessage("Rule Reference Created", oldData);
		} else if (oldData instanceof TagData) {
		} else if (oldData instanceof TokenData) {
			messageManager.sendCreateMessage("Token Created", oldData);
		}
	}

}
