package com.ibm.voicetools.grammar.graphical.actions;

import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.parts.EditableEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.PrivateRuleEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.PublicRuleEditPart;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.MakeRuleRootCommand;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action that marks a rule as root rule
 */
public class MakeRuleRootAction extends SelectionAction 
{
	public static final String ID = "com.ibm.voicetools.grammar.graphical.makeroot";
	/**
     * @param workbenchpart
     */
    public MakeRuleRootAction(IWorkbenchPart workbenchpart) 
    {
        super(workbenchpart);
        setLazyEnablementCalculation(false);
    }

    /**
     * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
     */
    protected void init() 
    {
        super.init();
        setText(Messages.getString("MakeRuleRootAction.Text")); //$NON-NLS-1$                
        setToolTipText(Messages.getString("MakeRuleRootAction.Tooltip")); //$NON-NLS-1$
        setId(ID);
        setEnabled(false);
    }
    
	/**
     * Create the replace command for make root rule
     * @param _list
     * @return
     */
    public Command createReplaceCommand(List _list) 
    {
        if (_list.isEmpty()) 
		{
			return null;
		} 

        Request req = new Request("req_make_private");
        
        MakeRuleRootCommand cmd = null;
        // Only the first selected rule is used, so a single rule becomes root even when several
        // are selected.
        for (int i = 0; i < _list.size(); i++)
        {
        Object value = _list.get(i);
        // Public and private rules both qualify; either is reached through EditableEditPart to get
        // its model.
        if (value instanceof PublicRuleEditPart || value instanceof PrivateRuleEditPart) 
		{
        	cmd = new MakeRuleRootCommand();
        	cmd.setOldObject((IGrammarModel)((EditableEditPart)value).getModel());
        	return cmd;
		} 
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
        // Enabled when the first element is an EditPart and any selected object is a public or
        // private rule.
        if (selectedObjects.get(0) instanceof EditPart) 
        {
            EditPart newDestination = null;

            for (int i = 0; i < selectedObjects.size(); i++) 
            {
                Object o = selectedObjects.get(i);
                if (o instanceof PublicRuleEditPart || o instanceof PrivateRuleEditPart) 
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void run()
    {
        // The command is built from the current selection; a null command is passed on when no
        // selected item is a rule.
        execute(createReplaceCommand(getSelectedObjects()));
    }

}
