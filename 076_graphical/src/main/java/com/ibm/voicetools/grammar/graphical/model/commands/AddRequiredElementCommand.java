/*
 * Replace command that turns an optional rule element back into its required counterpart, with or
 * without a tag: an item, embedded reference or rule reference. The new element copies all of the
 * old model's properties and gets the repeat value held in newRepeatValue. Grammar data snapshots
 * of the old and new element are taken on the first execution. Those snapshots feed modify
 * messages, old to new on execute and new to old on undo, and the message id is chosen by the kind
 * of data.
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

public class AddRequiredElementCommand extends GrammarReplaceCommand {

	protected GrammarData oldData = null;
	protected GrammarData newData = null;
	/**
	 * Applied to both the new model and its grammar data. It defaults to an empty string and must
	 * be set before the first execute to take effect; setting "1-3" beforehand gives the new
	 * element and its data repeat "1-3".
	 */
	protected String newRepeatValue = ""; //$NON-NLS-1$
	
	public AddRequiredElementCommand() {
	}

	/**
	 * @param label
	 */
	public AddRequiredElementCommand(String label) {
		super(label);
	}


	protected void doExecute() {
		
		if (oldData == null) {
			// Read once, before super.doExecute, so later redos send the snapshot of the optional
			// element as it was first replaced.
			oldData = getGrammarData(oldObject);
		}
		
		super.doExecute();
		
		if (newData == null) {
			newData = getGrammarData(newObject);
			// The repeat value is written into the data snapshot so the modify message matches the
			// model value set in createNewObject.
			newData.setPropertyValue("repeat",newRepeatValue); //$NON-NLS-1$
		}		
		
	}

	/**
	 * @return com.ibm.voicetools.grammar.graphical.model.IGrammarModel
	 */
	public IGrammarModel createNewObject() {
		IRuleExpansion newObject = null;
		// Only the six optional types map to a required type; anything else returns null.
		if (oldObject instanceof OptionalItem) {
			newObject = new RuleItem();
		}
		else if (oldObject instanceof OptionalItemWithTag) {
			newObject = new RuleItemWithTag();
		}
		else if (oldObject instanceof OptionalEmbeddedReference) {
			newObject = new EmbeddedReference();
		}
		else if (oldObject instanceof OptionalEmbeddedReferenceWithTag) {
			newObject = new EmbeddedReferenceWithTag();
		}
		else if (oldObject instanceof OptionalReference) {
			newObject = new RuleReference();
		}
		else if (oldObject instanceof OptionalReferenceWithTag) {
			newObject = new RuleReferenceWithTag();
		}

		if (newObject != null) {
			// The repeat value is applied after copyAllFrom, so it replaces whatever repeat the
			// optional element carried, for example "0-1".
			if (oldObject instanceof DynamicModel && newObject instanceof DynamicModel) {
				((DynamicModel)newObject).copyAllFrom((DynamicModel)oldObject);
			}
			newObject.setBuiltFromSource(true);
			newObject.setPropertyValue("repeat",newRepeatValue,true); //$NON-NLS-1$
		}
		
		return newObject;
	}

	protected void propagateExecute() {
		
		// No message is sent when the old data is not token, item or rule-reference data.
		String messageID = getMessageId(oldData);
		
		if (messageID != null) {
			getMessageManager().sendModifyMessage(messageID, oldData, newData);	
		}
		
	}
	
	protected void propagateUndo() {
		// The snapshot arguments are reversed so undo restores the optional state in the source.
		String messageID = getMessageId(newData);
		
		if (messageID != null) {
			getMessageManager().sendModifyMessage(messageID, newData, oldData);	
		}		
	}


	protected String getMessageId(GrammarData theGrammarData) {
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

	public String getNewRepeatValue() {
		return newRepeatValue;
	}

	/**
	 * Takes effect only before the first execute, because both doExecute and createNewObject read
	 * it when they build the element and its data.
	 */
	public void setNewRepeatValue(String newRepeatValue) {
		this.newRepeatValue = newRepeatValue;
	}

}
