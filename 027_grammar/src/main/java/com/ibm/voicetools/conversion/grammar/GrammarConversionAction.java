package com.ibm.voicetools.conversion.grammar;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The action of the GrammarConversionActionSet: opens the grammar conversion wizard in its own
 * dialog, which runs the conversion as it leaves the fourth page.
 */
public class GrammarConversionAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		GrammarConversionWizard wizard = new GrammarConversionWizard();
		wizard.init(window.getWorkbench(), null);
		new GrammarConversionWizardDialog(window.getShell(), wizard).open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
