/*
 * Offers a context action that opens a dialog for adding a repeat to the selected grammar element.
 * It is enabled only when exactly one edit part is selected and its model is a rule expansion
 * other than a connector. run passes that part and the editor's command stack to the dialog.
 */
package com.ibm.voicetools.grammar.graphical.actions;

import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.dialogs.RepeatAdderDialog;
import com.ibm.voicetools.grammar.graphical.model.IConnector;
import com.ibm.voicetools.grammar.graphical.model.RuleExpansion;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

public class AddRepeatAction extends SelectionAction 
{
	public static final String ID = 
		"com.ibm.voicetools.grammar.graphical.AddRepeatAction";  //$NON-NLS-1$

	public AddRepeatAction(IWorkbenchPart part) 
	{
		super(part);
		// Enablement is computed eagerly on each selection change rather than on demand, so
		// isEnabled already reflects the selection when the context menu checks it.
		setLazyEnablementCalculation(false);
		setId(ID);
		setText(Messages.getString("AddRepeatAction.Text"));  //$NON-NLS-1$
		setToolTipText(Messages.getString("AddRepeatAction.Tooltip"));  //$NON-NLS-1$
	}

	protected boolean calculateEnabled() 
	{
		EditPart p = getSelectedEditPart();
		return p != null && p.getModel() instanceof RuleExpansion &&
			!(p.getModel() instanceof IConnector);
	}
	
	protected EditPart getSelectedEditPart()
	{
		List selectedObjs = getSelectedObjects();
		
		if ( null == selectedObjs )
		{
			return null;
		}
		
		if ( selectedObjs.isEmpty() )
		{
			return null;
		}
		
		// Only a single selection yields a part; with several selected this returns null, and
		// calculateEnabled disables the action in that case.
		if ( 1 != selectedObjs.size() )
		{
			return null;
		}
			
		Object o = selectedObjs.get(0);
		if ( !(o instanceof EditPart) )
		{
			return null;
		}
		
		return (EditPart)o;
		
	}
	

	public void run() 
	{
		Shell shell = getWorkbenchPart().getSite().getShell();	
		RepeatAdderDialog dialog = new RepeatAdderDialog(shell);
		dialog.create();
		// create must come before this and before getShell, since a JFace dialog has no shell
		// until it is created.
		dialog.initialize(getCommandStack(), getSelectedEditPart());
		dialog.getShell().setText(Messages.getString("AddRepeatAction.Title"));  //$NON-NLS-1$
		dialog.open();
	}
}
