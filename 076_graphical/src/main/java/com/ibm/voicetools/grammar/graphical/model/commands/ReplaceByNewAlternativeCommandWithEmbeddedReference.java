/*
 * Replaces an element by a new alternative whose palette model is an embedded reference, and
 * creates the embedded rule it refers to. The reference gets its id from the enclosing rule once.
 * Execution then builds, once, an indented sequence holding the embedded rule followed by a rule
 * end, and appends it to the container one level above the alternative's parent. It also registers
 * the embedded rule with the rule and adds the rule's text listeners. Undo removes that sequence
 * and those registrations again.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedRule;
import com.ibm.voicetools.grammar.graphical.model.IEmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.IGrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IRule;
import com.ibm.voicetools.grammar.graphical.model.IndentedSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.RuleEnd;
import com.ibm.voicetools.grammar.graphical.model.RuleSequenceContainer;
import com.ibm.voicetools.grammar.graphical.model.StackContainer;

/**
 * Creates an alternative with a new embedded reference.
 * 
 */
public class ReplaceByNewAlternativeCommandWithEmbeddedReference extends ReplaceByNewAlternativeCommand {

	/**
	 * Wrapper holding the embedded rule's definition; built on the first execute and reused
	 * afterwards.
	 */
	protected IndentedSequenceContainer newSequence = null;
	protected EmbeddedRule embeddedRule = null;
	/**
	 * Embedded rule id shared by the reference and the embedded rule; it becomes an empty string
	 * when the rule supplies none.
	 */
	protected String id = null;
	
	/**
	 * Constructor for the command.
	 */
	public ReplaceByNewAlternativeCommandWithEmbeddedReference() {
		super();
	}

	/**
	 * Constructor for the command.
	 */
	public ReplaceByNewAlternativeCommandWithEmbeddedReference(String label) {
		super(label);
	}
	
	protected void createModelToAdd() {
		super.createModelToAdd();
		// The id is requested from the rule only once, so later runs keep the same name.
		if (id == null) {
			if (paletteModel instanceof IEmbeddedReference) {
			    IRule currentRule = getRule ();
			    id = ""; 
				id = currentRule.nextEmbRuleID();
				if (id == null) {
					id = "";
				}
			}
	    }
		((IEmbeddedReference)paletteModel).setText(id);    
	}
	
	protected void doExecute() {
		super.doExecute();
		// The sequence goes into the container above the parent model, not next to the
		// alternative; with no such container nothing more is done.
		IDynamicContainer parent = ((IDynamicContainer)getParentModel()).getParent();
		if (parent != null) {
			if (newSequence == null) {
				newSequence = new IndentedSequenceContainer();
				StackContainer stackContainer = new StackContainer();
				RuleSequenceContainer sequenceContainer = new RuleSequenceContainer();
				sequenceContainer.setSize(588,100);
				embeddedRule = new EmbeddedRule();
				if (id != null) {
					embeddedRule.setText(id);
				}
				else {
					embeddedRule.setText("");
				}
				embeddedRule.setLocation(0,0);
				embeddedRule.setParentReference((IGrammarElement)modelToCreate);
				((IEmbeddedReference)modelToCreate).setEmbeddedRule(embeddedRule);
				RuleEnd end = new RuleEnd();
				// The embedded rule comes before the rule end inside the sequence container.
				sequenceContainer.addChild(embeddedRule);
				sequenceContainer.addChild(end);
				stackContainer.addChild(sequenceContainer);		
				newSequence.addChild(stackContainer);
			}
			//Add the embedded rule to the rule's collection 
			IRule theRule = getRule();
			if (theRule != null)
			{
				theRule.addEmbeddedRule(embeddedRule);
				
				//The embedded rule and the embedded reference listen to
				//text updates of the rule
				theRule.addTextUpdateListener(embeddedRule);
				theRule.addTextUpdateListener((IEmbeddedReference)paletteModel);
			}
			
			// The new sequence is appended after the parent's existing children.
			parent.addChild(newSequence);
		}
	}

	protected void doUndo() {
		super.doUndo();
		// Removal is skipped when the parent model has no dynamic container above it.
		if (getParentModel().getParent() instanceof IDynamicContainer) {
			getParentModel().getParent().removeChild(newSequence);
		}
		IRule theRule = getRule();
		if (theRule != null)
		{
			// Undoes the registration made in doExecute, so the rule no longer lists or notifies
			// the removed embedded rule.
			theRule.removeEmbeddedRule(embeddedRule);
			
			//Stop the embedded rule and the embedded reference from
			//listening to text updates of the rule
			theRule.removeTextUpdateListener(embeddedRule);
			theRule.removeTextUpdateListener((IEmbeddedReference)paletteModel);
		}
	}
	protected void doRedo() {
		super.doRedo();
		// Because doUndo does not clear newSequence, redo normally reuses the sequence built by
		// the first execute instead of creating a new one.
		IDynamicContainer parent = ((IDynamicContainer)getParentModel()).getParent();
		if (parent != null) {
			if (newSequence == null) {
				newSequence = new IndentedSequenceContainer();
				StackContainer stackContainer = new StackContainer();
				RuleSequenceContainer sequenceContainer = new RuleSequenceContainer();
				sequenceContainer.setSize(588,100);
				embeddedRule = new EmbeddedRule();
				if (id != null) {
					embeddedRule.setText(id);
				}
				else {
					embeddedRule.setText("");
				}
				embeddedRule.setLocation(0,0);
				embeddedRule.setParentReference((IGrammarElement)paletteModel);
				((IEmbeddedReference)paletteModel).setEmbeddedRule(embeddedRule);
				RuleEnd end = new RuleEnd();
				sequenceContainer.addChild(embeddedRule);
				sequenceContainer.addChild(end);
				stackContainer.addChild(sequenceContainer);		
				newSequence.addChild(stackContainer);
			}
			//Add the embedded rule to the rule's collection 
			IRule theRule = getRule();
			if (theRule != null)
			{
				theRule.addEmbeddedRule(embeddedRule);
			}
			parent.addChild(newSequence);
		}
	}
}
