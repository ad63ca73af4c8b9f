/*
 * Property dialog for the RDC pages that adds nothing of its own; construction and okPressed both
 * pass straight to SequencePropertyDialog.
 */
package com.ibm.voicetools.callflow.designer.propertypages;

import com.ibm.voicetools.customcomponents.treepropertypages.SequencePropertyDialog;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;

public class RDCPropertyDialog extends SequencePropertyDialog
{

	public RDCPropertyDialog(Shell parentShell, PreferenceManager manager, ISelection selection)
	{
		super(parentShell, manager, selection);
	}

	/**
	 * @see org.eclipse.jface.preference.PreferenceDialog#okPressed()
	 */
	public void okPressed() 
	{
		// All OK handling is inherited, and the explicit return has no effect.
		super.okPressed();
		return;
	}
}
