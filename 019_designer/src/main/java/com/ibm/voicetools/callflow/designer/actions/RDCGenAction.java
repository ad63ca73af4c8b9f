package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.RDCDialog;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Opens the dialog that saves the flow's nodes and their variables as a reusable dialog component.
 */
public class RDCGenAction extends SelectionAction {

	public static final String ID = "RDCGen"; //$NON-NLS-1$

	public RDCGenAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
		setText(CallFlowResourceHandler.getString("RDCGenAction.Text")); //$NON-NLS-1$
	}

	protected boolean calculateEnabled() {
		return true;
	}

	public void run() {
		new RDCDialog(getWorkbenchPart().getSite().getShell()).open();
	}
}
