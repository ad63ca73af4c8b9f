package com.ibm.voicetools.grammar.weighting;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * "Grammar Weighting..." on an ABNF grammar file: opens the weighting wizard in its own dialog,
 * which builds the rules and results pages as the user goes on.
 */
public class GrammarWeightingAction implements IObjectActionDelegate {

    private IWorkbenchPart part;
    private IStructuredSelection selection;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        part = targetPart;
    }

    public void selectionChanged(IAction action, ISelection newSelection) {
        selection = newSelection instanceof IStructuredSelection ? (IStructuredSelection) newSelection : null;
    }

    public void run(IAction action) {
        GrammarWeightingWizard wizard = new GrammarWeightingWizard();
        wizard.init(PlatformUI.getWorkbench(), selection);
        new GrammarWeightingWizardDialog(part.getSite().getShell(), wizard).open();
    }
}
