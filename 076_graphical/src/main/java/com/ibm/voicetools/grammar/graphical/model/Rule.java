/*
 * Abstract base for grammar rules in the graphical editor. A rule does not hold its expansions: it
 * sits as child 0 of a RuleSequenceContainer, or under an IRuleExpansionContainer, and each
 * expansion method forwards to that parent, offsetting indexes by one in the sequence case so the
 * rule itself is skipped. It does keep the embedded rules defined inside it, an ID generator for
 * them, and TextUpdateListener objects told of every setText call. getRuleIndex and getRootRule
 * walk up through the sequence container and its StackContainer to the container above, then
 * search that container's children.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicContainer;
import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.GrammarConstants;
import com.ibm.voicetools.grammar.graphical.edit.TextUpdateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public abstract class Rule extends GrammarElement implements IRule {

    /**
     * Shared mutable draw2d Point returned by getDefaultLocation, so callers must not change its
     * coordinates.
     */
    public static final Point INITIAL_RULE_LOCATION = new Point(10, 10);

    /**
     * EmbeddedRule objects defined inside this rule. getEmbeddedRules hands out this live list, so
     * changes made through it change the rule.
     */
    protected List embeddedRules = new ArrayList();

    /**
     * Source of IDs for new embedded rules, read through nextEmbRuleID and lastEmbRuleID.
     * copyAllFrom carries its state over to copies.
     */
    protected IDGenerator embRuleIDGen = new IDGenerator(this);

    /**
     * Listeners notified after each setText, kept free of duplicates by addTextUpdateListener.
     */
    protected List textUpdateListeners = new ArrayList();

    /*
     * __________________________________________________________________________________________________(non-Javadoc)
     * 
     * @see com.ibm.voicetools.grammar.graphical.model.GrammarElement#setText(java.lang.String)
     */
    public void setText(String newText) {
        // The text is stored before listeners run, so it is already current when they are called.
        super.setText(newText);
        fireTextUpdated(newText);
    }

    public Point getDefaultLocation() {
        return INITIAL_RULE_LOCATION;
    }

    public void addEmbeddedRule(EmbeddedRule rule) {
        embeddedRules.add(rule);
    }

    public List getEmbeddedRules() {
        return embeddedRules;
    }

    /**
     * Replaces the list reference itself, so later addEmbeddedRule calls add to the list passed
     * in.
     */
    public void setEmbeddedRules(List list) {
        embeddedRules = list;
    }

    /*
     * __________________________________________________________________________________________________(non-Javadoc)
     * 
     * @see com.ibm.voicetools.grammar.graphical.model.IRule#nextEmbRuleID()
     */
    public String nextEmbRuleID() {
        return embRuleIDGen.nextValue();
    }

    /*
     * __________________________________________________________________________________________________(non-Javadoc)
     * 
     * @see com.ibm.voicetools.grammar.graphical.model.IRule#lastEmbRuleID()
     */
    public String lastEmbRuleID() {
        return embRuleIDGen.lastValue();
    }

    /**
     * Duplicates are detected with contains, that is equals, so registering the same listener
     * twice still yields one call per update.
     */
    public void addTextUpdateListener(TextUpdateListener listener) {
        if (!textUpdateListeners.contains(listener))
            textUpdateListeners.add(listener);
    }

    public void removeTextUpdateListener(TextUpdateListener listener) {
        if (textUpdateListeners.contains(listener))
            textUpdateListeners.remove(listener);
    }

    /**
     * Listeners are called in registration order straight from the ArrayList. A listener that adds
     * or removes listeners during updateName would make this iterator throw
     * ConcurrentModificationException.
     */
    protected void fireTextUpdated(String text) {
        Iterator iter = textUpdateListeners.iterator();
        while (iter.hasNext()) {
            ((TextUpdateListener) iter.next()).updateName(text);
        }
    }

    public Dimension getDefaultSize() {
        return GrammarConstants.INITIAL_RULE_SIZE;
    }

    /*
     * _________________________________________________________________________________(non-Javadoc)
     *
     * @see
     * com.ibm.voicetools.grammar.graphical.model.IRuleExpansionContainer#addExpansion(com.ibm.voicetools.grammar.graphical.model.IRuleExpansion)
     */
    public void addExpansion(IRuleExpansion toAdd) {
        // When the parent is neither container type, the expansion is not added anywhere.
        if (getParent() instanceof IRuleExpansionContainer) {
            ((IRuleExpansionContainer) getParent()).addExpansion(toAdd);
        } else if (getParent() instanceof RuleSequenceContainer) {
            ((RuleSequenceContainer) getParent()).addChild(toAdd);
        }
    }

    /*
     * ________________________________________________________________________________(non-Javadoc)
     *
     * @see
     * com.ibm.voicetools.grammar.graphical.model.IRuleExpansionContainer#removeExpansion(com.ibm.voicetools.grammar.graphical.model.IRuleExpansion)
     */
    public int removeExpansion(IRuleExpansion toRemove) {
        // Stays -1 when the parent is neither container type or the sequence has no child list. In
        // the sequence case the index is taken in the full child list before removal, where the
        // rule is child 0, so the first expansion reports 1.
        int index = -1;
        if (getParent() instanceof IRuleExpansionContainer)
            index = ((IRuleExpansionContainer) getParent())
                    .removeExpansion(toRemove);
        else if (getParent() instanceof RuleSequenceContainer) {
            if (((RuleSequenceContainer) getParent()).getChildren() != null)
                index = ((RuleSequenceContainer) getParent()).getChildren()
                        .indexOf(toRemove);
            ((RuleSequenceContainer) getParent()).removeChild(toRemove);
        }
        return index;
    }

    /*
     * _________________________________________________________________________________(non-Javadoc)
     *
     * @see
     * com.ibm.voicetools.grammar.graphical.model.IRuleExpansionContainer#replaceExpansion(com.ibm.voicetools.grammar.graphical.model.IRuleExpansion,
     * com.ibm.voicetools.grammar.graphical.model.IRuleExpansion)
     */
    public void replaceExpansion(IRuleExpansion oldExpansion,
            IRuleExpansion newExpansion) {
        if (getParent() instanceof IRuleExpansionContainer) {
            ((IRuleExpansionContainer) getParent()).replaceExpansion(
                    oldExpansion, newExpansion);
        } else if (getParent() instanceof RuleSequenceContainer) {
            ((RuleSequenceContainer) getParent()).replaceChild(oldExpansion,
                    newExpansion);
        }

    }

    /*
     * _________________________________________________________________________________(non-Javadoc)
     *
     * @see
     * com.ibm.voicetools.grammar.graphical.model.IRuleExpansionContainer#addExpansionAt(int,
     * com.ibm.voicetools.grammar.graphical.model.IRuleExpansion)
     */
    public void addExpansionAt(int index, IRuleExpansion toAdd) {
        // The sequence's child 0 is the rule itself, so expansion index 0 becomes child index 1.
        if (getParent() instanceof IRuleExpansionContainer) {
            ((IRuleExpansionContainer) getParent()).addExpansionAt(index, toAdd);
        } else if (getParent() instanceof RuleSequenceContainer) {
            ((RuleSequenceContainer) getParent()).addChild(toAdd, index + 1);
        }
    }

    /*
     * __________________________________________________________________________________(non-Javadoc)
     *
     * @see
     * com.ibm.voicetools.grammar.graphical.model.IRuleExpansionContainer#addExpansionAt(com.ibm.voicetools.grammar.graphical.model.IRuleExpansion,
     * com.ibm.voicetools.grammar.graphical.model.IGrammarElement)
     */
    public void addExpansionAt(IRuleExpansion toAdd, IGrammarElement ref) {
        if (getParent() instanceof IRuleExpansionContainer) {
            ((IRuleExpansionContainer) getParent()).addExpansionAt(toAdd, ref);
        } else if (getParent() instanceof RuleSequenceContainer) {
            // Inserts before ref, at ref's own child index. ref must be a direct child of the
            // sequence, or nothing is added.
            int index = ((RuleSequenceContainer) getParent()).getChildren()
                    .indexOf(ref);
            if (index < 0) /* do nothing if the reference is not there */
                return;
            else
                ((RuleSequenceContainer) getParent()).addChild(toAdd, index);
        }
    }

    /*
     * _________________________________________________________________________________(non-Javadoc)
     *
     * @see
     * com.ibm.voicetools.grammar.graphical.model.IRuleExpansionContainer#getExpansions()
     */
    public List getExpansions() {
        if (getParent() instanceof IRuleExpansionContainer) {
            return ((IRuleExpansionContainer) getParent()).getExpansions();
        } else if (getParent() instanceof RuleSequenceContainer) {
            // Drops child 0, the rule, and returns a subList view. Changes to the view write
            // through to the container's children.
            return ((RuleSequenceContainer) getParent()).getChildren().subList(
                    1,
                    ((RuleSequenceContainer) getParent()).getChildren().size());
        }
        return null;
    }

    /*
     * _________________________________________________________________________________(non-Javadoc)
     *
     * @see
     * com.ibm.voicetools.grammar.graphical.model.IRuleExpansionContainer#setExpansions(java.util.List)
     */
    public void setExpansions(List expansions) {
        if (getParent() instanceof IRuleExpansionContainer) {
            ((IRuleExpansionContainer) getParent()).setExpansions(expansions);
        } else if (getParent() instanceof RuleSequenceContainer) {
            Object linguisticContainer = null;
            // Appends each expansion after the existing children, without clearing them and
            // without any index offset.
            Iterator iter = expansions.iterator();
            while (iter.hasNext()) {
                ((RuleSequenceContainer) getParent()).addChild(iter.next());
            }

        }
    }

    /*
     * __________________________________________________________________________________(non-Javadoc)
     *
     * @see com.ibm.voicetools.grammar.graphical.model.IRule#getRuleIndex()
     */
    // return the index of this rule in the stack of all rules.
    public int getRuleIndex() {
        // Returns the rule's position among the children of the container above its
        // StackContainer, or -1 when the rule is not first in a sequence under a StackContainer.
        IDynamicContainer publicRuleSequenceContainer = this.getParent(); // RuleSequenceContainer
        if (!(publicRuleSequenceContainer instanceof RuleSequenceContainer))
            return -1;
        IDynamicContainer publicStackContainer = publicRuleSequenceContainer
                .getParent(); // StackContainer
        if (!(publicStackContainer instanceof StackContainer))
            return -1;
        IDynamicContainer topOfStack = publicStackContainer.getParent();
        if (null == topOfStack)
            return -1;
        List arrayStacks = topOfStack.getChildren();
        if (null == arrayStacks)
            return -1;
        // iterate to try to find our Rule firstRule
        int i;
        Object obj;
        StackContainer stackContainer;
        int iRuleIndex = -1;
        RuleSequenceContainer publicRuleSequenceContainerFound = null; // RuleSequenceContainer
        // iRuleIndex goes up for every child, not only StackContainers, so the result is the child
        // position. For children [stack A, something else, stack B], with this rule heading B's
        // sequence, the answer is 2.
        for (i = 0; i < arrayStacks.size(); i++) {
            obj = arrayStacks.get(i);
            iRuleIndex++;
            if (obj instanceof StackContainer) {
                stackContainer = (StackContainer) obj;
                // Only the first child of each stack, and the first child of that child's
                // sequence, are examined, so both must have at least one child. The match is by
                // identity, not equals.
                Object publicRuleSequenceContainerObj = stackContainer
                        .getChildren().get(0);
                if (publicRuleSequenceContainerObj instanceof RuleSequenceContainer) {
                    publicRuleSequenceContainerFound = (RuleSequenceContainer) publicRuleSequenceContainerObj;
                    Object firstRuleInPublicRuleSequenceContainerFound = publicRuleSequenceContainerFound
                            .getChildren().get(0);
                    if (firstRuleInPublicRuleSequenceContainerFound == this) {
                        return iRuleIndex;
                    }
                }
            }
        }
        return -1;
    }

    /*
     * _________________________________________________________________________________(non-Javadoc)
     *
     * @see
     * com.ibm.voicetools.grammar.graphical.model.IRule#removeEmbeddedRule(com.ibm.voicetools.grammar.graphical.model.EmbeddedRule)
     */
    public void removeEmbeddedRule(EmbeddedRule rule) {
        // Removes the first element equal to rule; a rule not in the list is ignored.
        embeddedRules.remove(rule);
    }

    /*
     * _________________________________________________________________________________(non-Javadoc)
     *
     * @see com.ibm.voicetools.grammar.graphical.model.IRule#getNumExpansions()
     */
    public int getNumExpansions() {
        if (getParent() instanceof IRuleExpansionContainer) {
            return ((IRuleExpansionContainer) getParent()).getNumExpansions();
        } else if (getParent() instanceof RuleSequenceContainer) {
            // Subtracts one for the rule at child 0, matching the size of the view that
            // getExpansions returns.
            return ((RuleSequenceContainer) getParent()).getChildren().size() - 1;
        }

        return 0;
    }

    /*
     * _________________________________________________________________________________(non-Javadoc)
     *
     * @see
     * com.ibm.voicetools.editor.graphical.model.DynamicModel#copyAllFrom(com.ibm.voicetools.editor.graphical.model.DynamicModel)
     */
    public void copyAllFrom(DynamicModel from) {

        // Listeners, generator state and embedded rules are copied only from another Rule. They
        // are added to what this rule already holds rather than replacing it.
        super.copyAllFrom(from);

        if (from instanceof Rule) {
            Object obj = null;
            Iterator iter = ((Rule) from).textUpdateListeners.iterator();
            while (iter.hasNext()) {
                obj = iter.next();
                if (obj instanceof TextUpdateListener) {
                    this.addTextUpdateListener((TextUpdateListener) obj);
                }
            }
            // Copies the source generator's id and last value into this rule's own generator
            // rather than sharing the generator object.
            embRuleIDGen.setId(((Rule) from).embRuleIDGen.id);
            embRuleIDGen.setLastValue(((Rule) from).embRuleIDGen.lastValue());
            // The same EmbeddedRule objects are added, so the source and the copy share them.
            iter = ((Rule) from).getEmbeddedRules().iterator();
            while (iter.hasNext()) {
                obj = iter.next();
                if (obj instanceof EmbeddedRule) {
                    this.addEmbeddedRule((EmbeddedRule) obj);
                }
            }
        }
    }

    // if the rule belongs to a grammar, its rootrule is returned else null.
    public RootRule getRootRule() {
        // Same upward walk as getRuleIndex, but the search then looks for the RootRule heading a
        // TopStackContainer, not for this rule. Any rule placed this way therefore yields the root
        // rule of its surrounding container; the first match wins.
        IDynamicContainer publicRuleSequenceContainer = this.getParent(); // RuleSequenceContainer
        if (!(publicRuleSequenceContainer instanceof RuleSequenceContainer))
            return null;
        IDynamicContainer publicStackContainer = publicRuleSequenceContainer
                .getParent(); // StackContainer
        if (!(publicStackContainer instanceof StackContainer))
            return null;
        IDynamicContainer topOfStack = publicStackContainer.getParent();
        if (null == topOfStack)
            return null;
        List arrayStacks = topOfStack.getChildren();
        if (null == arrayStacks)
            return null;

        // iterate to find the root rule at the top of a top stack
        Object obj;
        TopStackContainer stackContainer;
        for (int i = 0; i < arrayStacks.size(); i++) {
            obj = arrayStacks.get(i);
            if (obj instanceof TopStackContainer) {
                stackContainer = (TopStackContainer) obj;
                Object publicRuleSequenceContainerObj = ((DynamicContainer) stackContainer)
                        .getChildAtIndex(0);
                if (publicRuleSequenceContainerObj instanceof RuleSequenceContainer) {
                    Object firstRuleInPublicRuleSequenceContainerFound = ((DynamicContainer) publicRuleSequenceContainerObj)
                            .getChildAtIndex(0);
                    // A TopStackContainer whose first sequence does not start with a RootRule is
                    // skipped, and the search goes on.
                    if (firstRuleInPublicRuleSequenceContainerFound instanceof RootRule)
                        return (RootRule) firstRuleInPublicRuleSequenceContainerFound;
                }
            }
        }
        return null;
    }
}
