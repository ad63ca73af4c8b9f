/*
 * Turns a menu click into a test run. selectionChanged keeps the last structured selection for run
 * to use. An action id ending in "ctts" opens the synthesis wizard on that selection; any other id
 * asks for the server host, saves it in the preference store and opens the recognition run options
 * on the selected file.
 */
package com.ibm.voicetools.vvt;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The actions of the test tools action set: "ctsm" runs a recognition test on the selected audio
 * or grammar file (after asking for the test server), "ctts" opens the synthesis test wizard.
 */
public class TestToolsAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	/**
	 * Starts empty, so run works before any selection event arrives; a selection of another kind
	 * is replaced by empty too.
	 */
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void dispose() {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
	}

	public void run(IAction action) {
		if (action.getId().endsWith("ctts")) { //$NON-NLS-1$
			CTTSWizard wizard = new CTTSWizard();
			wizard.init(window.getWorkbench(), selection);
			new WizardDialog(window.getShell(), wizard).open();
			return;
		}
		IPreferenceStore store = VVTToolsPlugin.getDefault().getPreferenceStore();
		// The dialog starts with the last host saved; its validator rejects a blank or all-space
		// value, so OK always gives a non-blank host.
		InputDialog host = new InputDialog(window.getShell(), VVTToolsPlugin.getResourceString("VVTTools.serverConnection"), //$NON-NLS-1$
				VVTToolsPlugin.getResourceString("VVTTools.hostname"), store.getString("CTSM_HOSTNAME_VALUE"), //$NON-NLS-1$ //$NON-NLS-2$
				value -> value.trim().length() == 0 ? VVTToolsPlugin.getResourceString("VVTTools.hostname.tooltip") : null); //$NON-NLS-1$
		if (host.open() != Window.OK)
			return;
		store.setValue("CTSM_HOSTNAME_VALUE", host.getValue().trim()); //$NON-NLS-1$
		// The file is null when the selection is empty or its first element cannot be adapted to
		// an IFile.
		new CTSMRunOptions(window.getShell(), Adapters.adapt(selection.getFirstElement(), IFile.class), host.getValue().trim()).open();
	}
}
