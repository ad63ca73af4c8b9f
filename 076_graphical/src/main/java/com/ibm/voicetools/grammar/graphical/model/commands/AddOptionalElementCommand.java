/*
 * Replace command that swaps a required rule element for its optional counterpart, with or without
 * a tag: an item, embedded reference or rule reference. The new element copies the old model's
 * properties and gets repeat "0-1". Grammar data for the old and new element is captured on the
 * first execution and kept. propagateExecute reports a modify from old to new, and propagateUndo
 * reports the reverse, so the source follows each undo and redo. The message id depends on the
 * kind of grammar data.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.OptionalEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.OptionalEmbeddedReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.OptionalItem;
import com.ibm.voicetools.grammar.graphical.model.OptionalItemWithTag;
import com.ibm.voicetools.grammar.graphical.model.OptionalReference;
import com.ibm.voicetools.grammar.graphical.model.OptionalReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleItem;
import com.ibm.voicetools.grammar.graphical.model.RuleItemWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleReference;
import com.ibm.voicetools.grammar.graphical.model.RuleReferenceWithTag;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.ItemData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleRefData;
import com.ibm.voicetools.grammar.synchronizer.data.TokenData;

public class AddOptionalElementCommand extends GrammarReplaceCommand {

	/**
	 * Snapshots of the element before and after the replacement; both survive undo and redo, so
	 * every message pairs the same two records.
	 */
	protected GrammarData oldData = null;
	protected GrammarData newData = null;
	
	public AddOptionalElementCommand() {
	}

	/**
	 * @param label
	 */
	public AddOptionalElementCommand(String label) {
		super(label);
	}


	protected void doExecute() {
		
		if (oldData == null) {
			// Captured only once and read before super.doExecute, so the snapshot describes the
			// element that is about to be replaced.
			oldData = getGrammarData(oldObject);
		}
		
		super.doExecute();
		
		if (newData == null) {
			newData = getGrammarData(newObject);
			// The data also gets repeat "0-1", so the modify message carries the same value that
			// createNewObject set on the model.
			newData.setPropertyValue("repeat", "0-1");//$NON-NLS-1$ //$NON-NLS-2$
		}		
		
	}
	protected void doUndo() {
		super.doUndo();
	}

	/**
	 * @return com.ibm.voicetools.grammar.graphical.model.IGrammarModel
	 */
	public IGrammarModel createNewObject() {
		IRuleExpansion newObject = null;
		// A type not listed here leaves newObject null, and null is what gets returned.
		if (oldObject instanceof RuleItem) {
			newObject = new OptionalItem();
		}
		else if (oldObject instanceof RuleItemWithTag) {
			newObject = new OptionalItemWithTag();
		}
		else if (oldObject instanceof EmbeddedReference) {
			newObject = new OptionalEmbeddedReference();
		}
		else if (oldObject instanceof EmbeddedReferenceWithTag) {
			newObject = new OptionalEmbeddedReferenceWithTag();
		}
		else if (oldObject instanceof RuleReference) {
			newObject = new OptionalReference();
		}
		else if (oldObject instanceof RuleReferenceWithTag) {
			newObject = new OptionalReferenceWithTag();
		}

		if (newObject != null) {
			// Properties are copied before repeat is set, so a copied repeat value is overwritten
			// by "0-1" rather than the other way round.
			if (oldObject instanceof DynamicModel && newObject instanceof DynamicModel) {
				((DynamicModel)newObject).copyAllFrom((DynamicModel)oldObject);
			}
			newObject.setBuiltFromSource(true);
			newObject.setPropertyValue("repeat", "0-1",true);//$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return newObject;
	}

	protected void propagateExecute() {
		
		// A null id suppresses the message; this happens for data that is neither TokenData,
		// ItemData nor RuleRefData.
		String messageID = getMessageId(oldData);
		
		if (messageID != null) {
			getMessageManager().sendModifyMessage(messageID, oldData, newData);	
		}
		
	}
	
	protected void propagateUndo() {
		// Undo uses the same snapshots with the arguments swapped, so the source goes from the new
		// state back to the old.
		String messageID = getMessageId(newData);
		
		if (messageID != null) {
			getMessageManager().sendModifyMessage(messageID, newData, oldData);	
		}		
	}


	protected String getMessageId(GrammarData theGrammarData) {
		// The first matching data type chooses the id; any other type yields null.
		String messageId = null;
		if (theGrammarData instanceof TokenData) {
			messageId = "Token Edited"; //$NON-NLS-1$
		} else if (theGrammarData instanceof ItemData) {
			messageId = "Item Edited";//$NON-NLS-1$
		} else if (theGrammarData instanceof RuleRefData) {
			messageId = "Rule Reference Edited";//$NON-NLS-1$
		}
		return messageId;
	}

}
