/*
 * Turns a selected optional grammar element into a required one. calculateEnabled runs on each
 * selection change and looks for an optional item, reference or embedded-reference part, with or
 * without a tag. It records the matching part in a field, and run later reads that field. run then
 * wraps the part's model in an AddRequiredElementCommand and executes it through the editor's
 * command stack. So run depends on calculateEnabled having seen the selection first.
 */
package com.ibm.voicetools.grammar.graphical.actions;

import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.parts.EditableEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalEmbeddedReferenceEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalEmbeddedReferenceWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalItemEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalItemWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalRefWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalReferenceEditPart;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansion;
import com.ibm.voicetools.grammar.graphical.model.commands.AddRequiredElementCommand;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action that marks an element as required (Optional tools in palette set to 
 * required - that is *not* optional)
 */
public class MakeElementRequiredAction extends SelectionAction 
{
	public static final String ID = "com.ibm.voicetools.grammar.graphical.requiredoptional";

    /**
     * Written only by calculateEnabled and read only by run; it stays null until an optional part
     * has been seen in a selection.
     */
    private EditableEditPart editPart = null; 
    
    /**
     * @param workbenchpart
     */
    public MakeElementRequiredAction(IWorkbenchPart workbenchpart) 
    {
        super(workbenchpart);
        // Eager enablement means calculateEnabled runs as soon as the selection changes, so the
        // field is filled before the user can invoke run.
        setLazyEnablementCalculation(false);
    }

    /**
     * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
     */
    protected void init() 
    {
        super.init();
        // The same message key also labels the command in run, so the undo entry matches the menu
        // text.
        setText(Messages.getString("MakeElementRequiredAction.Text")); //$NON-NLS-1$        
        setId(ID);
        // Starts disabled until the first selection change computes enablement.
        setEnabled(false);
    }
    
    /**
     * @see org.eclipse.gef.ui.actions.UpdateAction#calculateEnabled()
     * This enables this action if one of the selected items is an optional
     * button that we should offer to make required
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
        
        // Only the first element's type is tested, and the cast in the loop relies on every
        // selected object being an EditPart.
        if (selectedObjects.get(0) instanceof EditPart) 
        {
            boolean result = false;
            // The loop never breaks early, so the last match wins: with parts A (optional item)
            // and B (optional reference) selected, editPart ends as B and only B is made required.
            for (int i = 0; i < selectedObjects.size(); i++) 
            {
                EditPart part = (EditPart) selectedObjects.get(i);
                // Each of these six optional kinds must also be an EditableEditPart for the cast
                // below to succeed.
                if (part instanceof OptionalItemEditPart ||
                        part instanceof OptionalReferenceEditPart||
                        part instanceof OptionalEmbeddedReferenceEditPart ||
                        part instanceof OptionalItemWithTagEditPart ||
                        part instanceof OptionalRefWithTagEditPart ||
                        part instanceof OptionalEmbeddedReferenceWithTagEditPart) 
                {
                    editPart = (EditableEditPart)part;
                    result = true;
                }
                
            }
            return result;
        }
        return false;
    }
    
    public void run()
    {
        AddRequiredElementCommand command = new AddRequiredElementCommand();
        command.setLabel(Messages.getString("MakeElementRequiredAction.Text")); 
        if (editPart != null)
        {
            // The part's model is the optional expansion the command replaces, and it must
            // implement IRuleExpansion.
            IRuleExpansion oldElement = (IRuleExpansion)editPart.getModel();
            command.setOldObject(oldElement);
            // WorkbenchPartAction.execute runs the command on the part's command stack, which
            // makes it undoable.
            execute(command);
        }
    }
}
