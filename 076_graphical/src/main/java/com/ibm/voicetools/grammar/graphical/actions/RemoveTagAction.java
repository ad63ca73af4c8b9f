/*
 * Removes the tag from one tagged grammar expansion. getSelectedEditPart returns a part only when
 * exactly one EditPart is selected. calculateEnabled accepts that part only if it is an editable
 * or non-editable tagged expansion. run takes the same part's model and executes a
 * RemoveTagCommand for it.
 */
package com.ibm.voicetools.grammar.graphical.actions;

import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.parts.EditableExpansionWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.NonEditableExpansionWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.model.IRuleExpansionWithTag;
import com.ibm.voicetools.grammar.graphical.model.commands.RemoveTagCommand;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action that is used with selections that have tags
 */
public class RemoveTagAction extends SelectionAction 
{
	public static final String ID = "com.ibm.voicetools.grammar.graphical.RemoveTagAction";
	/**
     * @param workbenchpart
     */
    
    public RemoveTagAction(IWorkbenchPart workbenchpart) 
    {
        super(workbenchpart);
        setLazyEnablementCalculation(false);
        // The id, text and tooltip are set in the constructor rather than in an init override.
        setId(ID);
        setText(Messages.getString("RemoveTagAction.Text"));  //$NON-NLS-1$               
        setToolTipText(Messages.getString("RemoveTagAction.Tooltip")); //$NON-NLS-1$
    }
    
    /**
     * @see org.eclipse.gef.ui.actions.UpdateAction#calculateEnabled()
     */
    protected boolean calculateEnabled() 
    {
        // A null result fails both type tests, so selecting two tagged parts disables the action.
        EditPart p = getSelectedEditPart();
        // The single selected object must be a tagged expansion part.
        return p instanceof NonEditableExpansionWithTagEditPart ||
            p instanceof EditableExpansionWithTagEditPart;
    }
    
    protected EditPart getSelectedEditPart()
    {
        List selectedObjects = getSelectedObjects();
        if (selectedObjects == null) 
        {
            return null;
        }
        if (selectedObjects.isEmpty()) 
        {
            return null;
        }
        // Any multi-selection is rejected, so a tag is removed from one element at a time.
        if (selectedObjects.size() != 1)
        {
          return null;
        }
        Object o = selectedObjects.get(0);
        // A non-EditPart selection also yields null rather than a failed cast.
        if (!(o instanceof EditPart))
        {
          return null;
        }
        EditPart editPart  = (EditPart)o;
        return editPart;
        
    }
    
    public void run()
    {
        EditPart editPart = getSelectedEditPart();
        RemoveTagCommand command = new RemoveTagCommand();
        // The command label matches the menu text for undo display.
        command.setLabel(Messages.getString("RemoveTagAction.Text"));  
        // The action is only enabled for a single selected tagged part, so editPart is normally set
        // here.
        if (editPart != null)
        {
            // The model must implement IRuleExpansionWithTag; it is the element that loses its
            // tag.
            IRuleExpansionWithTag oldTagElement = (IRuleExpansionWithTag)editPart.getModel();
            command.setOldObject(oldTagElement);
            execute(command);
        }
    }

}
