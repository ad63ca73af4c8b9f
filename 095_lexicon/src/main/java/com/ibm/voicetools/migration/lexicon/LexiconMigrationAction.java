package com.ibm.voicetools.migration.lexicon;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the lexicon migration wizard in its own dialog, which makes the wizard's pages as the user
 * goes on: from the menu on the introduction page, from the lexicon files' context menu on the
 * migration of the selected files.
 */
public class LexiconMigrationAction implements IWorkbenchWindowActionDelegate, IObjectActionDelegate {

	private IStructuredSelection selection;

	public void init(IWorkbenchWindow window) {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		selection = null;
	}

	public void run(IAction action) {
		LexiconMigrationWizard wizard = new LexiconMigrationWizard();
		wizard.init(PlatformUI.getWorkbench(), "com.ibm.voicetools.migration.lexicon.popup".equals(action.getId()) ? selection : null); //$NON-NLS-1$
		new LexiconMigrationWizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : null;
	}

	public void dispose() {
	}
}
