package com.ibm.voicetools.lexicon;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Wizard to create a Pronunciation file.
 */
public class LexiconWizard extends BasicNewResourceWizard {
	private LexiconWizardPage mainPage = null;
	private IWorkbench workbench;	
public LexiconWizard()
{
	super();
}
/**
 * @see IWizard#addPages
 */
public void addPages() {
	// add a page for entering main part
	mainPage = new LexiconWizardPage("pronunciationPage");
	mainPage.setTitle(LexiconManager.getResourceString("LexiconWizard.title"));
	mainPage.setDescription(LexiconManager.getResourceString("LexiconWizard.description"));
	addPage(mainPage);		
}
/**
 * Initializes this wizard using the passed workbench and selection.
 *
 * @param workbench the current workbench
 * @param selection the current selection
 */
public void init(IWorkbench workbench, IStructuredSelection selection) {
	super.init(workbench, selection);
	this.workbench = workbench;
	setWindowTitle(LexiconManager.getResourceString("LexiconWizard.windowtitle"));
}
/**
 * Hides the wizard and lets the main page finish.
 */
public boolean performFinish() {
	// The wizard window is hidden before finish() composes the pronunciation, so it does not stay
	// in front while that runs.
	this.getContainer().getShell().setVisible(false);
	// Returns finish()'s result, which is always true, so the wizard then closes.
	return mainPage.finish();
}
}
