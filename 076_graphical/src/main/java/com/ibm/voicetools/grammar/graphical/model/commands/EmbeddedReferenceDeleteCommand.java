/*
 * Deletes an embedded reference and also the indented block that displays its embedded rule, and
 * restores both on undo. prepareEmbeddedRuleForDeletion climbs from the reference's embedded rule
 * through rule sequence, stack and indented sequence to the enclosing StackContainer, recording
 * the block and its index. doExecute lets the superclass remove the reference before dropping the
 * block, and doUndo reverses that order.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.IEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.IndentedSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.StackContainer;

import java.util.List;

public class EmbeddedReferenceDeleteCommand extends RuleExpansionDeleteCommand
{
	protected IndentedSequenceContainer embeddedRuleContainerToDelete = null;
	protected StackContainer topContainer = null;
	/**
	 * Position of the block among topContainer's children, or -1 when unknown; in that case undo
	 * appends the block at the end.
	 */
	protected int deletedContainerIndex = -1;
	
	public EmbeddedReferenceDeleteCommand()
	{
		super();
	}

	public EmbeddedReferenceDeleteCommand(String label)
	{
		super(label);
	}
	
	protected void prepareEmbeddedRuleForDeletion()
	{
		// Any other kind of child leaves both fields null, so only the superclass deletion
		// happens.
		if(!(childToDelete instanceof IEmbeddedReference))
		{
			return;
		}
		IDynamicContainer embeddedRule = ((IEmbeddedReference)childToDelete).getEmbeddedRule().getParent();
		if(embeddedRule == null){return;}
		IDynamicContainer stack = embeddedRule.getParent();
		if(stack == null){return;}
		IDynamicContainer c = stack.getParent();
		if(!(c instanceof IndentedSequenceContainer))
		{
			return;
		}
		// Assigned before the StackContainer check, so a failed check leaves this set while
		// topContainer stays null, and the next doExecute runs the walk again.
		embeddedRuleContainerToDelete = (IndentedSequenceContainer)c;
		c = c.getParent();
		if(!(c instanceof StackContainer))
		{
			return;
		}
		topContainer = (StackContainer)c;
		List cc = topContainer.getChildren();
		if(cc == null){return;}
		if(cc.size() <= 0){return;}
		deletedContainerIndex = cc.indexOf(embeddedRuleContainerToDelete);
	}
	
	public void doExecute()
	{
		if(embeddedRuleContainerToDelete == null || topContainer == null)
		{
			prepareEmbeddedRuleForDeletion();
		}
		super.doExecute();
		if(embeddedRuleContainerToDelete != null && topContainer != null)
		{
			topContainer.removeChild(embeddedRuleContainerToDelete);
		}
	}

	public void doUndo()
	{
		super.doUndo();
		if(embeddedRuleContainerToDelete != null && topContainer != null)
		{
			if(deletedContainerIndex >= 0)
			{
			    topContainer.addChild(embeddedRuleContainerToDelete, deletedContainerIndex);
			}
			else
			{
			    topContainer.addChild(embeddedRuleContainerToDelete);
			}
		}
	}
	/**
	 * @return Returns the embeddedRuleContainerToDelete.
	 */
	public IndentedSequenceContainer getEmbeddedRuleContainerToDelete()
	{
		return embeddedRuleContainerToDelete;
	}
}
