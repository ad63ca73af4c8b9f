/*
 * Offers a context action that opens a comment editor dialog for the selected element. Both
 * enablement and run go through getCommentCarrierSelected, which accepts only a single selected
 * edit part. It asks DefaultCommentCarrier to extract a comment carrier from that part's model,
 * and the action is enabled exactly when that yields one. run hands the carrier, the command stack
 * and the edit part to the dialog.
 */
package com.ibm.voicetools.grammar.graphical.actions;

import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.dialogs.CommentEditorDialog;
import com.ibm.voicetools.grammar.synchronizer.data.DefaultCommentCarrier;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

public class EditCommentAction extends SelectionAction 
{

	public static final String ID = "com.ibm.voicetools.grammar.graphical.EditCommentAction";  //$NON-NLS-1$
	
	
	public EditCommentAction(IWorkbenchPart part) 
	{
		super(part);
		setLazyEnablementCalculation(false);
		setId(ID);
		setText(Messages.getString("EditCommentAction.Text"));  //$NON-NLS-1$
		setToolTipText(Messages.getString("EditCommentAction.Tooltip"));  //$NON-NLS-1$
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
	
	

	/**
	 * Applies the same single-selection checks as getSelectedEditPart, then returns whatever the
	 * extraction gives; a null result disables the action.
	 */
	protected ICommentCarrier getCommentCarrierSelected()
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
		
		if ( 1 != selectedObjs.size() )
		{
			return null;
		}
			
		Object o = selectedObjs.get(0);
		if ( !(o instanceof EditPart) )
		{
			return null;
		}
		
		EditPart ep = (EditPart)o;
		
		
		return DefaultCommentCarrier.extractCommentCarrierFrom(ep.getModel());
	}
	
	protected boolean calculateEnabled() 
	{
		ICommentCarrier carrier = getCommentCarrierSelected();
		if ( null == carrier )
		{
			return false;
		}
		
		return true;
	}
	
	public void run() 
	{
		// The selection is read again here rather than cached, and a null carrier simply ends the
		// action without opening anything.
		ICommentCarrier carrier = getCommentCarrierSelected();
		if ( null == carrier )
		{
			return;
		}
		
		EditPart part = getSelectedEditPart();
		
		Shell shell = getWorkbenchPart().getSite().getShell();	
		CommentEditorDialog dialog = new CommentEditorDialog(shell);
		// The dialog is created before initialize and before its shell title is set, because
		// getShell returns null until create has run.
		dialog.create();
		dialog.initialize(carrier, getCommandStack(), part);
		dialog.getShell().setText(Messages.getString("EditCommentAction.Title"));  //$NON-NLS-1$
		dialog.open();
		
		
	}
	
	
}
