/*
 * Applies a batch of attribute edits to both the model element behind an edit part and that
 * element's grammar data, then asks the editor's message manager to propagate the change. Callers
 * set the edit part and add each attribute with its old and new value before running. Execute
 * pushes new values into the model and into a clone of the grammar data. Undo pushes old values
 * back and sends the change in reverse. The manager and original data are captured on the first
 * execute and reused by later redo and undo calls.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.parts.IGrammarEditPart;
import com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarRootData;
import com.ibm.voicetools.grammar.synchronizer.data.ItemData;
import com.ibm.voicetools.grammar.synchronizer.data.OneOfData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleData;
import com.ibm.voicetools.grammar.synchronizer.data.RuleRefData;
import com.ibm.voicetools.grammar.synchronizer.data.TagData;
import com.ibm.voicetools.grammar.synchronizer.data.TokenData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IEditorPart;

public class ModifyAttributesCommand extends Command {

	/**
	 * Source of the edited model element; while it is null, execute and undo do nothing.
	 */
	protected IGrammarEditPart editPart = null;
	/**
	 * These three lists are parallel: entry i of ids, oldAttributeValues and newAttributeValues
	 * describes one attribute, and addModifiedAttribute keeps them in step.
	 */
	protected List oldAttributeValues = new ArrayList(3);
	protected List newAttributeValues = new ArrayList(3);
	protected List ids = new ArrayList(3);
	
    /**
     * oldData is the element's grammar data as first read; newData is the edited clone during
     * execute and the reread current data during undo.
     */
    protected GrammarData oldData = null;
    protected GrammarData newData = null;

	/**
	 * Looked up from the active editor on the first execute and then kept, so later calls reuse
	 * this manager even if another editor has become active.
	 */
	protected GrammarMessageManager msgManager = null;
	
	/**
	 * Creates the command with the default label.
	 */
	public ModifyAttributesCommand() {
		super(Messages.getString("ModifyAttributesCommand.EditAttribute")); //$NON-NLS-1$
	}

	/**
	 * Creates the command with the given label.
	 * 
	 * @param label
	 *            the label
	 */
	public ModifyAttributesCommand(String label) {
		super(label);
	}

	/**
	 * This method runs the code to modify the XML text for the given model
	 * element.
	 * 
	 */
	public void execute() {
		
		if (null == editPart) {
			return;
		}
        
		if (! (getModel() instanceof IGrammarElement)) {
			return;
		}

		// Only the first run fetches the manager and original data; a redo skips this block and
		// clones the data saved by the first run, not the manager's current data.
		if (null == msgManager) {
            
            IEditorPart ep=GrammarGraphicalEditorPlugin
                .getDefault().getActiveEditor();
    	    // When the active editor is not a grammar builder editor, nothing is modified and no
    	    // message is sent.
    	    if(!(ep instanceof GrammarBuilderEditor)) {
    	    	return;
    		}
    	    		
    	    msgManager = ((GrammarBuilderEditor)ep).getMessageManager();
            if (null == msgManager) {
                return;
            }
            
        	oldData = msgManager.getGrammarData(getModel());
			
		}
        
        if (null == oldData) {
            return;
        }

        // A new clone on each run, so the edits below never touch oldData, which undo later
        // restores.
        newData = oldData.makeSimpleClone();
        
		String id = null;
		String newValue = null;
        
		// The branch follows the runtime class of the grammar data; the OneOfData and TagData
		// branches change nothing and send no message.
		if (oldData instanceof ItemData) {
            
			for (int i=0;i<ids.size();i++) {
                
				// Both the id and the new value are turned into strings, so every new value added
				// must be non-null.
				id = ids.get(i).toString();

				newValue = newAttributeValues.get(i).toString();

				((IGrammarElement)editPart.getModel())
						.setPropertyValue(id,newAttributeValues.get(i),true);
                
                // Only these four ids reach the ItemData; any other id updates the model property
                // alone.
                if (id.equals("Language")) {
                    ((ItemData)newData).setLanguage(newValue);
                } else if (id.equals("repeat")) {
						((ItemData)newData).setRepeat(newValue);
				} else if (id.equals("repeat-prob")) {
						((ItemData)newData).setRepeatProb(newValue);
				} else if (id.equals("weight")) {
						((ItemData)newData).setWeight(newValue);
				}
			}
            
            msgManager.sendModifyMessage("Item Edited",oldData,newData);
            
		} else if (oldData instanceof OneOfData) {
            // nothing defined in metamodel
		} else if (oldData instanceof RuleData) {
					
			// Rule attributes are applied only to non-embedded rules; an embedded rule gets
			// neither model changes nor a message.
			if (getModel() instanceof IRule
					&& (!(getModel() instanceof EmbeddedRule))) {
					
				for (int i=0;i<ids.size();i++) {
                    
					id = ids.get(i).toString();
					newValue = newAttributeValues.get(i).toString();
					
					((IGrammarElement)editPart.getModel()).setPropertyValue
                        (id,newAttributeValues.get(i),true);

                    if (id.equals("text")) {
                        ((RuleData)newData).setId(newValue);
					}
					else if (id.equals("scope")) {
						// Matching trims and ignores case, so " Public " sets SCOPE_PUBLIC; any
						// value other than private or public leaves the cloned scope as it was.
						if(newValue.trim().equalsIgnoreCase("private")) 
                            ((RuleData)newData).setScope(0);
						else if(newValue.trim().equalsIgnoreCase("public")) 
						    ((RuleData)newData).setScope(RuleData.SCOPE_PUBLIC);
					}
							
				}
        
                msgManager.sendModifyMessage("Rule Edited",oldData,newData);
                
			} else if (getModel() instanceof EmbeddedRule) {
					// TODO: embedded rule
			}
				
		} else if (oldData instanceof RuleRefData) {
		    
			for (int i=0;i<ids.size();i++) {
                
				id = ids.get(i).toString();
				newValue = newAttributeValues.get(i).toString();
				((IGrammarElement)editPart.getModel()).setPropertyValue(id,newAttributeValues.get(i),true);
                
                if(id.equals("ruleref_special")) {
                    ((RuleRefData)newData).setSpecial(newValue);
                } else if(id.equals("ruleref_type")) {
	                ((RuleRefData)newData).setType(newValue);
				} else if(id.equals("text")) {
	                ((RuleRefData)newData).setURI(newValue);
				} else {
	                // Ids without a dedicated setter go through the generic property setter on the
	                // data clone.
	                newData.setPropertyValue (id,newAttributeValues.get(i));
				}
				
			}
                
            msgManager.sendModifyMessage("Rule Reference Edited",oldData,newData);

		} else if (oldData instanceof TagData) {
            // nothing defined in metamodel
		} else if (oldData instanceof TokenData) {			
			for (int i=0;i<ids.size();i++) {
                
				id = ids.get(i).toString();
				
				newValue = newAttributeValues.get(i).toString();
				
				((IGrammarElement)editPart.getModel()).setPropertyValue(id,newAttributeValues.get(i),true);
                
				if(id.equals("Language"))
                    ((TokenData)newData).setLanguage(newValue);
				else
	                newData.setPropertyValue(id,newAttributeValues.get(i));

				
			}
			
			if(((TokenData)newData).getLanguage() != null &&
					!((TokenData)newData).getLanguage().trim().equals(""))
				{
				}
			msgManager.sendModifyMessage("Token Edited",oldData,newData);
		} else if (oldData instanceof GrammarRootData) {
            
			for (int i=0;i<ids.size();i++) {
                
				id = ids.get(i).toString();
				newValue = newAttributeValues.get(i).toString();
				((IGrammarElement)editPart.getModel()).setPropertyValue(id,newAttributeValues.get(i),true);
                if(id.equals("Language")) {
					((GrammarRootData)newData).setLanguage(newValue);
				}
                // These are separate ifs, but each id can match at most one of them.
                if(id.equals("base")) {
	                ((GrammarRootData)newData).setBase(newValue);
				}
                if(id.equals("version")) {
	                ((GrammarRootData)newData).setVersion(newValue);
				}
                if(id.equals("mode")) {
	                ((GrammarRootData)newData).setMode(newValue);
				}
                if(id.equals("tag-format")) {
	                ((GrammarRootData)newData).setTagFormat(newValue);
				}
                if(id.equals("root")) {
	                ((GrammarRootData)newData).setRoot(newValue);
				}
				
			}
            
            msgManager.sendModifyMessage("Grammar Root updated",oldData,newData);

		}
	}

	/**
	 * This method runs the undo code for the modify.
	 * 
	 */
	public void undo() {
		
		// Same guards as execute; undo also needs the manager and original data that only an
		// earlier execute stores.
		if (null == editPart) {
			return;
		}
		if (! (getModel() instanceof IGrammarElement)) {
			return;
		}
		
		if (null == msgManager) {
			return;
		}

		if (null == oldData) {
			return;
		}
	
        // The current data is reread rather than reusing execute's clone, so the message reverts
        // from whatever the manager now holds back to oldData.
        newData = msgManager.getGrammarData(getModel());
        
        if (null == newData) {
            return;
        }
        String id = null;
		Object newValue = null;
		if (oldData instanceof ItemData) {
			// Old values are restored in the order the attributes were added.
			for (int i=0;i<ids.size();i++) {
				id = ids.get(i).toString();
				
				((IGrammarElement)editPart.getModel()).setPropertyValue(id,oldAttributeValues.get(i),true);
			}
            msgManager.sendModifyMessage("Item Edited",newData,oldData);
		} else if (oldData instanceof OneOfData)  {
            // nothing defined in the metamodel
		} else if (oldData instanceof RuleData) {
					
			// Mirrors execute: embedded rules are skipped.
			if (getModel() instanceof IRule && (!(getModel() instanceof EmbeddedRule))) {
					
				for (int i=0;i<ids.size();i++) {
					id = ids.get(i).toString();
                    
					((IGrammarElement)editPart.getModel()).setPropertyValue(id,oldAttributeValues.get(i),true);

				}
                    msgManager.sendModifyMessage("Rule Edited",newData,oldData);
                    
			} else if (getModel() instanceof EmbeddedRule) {
					// TODO: embedded rule
			}
				
		} else if (oldData instanceof RuleRefData) {
		    
			for (int i=0;i<ids.size();i++) {
				id = ids.get(i).toString();
				((IGrammarElement)editPart.getModel()).setPropertyValue(id,oldAttributeValues.get(i),true);
			}
            msgManager.sendModifyMessage("Rule Reference Edited",newData,oldData);
		} else if (oldData instanceof TagData) {
			// nothing defined in metamodel
		} else if (oldData instanceof TokenData) {
			for (int i=0;i<ids.size();i++) {
				id = ids.get(i).toString();
				
				((IGrammarElement)editPart.getModel()).setPropertyValue(id,oldAttributeValues.get(i),true);
			}
            msgManager.sendModifyMessage("Token Edited",newData,oldData);
		} else if (oldData instanceof GrammarRootData) {
			for (int i=0;i<ids.size();i++) {
				id = ids.get(i).toString();
				((IGrammarElement)editPart.getModel()).setPropertyValue(id,oldAttributeValues.get(i),true);
			}
            msgManager.sendModifyMessage("Grammar Root updated",newData,oldData);
		}
	}

	/**
	 * This method returns the model element that is being modified.
	 * 
	 * @return the model element that is being modified, or null.
	 */
	public IGrammarElement getModel() {
		
		// Null here, or a model that is not an IGrammarElement, makes execute and undo return
		// early.
		if (null == editPart) {
			return null;
		}
		
		if (editPart.getModel() instanceof IGrammarElement) {
			return (IGrammarElement) editPart.getModel();
		}
		
		return null;
	}

	/*
	 * Sets the edit part to operate on.
	 */
	public void setEditPart(IGrammarEditPart editPart) {
		// Must be set before execute, since it is the command's only link to the model.
		this.editPart = editPart;
	}

	/**
	 * This adds an attribute with an old and new value
	 * 
	 * @param id
	 *            the id of the attribute
	 * @param oldValue
	 *            the old value of the attribute
	 * @param newValue
	 *            the new value of the attribute
	 */
	public void addModifiedAttribute(Object id, Object oldValue,
			Object newValue) {

		// Appends to all three lists together so their indexes stay aligned; duplicate ids are not
		// merged and are applied in insertion order.
		oldAttributeValues.add(oldValue);
		newAttributeValues.add(newValue);
		ids.add(id);
		
	}
	
	/*
	 * @return Returns the editPart.
	 */
	public IGrammarEditPart getEditPart() {
		return editPart;
	}
}
