/*
 * Maps grammar model objects to their edit parts. It tries the inherited factory first and
 * otherwise falls back to an instanceof chain over the grammar model types. A part from that chain
 * gets the current edit-on-create flag if it is an EditableEditPart, and has its parent set to the
 * given parent. setEditOnCreate affects only parts created after the call.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.editparts.DynamicEditPartFactory;
import com.ibm.voicetools.grammar.graphical.model.Connection;
import com.ibm.voicetools.grammar.graphical.model.ConnectionWithTag;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.Grammar;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.OptionalEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.OptionalItem;
import com.ibm.voicetools.grammar.graphical.model.OptionalReference;
import com.ibm.voicetools.grammar.graphical.model.PrivateRule;
import com.ibm.voicetools.grammar.graphical.model.PublicRule;
import com.ibm.voicetools.grammar.graphical.model.RootRule;
import com.ibm.voicetools.grammar.graphical.model.RuleAlternative;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleItem;
import com.ibm.voicetools.grammar.graphical.model.RuleItemWithTag;
import com.ibm.voicetools.grammar.graphical.model.RuleReference;
import com.ibm.voicetools.grammar.graphical.model.RuleReferenceWithTag;
import com.ibm.voicetools.grammar.graphical.model.Tag;

import org.eclipse.gef.EditPart;

/**
 * Currently a factory method for constructing EditableEditParts.
 * 
 */
public class GraphicalEditPartsFactory extends DynamicEditPartFactory
{
	/**
	 * Defaults to true and is copied into each EditableEditPart the chain creates afterwards.
	 */
	protected boolean editOnCreate = true;


public EditPart createEditPart(EditPart parent, Object modelElement) {
	EditPart part = super.createEditPart(parent, modelElement);
	
	// A part from the superclass is returned as is, without the flag or the parent being set here.
	if (part != null)
		return part;
	
	/*
	 * The EditPart returned from a EditPartFactory must retain a reference to its
	 * model component. This can be achieved by sending in the corresponding model element
	 * into the appropriate EditPart constructor.
	 */
	if (modelElement instanceof RootRule) {
		// The checks run in order and the first match wins, so a model class that extends another
		// listed class must be tested above it to get its own part.
		part = new RootRuleEditPart((IRule)modelElement);
	} else if (modelElement instanceof PrivateRule) {
		part = new PrivateRuleEditPart((IRule)modelElement);
	} else if (modelElement instanceof PublicRule) {
		part = new PublicRuleEditPart((IRule)modelElement);
	} else if (modelElement instanceof RuleItem) {
		part = new RuleItemEditPart((RuleItem)modelElement);
	} else if (modelElement instanceof OptionalItem) {
		part = new OptionalItemEditPart((OptionalItem)modelElement);
	} else if (modelElement instanceof OptionalReference) {
		part = new OptionalReferenceEditPart((OptionalReference)modelElement);
	} else if (modelElement instanceof OptionalEmbeddedReference) {
		part = new OptionalEmbeddedReferenceEditPart((OptionalEmbeddedReference)modelElement);
	} else if (modelElement instanceof RuleReference) {
		part = new RuleReferenceEditPart((RuleReference)modelElement);
	} else if (modelElement instanceof EmbeddedReference) {
		part = new EmbeddedReferenceEditPart((EmbeddedReference)modelElement);
	} else if (modelElement instanceof EmbeddedRule) {
		part = new EmbeddedRuleEditPart((EmbeddedRule)modelElement);
	} else if (modelElement instanceof RuleAlternative) {
		part = new AlternativeEditPart((RuleAlternative)modelElement);
	} else if (modelElement instanceof Connection) {
		part = new ConnectionEditPart((Connection)modelElement);
	} else if (modelElement instanceof RuleEnd) {
		part = new RuleEndEditPart((RuleEnd)modelElement);
	} else if (modelElement instanceof Grammar) {
		part = new GrammarEditPart((Grammar)modelElement);
	}else if (modelElement instanceof Tag) {
		part = new TagEditPart((Tag)modelElement);
	}else if (modelElement instanceof RuleItemWithTag) {
		part = new RuleItemWithTagEditPart((RuleItemWithTag)modelElement);
	}else if (modelElement instanceof RuleReferenceWithTag) {
		part = new RuleReferenceWithTagEditPart((RuleReferenceWithTag)modelElement);
	}else if (modelElement instanceof ConnectionWithTag) {
		part = new ConnectionWithTagEditPart((ConnectionWithTag)modelElement);			
	}

	// Only editable parts take the flag; other parts are returned without it.
	if(part instanceof EditableEditPart)
	{
		((EditableEditPart)part).setEditOnCreate(editOnCreate);
	}
		
	// An unrecognized model element leaves part null, so this call throws a NullPointerException
	// instead of returning null.
	part.setParent(parent);
	return part;
}

public void setEditOnCreate(boolean editOnCreate)
{
	this.editOnCreate = editOnCreate;
}

}
