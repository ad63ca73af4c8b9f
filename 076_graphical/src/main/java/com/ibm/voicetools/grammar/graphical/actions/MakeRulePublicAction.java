/*
 * Makes every selected private rule public as one undoable change. It mirrors the make-private
 * action, with the rule types and message keys swapped. calculateEnabled turns the action on when
 * any private rule part is selected. createReplaceCommand then gathers one MakeRulePublicCommand
 * per private rule into a CompoundCommand, which run executes.
 */
package com.ibm.voicetools.grammar.graphical.actions;

import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.parts.PrivateRuleEditPart;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.MakeRulePublicCommand;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action that marks a rule as public
 */
public class MakeRulePublicAction extends SelectionAction 
{
	/**
	 * Used as the action id in init.
	 */
	public static final String ID = "com.ibm.voicetools.grammar.graphical.makepublic";
    /**
     * @param workbenchpart
     */
    public MakeRulePublicAction(IWorkbenchPart workbenchpart) 
    {
        super(workbenchpart);
        // Enablement is computed on every selection change instead of lazily.
        setLazyEnablementCalculation(false);
    }

    /**
     * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
     */
    protected void init() 
    {
        super.init();
        setText(Messages.getString("MakeRulePublicAction.Text"));   //$NON-NLS-1$                
        setToolTipText(Messages.getString("MakeRulePublicAction.Tooltip")); //$NON-NLS-1$
        setId(ID);
        // Remains disabled until a private rule appears in the selection.
        setEnabled(false);
    }
    
	/**
     * Create the replace command for make public rule
     * @param _list
     * @return
     */
    public Command createReplaceCommand(List _list) 
    {
        // An empty list gives null, which execute ignores.
        if (_list.isEmpty()) 
        {
            return null;
        } 
        
        Request req = new Request("req_make_public");
        
        // This label names the grouped change in undo and redo.
        CompoundCommand compoundCommand =
            new CompoundCommand(Messages.getString("MakeRulePublicAction.CommandText")); //$NON-NLS-1$
            
        Command childCommand = null; //child commands
        Object value = null;
        for (int i = 0; i < _list.size(); i++) 
        {
            value = _list.get(i);
            // Public rules and non-rule parts are ignored; selecting private X and public Y yields
            // one child, for X only.
            if ((value instanceof PrivateRuleEditPart)) 
            {
                childCommand = new MakeRulePublicCommand();
                // The model is the rule whose visibility the child command switches.
                IGrammarModel model = (IGrammarModel)((PrivateRuleEditPart)value).getModel();
                ((MakeRulePublicCommand)childCommand).setOldObject(model);                    
                if (childCommand != null) 
                {
                    compoundCommand.add(childCommand);
                }

            }
        }
        // No private rule in the list means an empty compound, so null is returned instead.
        if (compoundCommand.size() > 0) {
        	return compoundCommand;
        }
        return null;
    }    
    
    /**
     * @see org.eclipse.gef.ui.actions.UpdateAction#calculateEnabled()
     */
    protected boolean calculateEnabled() 
    {
        List selectedObjects = getSelectedObjects();
        if (selectedObjects == null) 
        {
            return false;
        }
        if (selectedObjects.isEmpty()) 
        {
            return false;
        }
        if (selectedObjects.get(0) instanceof EditPart) 
        {
            EditPart newDestination = null;

            // Returns true on the first private rule part found.
            for (int i = 0; i < selectedObjects.size(); i++) 
            {
                if (selectedObjects.get(i) instanceof PrivateRuleEditPart) 
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void run()
    {
        // A null command from an all-public selection makes execute a no-op.
        execute(createReplaceCommand(getSelectedObjects()));
    }
}
