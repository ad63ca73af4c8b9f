/*
 * Inserts an embedded reference from the palette together with a new embedded rule block. After
 * the base insert, doExecute builds the block once: an IndentedSequenceContainer holding a
 * StackContainer holding a RuleSequenceContainer with the new EmbeddedRule and a RuleEnd. It links
 * rule and reference to each other, registers both with the owning rule, and appends the block to
 * the container above the insertion parent. doUndo runs the base undo, then removes the
 * registrations and the block.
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

public class InsertEmbeddedReferenceFromPaletteCommand extends
        InsertFromPaletteBaseCommand
{
    protected IndentedSequenceContainer newSequence = null;
    protected EmbeddedRule embeddedRule = null;
    /**
     * Text shared by the reference and its embedded rule; set once in createModelToAdd and kept
     * for redo.
     */
    protected String id = null;

    public InsertEmbeddedReferenceFromPaletteCommand()
    {
        super();
    }

    public InsertEmbeddedReferenceFromPaletteCommand(String label)
    {
        super(label);
    }
    
    protected void createModelToAdd()
    {
    	super.createModelToAdd();
        // The id comes from the owning rule's nextEmbRuleID when the parent is a rule sequence and
        // is "" otherwise; a null id also becomes "".
        if(id == null && modelToCreate instanceof IEmbeddedReference)
        {
            IDynamicContainer parent = (IDynamicContainer)getParentModel();
            id = "";
            if(parent instanceof RuleSequenceContainer)
            {
                id = ((RuleSequenceContainer)parent).getRule().nextEmbRuleID();
                if(id == null)
                {
                    id="";
                }
            }
        }
        ((IEmbeddedReference)modelToCreate).setText(id);
    }

    protected void doExecute()
    {
        super.doExecute();
        IDynamicContainer parent = (IDynamicContainer)getParentModel();
        // The block goes one level above the insertion parent; with no such container, nothing
        // beyond the base insert happens.
        parent = parent.getParent();
        if(parent != null)
        {
            // Built only on the first run, so redo reattaches the same block and rule objects
            // instead of making new ones.
            if(newSequence == null)
            {
                newSequence = new IndentedSequenceContainer();
                StackContainer stack = new StackContainer();
                RuleSequenceContainer rSequence = new RuleSequenceContainer();
                rSequence.setSize(588, 100);
                embeddedRule = new EmbeddedRule();
                if(id != null)
                {
                    embeddedRule.setText(id);
                }
                else
                {
                    embeddedRule.setText("");
                }
                embeddedRule.setLocation(0, 0);
                embeddedRule.setParentReference((IGrammarElement)modelToCreate);
                ((IEmbeddedReference)modelToCreate).setEmbeddedRule(embeddedRule);
                RuleEnd ruleEnd = new RuleEnd();
                // This nesting is the chain EmbeddedReferenceDeleteCommand climbs from an embedded
                // rule when it deletes the block.
                rSequence.addChild(embeddedRule);
                rSequence.addChild(ruleEnd);
                stack.addChild(rSequence);
                newSequence.addChild(stack);
                
            }
            IDynamicContainer parentModel = (IDynamicContainer)getParentModel();
            if(parentModel instanceof RuleSequenceContainer)
            {
                IRule o = ((RuleSequenceContainer)parentModel).getRule();
                o.addEmbeddedRule(embeddedRule);
                o.addTextUpdateListener(embeddedRule);
                o.addTextUpdateListener((IEmbeddedReference)modelToCreate);
            }
            parent.addChild(newSequence);
        }
    }

    protected void doUndo()
    {
        super.doUndo();
        IDynamicContainer parentModel = (IDynamicContainer)getParentModel();
        if(parentModel instanceof RuleSequenceContainer)
        {
            IRule o = ((RuleSequenceContainer)parentModel).getRule();
            o.removeEmbeddedRule(embeddedRule);
            o.removeTextUpdateListener(embeddedRule);
            o.removeTextUpdateListener((IEmbeddedReference)modelToCreate);
        }
        else
        {
            // A parent that is neither a rule sequence nor null still falls through to the block
            // removal below.
            if(parentModel == null)
            {
                return;
            }
        }
        if(getParentModel().getParent() != null)
        {
            getParentModel().getParent().removeChild(newSequence);
        }
    }
}
