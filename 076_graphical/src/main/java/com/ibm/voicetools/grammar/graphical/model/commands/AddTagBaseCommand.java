/*
 * Command that replaces a rule element with its tagged counterpart in the same parent container,
 * then reports the change to the source through the message manager. execute, undo and redo each
 * run the model step first and then, when propagates() is true, the matching propagation step.
 * doExecute resolves the parent and builds the tagged element once, snapshots the old element's
 * grammar data, then replaces it. doUndo snapshots the new tag's data before swapping back, so
 * that tag can then be deleted from the source.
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
import com.ibm.voicetools.grammar.graphical.model.OptionalReference;
import com.ibm.voicetools.grammar.graphical.model.OptionalReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleEndWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleItem;
import com.ibm.voicetools.grammar.graphical.model.RuleItemWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleReference;
import com.ibm.voicetools.grammar.graphical.model.RuleReferenceWithTag;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleChildTagCarrierGrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.TagData;

public class AddTagBaseCommand extends GrammarCommand {

	
	protected IRuleExpansion oldObject;
	protected IRuleExpansionWithTag newObject;
	protected IDynamicContainer parent = null;

	/**
	 * Captured on the first undo and reused on every later undo. infoOldObject, by contrast, is
	 * retaken on each execute and redo.
	 */
	protected GrammarData infoTagToDeleteOnUndo = null;
	protected GrammarData infoOldObject = null;
	
	public AddTagBaseCommand() {
		super();
	}

	/**
	 * @param label
	 */
	public AddTagBaseCommand(String label) {
		super(label);
	}

	public void execute() {
		doExecute();
		if (propagates()) {
			propagateExecute();
		}
	}

	public void undo() {
		doUndo();
		if (propagates()) {
			propagateUndo();
		}
	}


	public void redo() {
		doRedo();
		if (propagates()) {
			propagateRedo();
		}
	}

	protected void doExecute() {
		// The parent is looked up only once, so undo and redo always work in the container found
		// on the first execute.
		if (parent == null) {
			parent = oldObject.getParent();
			
		}
		
		if (newObject == null) {	
			// Reuses an element set through setNewObject or built by an earlier execute, so redo
			// puts back the same object.
			newObject = createElementForTag();
		}
		
		// where the old object stands in the source, taken before it is replaced
		infoOldObject = getGrammarData(oldObject);
		parent.replaceChild(oldObject, newObject);
	}

	protected void doUndo() {
		
		if (infoTagToDeleteOnUndo == null) {
			// Read while the tagged element is still in the model, before replaceChild restores
			// the old one.
			infoTagToDeleteOnUndo = getGrammarData(newObject.getTag());			
		}
		
		parent.replaceChild(newObject, oldObject);
	}
	
	protected void doRedo() {
		// Redo repeats the whole execute step, reusing parent and newObject but taking a fresh
		// snapshot of the old element.
		doExecute();
	}


	/**
	 * Creates the tagged counterpart of the old object, copying its tag text
	 * and model properties.
	 */
	public IRuleExpansionWithTag createElementForTag() {
		IRuleExpansionWithTag newObject = null;
		// The first matching instanceof decides the result. Tagged inputs map to a fresh object of
		// the same tagged type, and an unlisted type leaves newObject null.
		if (oldObject instanceof Connection) {
			newObject = new ConnectionWithTag();
		}
		else if (oldObject instanceof OptionalEmbeddedReference) {
			newObject = new OptionalEmbeddedReferenceWithTag();
		}
		else if (oldObject instanceof EmbeddedReference) {
			newObject = new EmbeddedReferenceWithTag();
		}
		else if (oldObject instanceof RuleItem) {
			newObject = new RuleItemWithTag();
		}
		else if (oldObject instanceof OptionalItem) {
			newObject = new OptionalItemWithTag();
		}
		else if (oldObject instanceof OptionalReference) {
			newObject = new OptionalReferenceWithTag();
		}
		else if (oldObject instanceof RuleReference) {
			newObject = new RuleReferenceWithTag();
		}
		else if (oldObject instanceof RuleEnd) {
			newObject = new RuleEndWithTag();
		}
		else if (oldObject instanceof ConnectionWithTag) {
			newObject = new ConnectionWithTag();
		}
		else if (oldObject instanceof OptionalEmbeddedReferenceWithTag) {
			newObject = new OptionalEmbeddedReferenceWithTag();
		}
		else if (oldObject instanceof EmbeddedReferenceWithTag) {
			newObject = new EmbeddedReferenceWithTag();
		}
		else if (oldObject instanceof RuleItemWithTag) {
			newObject = new RuleItemWithTag();
		}
		else if (oldObject instanceof OptionalItemWithTag) {
			newObject = new OptionalItemWithTag();
		}
		else if (oldObject instanceof OptionalReferenceWithTag) {
			newObject = new OptionalReferenceWithTag();
		}
		else if (oldObject instanceof RuleReferenceWithTag) {
			newObject = new RuleReferenceWithTag();
		}
		else if (oldObject instanceof RuleEndWithTag) {
			newObject = new RuleEndWithTag();
		}

		
		// Tag text is carried over only when the old element already had a tag; a null newObject
		// fails the instanceof test and skips this step.
		if (oldObject instanceof IRuleExpansionWithTag && newObject instanceof IRuleExpansionWithTag) {
			newObject.getTag().setText(((IRuleExpansionWithTag)oldObject).getTag().getText());
		}
		if (newObject != null) {
			if (oldObject instanceof DynamicModel && newObject instanceof DynamicModel) {
				((DynamicModel)newObject).copyAllFrom((DynamicModel)oldObject);
			}
			newObject.setBuiltFromSource(true);
		}
			
		return newObject;
	}
	
	/**
	 * @param oldObject The oldObject to set.
	 */
	public void setOldObject(IRuleExpansion oldObject) {
		this.oldObject = oldObject;
	}
	/**
	 * @return Returns the oldObject.
	 */
	public IRuleExpansion getOldObject() {
		return oldObject;
	}
	/**
	 * @return Returns the newObject.
	 */
	public IRuleExpansionWithTag getNewObject() {
		return newObject;
	}
	/**
	 * @param newObject The newObject to set.
	 */
	public void setNewObject(IRuleExpansionWithTag newObject) {
		this.newObject = newObject;
	}
	
	/**
	 * The source receives the tag, blank (a single space) until the tag editor applies its text: a
	 * tag between elements is created after the element before it; a tag on an element comes with
	 * the element, which replaces the old one.
	 */
	protected void propagateExecute() {
		String text = newObject.getTag().getText().length() == 0 ? " " : newObject.getTag().getText(); //$NON-NLS-1$
		GrammarData tag = getGrammarData(newObject.getTag());
		// The else branch relies on infoOldObject from doExecute; without that snapshot no message
		// is sent.
		if (tag instanceof TagData && ((TagData) tag).isStandAlone()) {
			((TagData) tag).setText(text);
			getMessageManager().sendCreateMessage("Tag Added", tag); //$NON-NLS-1$
		} else if (infoOldObject != null) {
			GrammarData element = getGrammarData(newObject);
			// Data that is not RuleChildTagCarrierGrammarData is still sent, but without tag text.
			if (element instanceof RuleChildTagCarrierGrammarData)
				((RuleChildTagCarrierGrammarData) element).setTagText(text);
			getMessageManager().sendModifyMessage("Tag Added", infoOldObject, element); //$NON-NLS-1$
		}
	}
	
	protected void propagateRedo() {
		propagateExecute();
	}

	protected void propagateUndo() {
		
		// The source is changed only when the snapshot was TagData; otherwise a line goes to
		// standard output and the source keeps the tag.
		if (infoTagToDeleteOnUndo instanceof TagData) {
			getMessageManager().sendDeleteMessage("Tag Deleted", infoTagToDeleteOnUndo); //$NON-NLS-1$
		}
		else {
			System.out.println("Error, unable to undo in source"); //$NON-NLS-1$			
		}
	}

}
