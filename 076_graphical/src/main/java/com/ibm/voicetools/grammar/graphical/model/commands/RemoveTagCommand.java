/*
 * Swaps an element that carries a tag for an untagged element of the matching kind in the same
 * parent, which removes the tag, and reports the deletion to the source. Execute looks up the
 * tag's grammar data, the parent and the replacement only on the first run, so redo reuses the
 * same objects and undo can swap them back. Undo therefore depends on an earlier execute having
 * set the parent. Undo reports the tag text as modified rather than sending a create.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.Connection;
import com.ibm.voicetools.grammar.graphical.model.ConnectionWithTag;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansionWithTag;
import com.ibm.voicetools.grammar.graphical.model.OptionalEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.OptionalEmbeddedReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.OptionalItem;
import com.ibm.voicetools.grammar.graphical.model.OptionalItemWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleEndWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleItem;
import com.ibm.voicetools.grammar.graphical.model.RuleItemWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleReference;
import com.ibm.voicetools.grammar.graphical.model.RuleReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.Tag;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.TagData;

/**
 * One action exchange an old object for a new object on the model.
 */
public class RemoveTagCommand extends GrammarCommand {

	/**
	 * Tagged element to be replaced; it must be set with setOldObject before execution.
	 */
	protected IRuleExpansionWithTag oldObject;
	protected IRuleExpansion newObject;
	protected IDynamicContainer parent = null;
	/**
	 * Grammar data of the old object's tag, captured before the swap and used for the delete
	 * message.
	 */
	protected GrammarData infoTagToDelete = null;

	/**
	 * Constructor for the command.
	 */
	public RemoveTagCommand() {
		super();
	}

	/**
	 * Constructor for the command.
	 */
	public RemoveTagCommand(String label) {
		super(label);
	}

	/**
	 * Implements the command.
	 */
	protected void doExecute() 
	{
		if (infoTagToDelete == null)
		    infoTagToDelete = this.getGrammarData(oldObject.getTag());
		
		if (parent == null)
			parent = oldObject.getParent();
			
		if (newObject == null)
			newObject= createElementWithNoTag();
		
		// The replacement takes the old object's place in the parent's children.
		parent.replaceChild(oldObject, newObject);
	}

	/**
	 * Implements the command.
	 */
	protected void doUndo() 
	{
		parent.replaceChild(newObject, oldObject);
	}
	
	/**
	 * Implements the command.
	 */
	protected void doRedo() 
	{
		doExecute();
	}

	/**
	 * Perform the deletion.
	 */
	public void execute() 
	{
		doExecute();
		if (this.propagates())
			this.propagateExecute();
	}

	/**
	 * This is called to Undo the command.
	 */
	public void undo() 
	{
		doUndo();
		if (this.propagates())
		    this.propagateUndo();
	}

	/**
	 * This is called to Redo the command.
	 */
	public void redo() 
	{
		doRedo();
		if (this.propagates())
		    this.propagateRedo();
	}
	
	/**
	 * Creates an element without a tag that is the same to the parameters given.
	 */
	public IRuleExpansion createElementWithNoTag(){
		IRuleExpansion newObject=null;
		// The first matching type wins, so the order of these checks decides the result for an
		// object matching several of them; an unlisted type leaves null.
		if (oldObject instanceof ConnectionWithTag)
			newObject= new Connection();
		else if (oldObject instanceof OptionalEmbeddedReferenceWithTag)
			newObject= new OptionalEmbeddedReference();
		else if (oldObject instanceof EmbeddedReferenceWithTag)
			newObject= new EmbeddedReference();
		else if (oldObject instanceof RuleItemWithTag)
			newObject= new RuleItem();
		else if (oldObject instanceof OptionalItemWithTag)
			newObject= new OptionalItem();
		else if (oldObject instanceof RuleReferenceWithTag)
			newObject= new RuleReference();
		else if (oldObject instanceof RuleEndWithTag)
			newObject= new RuleEnd();

		if (newObject != null) {
			// Copies the old element's state into the new one only when both are dynamic models,
			// then marks it as built from source.
			if ( (oldObject instanceof DynamicModel) && (newObject instanceof DynamicModel) )
			    ((DynamicModel)newObject).copyAllFrom((DynamicModel)oldObject);
		    newObject.setBuiltFromSource(true);
		}
		return newObject;
	}

	public void setOldObject(IRuleExpansionWithTag oldObject){
		this.oldObject=oldObject;
	}

	/**
	 * @return IRuleExpansionWithTag
	 */
	public IRuleExpansionWithTag getOldObject() {
		return oldObject;
	}

	/**
	 * @return IRuleExpansion
	 */
	public IRuleExpansion getNewObject() {
		return newObject;
	}

protected void propagateExecute()
{
	// Only tag data is sent as a delete; any other data just prints an error, and nothing is sent.
	if (infoTagToDelete instanceof TagData)
	{
		this.getMessageManager().sendDeleteMessage("Tag Deleted",infoTagToDelete);
	}
	else
	{
		System.out.println("Error, unable to update source");
		return;
	}
}

protected void propagateUndo(){
  // Sends a modify message for the restored tag with an empty previous text and the tag's current
  // text.
  Tag tag =oldObject.getTag();
  tag.sendModifyMessage("" , tag.getText());
}
}
