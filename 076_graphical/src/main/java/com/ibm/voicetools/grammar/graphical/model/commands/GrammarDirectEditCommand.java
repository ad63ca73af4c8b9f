/*
 * Applies an in-place text edit to a grammar element and reports it as a modify message on the
 * element's grammar data. On its first run, execute records the element's current text as oldText
 * unless one was set, then writes newText; undo writes oldText back. When propagation is on,
 * sendModifyMessage looks up the element's data and clones it. It writes the old text into the
 * looked-up data and the new text into the clone, then sends both under a label chosen by the data
 * type.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.ItemData;
import com.ibm.voicetools.grammar.synchronizer.data.OneOfData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleRefData;
import com.ibm.voicetools.grammar.synchronizer.data.TagData;
import com.ibm.voicetools.grammar.synchronizer.data.TokenData;

import org.eclipse.ui.IEditorPart;

public class GrammarDirectEditCommand extends GrammarCommand
{
	protected IGrammarElement editableModel = null;
	protected String oldText;
	protected String newText;
	
	public GrammarDirectEditCommand()
	{
		super();
	}

	public GrammarDirectEditCommand(String label)
	{
		super(label);
	}

	/**
	 * Execute this adhoc model's refactoring
	 */
	public void execute()
	{
		// Without a target or new text, nothing changes and no message is sent.
		if(editableModel == null || newText == null){return;}
		// Captured only once, so a second execute keeps the text from before the first edit
		// instead of reading back newText.
		if(oldText == null)
		{
			oldText = editableModel.getText();
		}
		editableModel.setText(newText);
		if(propagates())
		{
			sendModifyMessage(oldText,newText);
		}
	}

	/**
	 * undo our refactoring
	 */
	public void undo()
	{
		// Undo needs oldText, which either execute or setOldText supplies.
		if(editableModel == null||oldText==null){return;}
		editableModel.setText(oldText);
		if(propagates())
		{
			// The arguments are swapped so the message describes going back; for example, an edit
			// from "yes" to "yeah" is undone as "yeah" to "yes".
			sendModifyMessage(newText, oldText);
		}
	}

	public IGrammarElement getEditableModel()
	{
		return editableModel;
	}

	/**
	 * @param model
	 */
	public void setEditableModel(IGrammarElement model)
	{
		editableModel = model;
	}
	/**
	 * @return Returns the newText.
	 */
	public String getNewText()
	{
		return newText;
	}
	/**
	 * @param newText The newText to set.
	 */
	public void setNewText(String newText)
	{
		this.newText = newText;
	}
	/**
	 * @return Returns the oldText.
	 */
	public String getOldText()
	{
		return oldText;
	}
	/**
	 * @param oldText The oldText to set.
	 */
	public void setOldText(String oldText)
	{
		this.oldText = oldText;
	}
	
	protected void sendModifyMessage(String oldTxt,String newTxt)
	{
		IEditorPart editor = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();
		GrammarMessageManager msgManager = null;
		GrammarData itemData = null;
		GrammarData clonedItemData = null;
		// A null old text becomes the element's current text, then "", so the data setters below
		// never receive null.
		if(oldTxt == null)
		{
		    oldTxt = editableModel.getText();
		}
		if(oldTxt == null)
		{
			oldTxt = "";
		}
		if(newTxt == null)
		{
		    newTxt = "";
		}
		if(editor instanceof GrammarBuilderEditor)
		{
			msgManager = ((GrammarBuilderEditor)editor).getMessageManager();
			if(msgManager != null)
			{
				itemData = msgManager.getGrammarData(editableModel);
				if(itemData != null)
				{
					clonedItemData = itemData.makeSimpleClone();
					// The field that changes depends on the data type: item, tag or token text,
					// rule id, or rule reference URI; other types send no message.
					if(itemData instanceof ItemData)
					{
					    ((ItemData)itemData).setText(oldTxt);
					    ((ItemData)clonedItemData).setText(newTxt);
						msgManager.sendModifyMessage("Item Edited", itemData, clonedItemData);
					}
					else if(itemData instanceof OneOfData)
					{
					    
					}
					else if(itemData instanceof RuleData)
					{
					    // Only rules that are not EmbeddedRule models change their id here; an
					    // EmbeddedRule sends nothing.
					    if(editableModel instanceof IRule && !(editableModel instanceof EmbeddedRule))
					    {
							((RuleData)itemData).setId(oldTxt);
							((RuleData)clonedItemData).setId(newTxt);
							msgManager.sendModifyMessage("Rule Edited", itemData, clonedItemData);
					    }
						else if(editableModel instanceof EmbeddedRule)
						{
						}
					}
					else if(itemData instanceof RuleRefData)
					{
					    ((RuleRefData)itemData).setURI(oldTxt);
					    ((RuleRefData)clonedItemData).setURI(newTxt);
						msgManager.sendModifyMessage("Rule Reference Edited", itemData, clonedItemData);
					}
					else if(itemData instanceof TagData)
					{
					    ((TagData)itemData).setText(oldTxt);
					    ((TagData)clonedItemData).setText(newTxt);
						msgManager.sendModifyMessage("Tag Edited", itemData, clonedItemData);
					}
					else if(itemData instanceof TokenData)
					{
						if (newTxt.equals("")) 
						{
							oldTxt.equals("");
						} else
						{
							oldTxt.equals("");
						}
					    ((TokenData)itemData).setText(oldTxt);
					    ((TokenData)clonedItemData).setText(newTxt);
						// Keeps the element's "Language" property in step with the clone's
						// language, using "" when the token has none; the final false is passed
						// through to setPropertyValue.
						if (((TokenData)clonedItemData).getLanguage() != null)
						{ 
							editableModel.setPropertyValue("Language", ((TokenData)clonedItemData).getLanguage(), false);
						} else
						{
							editableModel.setPropertyValue("Language", "", false);							
						}
						msgManager.sendModifyMessage("Token Edited", itemData, clonedItemData);
					}
				}
			}
		}
	}
}
