/*
 * Turns a rule into the grammar's root rule while demoting any existing root. Execution swaps the
 * chosen rule for a RootRule copy in its parent and, if a root already exists, swaps that root for
 * a PrivateRule copy in the root's parent. Undo reverses both swaps with the same objects.
 * Replacements are built only on the first execute, so a redo reinserts the very instances undo
 * removed.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.PrivateRule;
import com.ibm.voicetools.grammar.graphical.model.RootRule;
import com.ibm.voicetools.grammar.graphical.model.Rule;

public class MakeRuleRootCommand extends BaseMakeRuleCommand {
    
    protected RootRule rootRule;
    protected IDynamicContainer rootParent;
    protected PrivateRule newPrivateRule = null;
    
    public MakeRuleRootCommand() {
        super();
    }
    
    public MakeRuleRootCommand(String label) {
        super(label);
    }    
    
    protected void doExecute() {
        // oldObject must be a Rule here or the cast fails; a null root rule means there is nothing
        // to demote, and every later root step is skipped.
        rootRule = ((Rule)oldObject).getRootRule();
        if (null != rootRule) {
            rootParent = rootRule.getParent();
        }
        if (null == parent) {
            parent = oldObject.getParent();
        }
        if (null == newObject) {
            newObject = createNewObject();
        }
        // The new root goes in before the old root is demoted, using the parent taken from
        // oldObject when none was set.
        parent.replaceChild(oldObject,newObject);
        
        // Created once and kept, so after an undo a redo puts back the same PrivateRule rather
        // than a new copy.
        if (null == newPrivateRule) {
            if (rootRule != null) {
                newPrivateRule = createNewPrivateRule();
            }
        }
        
        if (null != rootRule) {
            rootParent.replaceChild(rootRule,newPrivateRule);
        }
    }
    
    protected void doUndo() {
        parent.replaceChild(newObject,oldObject);
        
        if (null != rootRule) {
            rootParent.replaceChild(newPrivateRule,rootRule);
        }
    }
    
    public IGrammarModel createNewObject() {
        IGrammarModel newVal = null;
        newVal = new RootRule();
        if (null != newVal) {
            if (oldObject instanceof DynamicModel &&
                    newVal instanceof DynamicModel) {
                                ((DynamicModel)newVal).copyAllFrom((DynamicModel)oldObject);
                        }
            ((RootRule)newVal).setBuiltFromSource(true);
        }
        return newVal;
    }
    
    public PrivateRule createNewPrivateRule() {
        PrivateRule newVal = null;
        newVal = new PrivateRule();
        if (null != newVal) {
            // The copy is taken from the current root, so the demoted rule keeps its attributes
            // and only changes kind.
            if (rootRule instanceof DynamicModel &&
                    newVal instanceof DynamicModel) {
                                ((DynamicModel)newVal).copyAllFrom((DynamicModel)rootRule);
                        }
            newVal.setBuiltFromSource(true);
        }
        return newVal;
    }
        

    protected void propagateExecute() {
        super.propagateExecute();
        // Besides the base notification, sends a second modify message covering the old root and
        // the PrivateRule that replaced it.
        sendModifyMessage(newPrivateRule, rootRule, newPrivateRule);
    }
    
    protected void propagateUndo() {
        super.propagateUndo();
        // Mirrors propagateExecute, except the restored rootRule is passed first.
        sendModifyMessage(rootRule, rootRule, newPrivateRule);
    }
}
