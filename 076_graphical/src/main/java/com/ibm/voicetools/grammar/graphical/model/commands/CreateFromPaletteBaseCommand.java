/*
 * Base for commands that create a grammar element dropped from the palette into the model of a
 * parent edit part. Execute and undo each run the subclass's model step, then, when propagates()
 * allows, send a message to the active editor if it is an IPropagationSource. Execute sends a
 * creation message carrying the element's GrammarData, and undo sends an "Element Deleted" message
 * carrying the same data. Redo reruns doExecute by default. The model to add is built lazily by
 * prepareForExecute, and the GrammarData is looked up once and cached in msgData.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.editparts.IDynamicEditPart;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;
import com.ibm.voicetools.grammar.graphical.GrammarGraphicalEditorPlugin;
import com.ibm.voicetools.grammar.graphical.model.IEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IRuleItem;
import com.ibm.voicetools.grammar.graphical.model.IRuleReference;
import com.ibm.voicetools.grammar.graphical.model.RuleAlternative;
import com.ibm.voicetools.grammar.graphical.model.RuleSequenceContainer;
import com.ibm.voicetools.grammar.synchronizer.data.GrammarData;
import com.ibm.voicetools.grammar.synchronizer.messages.GrammarMessage;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.ui.IEditorPart;

public abstract class CreateFromPaletteBaseCommand extends GrammarCommand {
	protected IDynamicEditPart parentEditPart;
	protected Dimension dropSize;
	protected IDynamicDrawable modelToCreate;
	protected IDynamicDrawable paletteModel;
	protected GrammarData msgData;

	public CreateFromPaletteBaseCommand() {
		super();
	}
	public CreateFromPaletteBaseCommand(String label) {
		super(label);
	}
	protected abstract void createModelToAdd();
	protected abstract void insertModel();

	/**
	 * Removes the created model from whichever parent holds it, so it works for any container that
	 * insertModel chose.
	 */
	protected void removeModel() {
		modelToCreate.getParent().removeChild(modelToCreate);
	}
	public Dimension getDropSize() {
		return dropSize;
	}

	public void setDropSize(Dimension size) {
		dropSize = size;
	}
	public void setParentEditPart(IDynamicEditPart parentEditPart) {
		this.parentEditPart = parentEditPart;
	}
	public IDynamicEditPart getParentEditPart() {
		return parentEditPart;
	}
	/**
	 * Returns null when no edit part is set or its model is not an IDynamicModel, and callers cast
	 * the result to IDynamicContainer.
	 */
	public IDynamicModel getParentModel() {
		if (parentEditPart instanceof EditPart
			&& ((EditPart) parentEditPart).getModel() instanceof IDynamicModel)
			return (IDynamicModel) ((EditPart) parentEditPart).getModel();
		return null;
	}
	public IDynamicDrawable getPaletteModel() {
		return paletteModel;
	}

	public void setPaletteModel(IDynamicDrawable paletteModel) {
		this.paletteModel = paletteModel;
	}
	/**
	 * Creates the model only once, so redo after undo inserts the same instance again.
	 */
	public void prepareForExecute() {
		if (modelToCreate == null)
			createModelToAdd();
	}
	
	/**
	 * Finds the owning rule directly from a RuleSequenceContainer parent, or from the grandparent
	 * sequence container for a RuleAlternative, and any other parent yields null.
	 */
	protected IRule getRule() {
		IDynamicContainer parent = (IDynamicContainer) getParentModel(); 
		IRule root = null;
		if (parent instanceof RuleSequenceContainer) 
			root = ((RuleSequenceContainer)parent).getRule();
		else 
		if (parent instanceof RuleAlternative) {
			root = ((RuleSequenceContainer)parent.getParent()).getRule();
		}
		return root;
	}
	
protected GrammarData getGrammarData() {
	// The result is cached after the first lookup, and it stays null when the palette model is not
	// an IGrammarModel, so the lookup is tried again on the next call.
	if (msgData == null
		&& paletteModel instanceof IGrammarModel)
		msgData = getGrammarData((IGrammarModel)paletteModel);
	return msgData;
}

	/**
	 * The message ID is chosen by the palette model's type in this order, so an element that is
	 * both an IRule and an IRuleItem reports "Rule Created", and unmatched types give an empty ID.
	 */
	protected String getCreateMessageID() {
		if (paletteModel instanceof IRule) {
			return "Rule Created";					
		} else if (paletteModel instanceof IRuleItem) {
			return "Token Created";
		} else if (paletteModel instanceof IEmbeddedReference) {
			return "Item Created";
		} else if (paletteModel instanceof IRuleReference) {
			return "Rule Reference Created";			
		} else return "";
	}

	protected void propagateExecute() {
		if (!propagates())
			return;		
			
		GrammarData msgData = getGrammarData();
		
		IEditorPart editor = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();		
		// create message and fire
		if (editor instanceof IPropagationSource) {
			GrammarMessage addMessage = new GrammarMessage(getCreateMessageID(), (IPropagationSource) editor, null, msgData, 1);
			((IPropagationSource) editor).firePropagationMessage(addMessage);
		}
	}

	protected void propagateUndo() {
		if (!propagates())
			return;		
			
		// Called only to fill the cached msgData field, which the delete message then reads.
		getGrammarData();
		
		IEditorPart editor = GrammarGraphicalEditorPlugin.getDefault().getActiveEditor();		
		// create message and fire
		if (editor instanceof IPropagationSource) {
			GrammarMessage delMessage = new GrammarMessage("Element Deleted", (IPropagationSource) editor, this.msgData, null, 1);
			((IPropagationSource) editor).firePropagationMessage(delMessage);
		}
	}

	public void execute() {
		doExecute();
		if (propagates())
			propagateExecute();
	}

	protected abstract void doExecute();

	public void undo() {
		doUndo();
		if (propagates())
			propagateUndo();
	}
	
	protected abstract void doUndo();
	public void redo() {
		doRedo();
		if (propagates())
			propagateRedo();
	}
//do the opposite of doUndo()
	protected void doRedo() {
		doExecute();
	}
	
}
