/*
 * Builds the replacement object used when making a rule public: a fresh PublicRule that takes
 * every attribute of the rule in oldObject when both are DynamicModel instances, flagged as built
 * from source before it is returned.
 */
package com.ibm.voicetools.grammar.graphical.model.commands;

import com.ibm.voicetools.editor.graphical.model.DynamicModel;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.PublicRule;

public class MakeRulePublicCommand extends BaseMakeRuleCommand {
    
    public MakeRulePublicCommand() {
        super();
    }
    
    public MakeRulePublicCommand(String label) {
        super(label);
    }    
    
    public IGrammarModel createNewObject() {
        IGrammarModel newVal = null;
        newVal = new PublicRule();
        if (null != newVal) {
            if (oldObject instanceof DynamicModel &&
                    newVal instanceof DynamicModel) {
                                ((DynamicModel)newVal).copyAllFrom((DynamicModel)oldObject);
                        }
            ((PublicRule)newVal).setBuiltFromSource(true);
        }
        return newVal;
    }
}
