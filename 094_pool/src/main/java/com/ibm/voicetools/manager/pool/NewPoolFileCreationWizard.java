/*
 * Wizard that creates a new pool file from its single page, selects the file in the workbench and
 * opens it in an editor. performFinish uses mainPage, which addPages sets.
 */
package com.ibm.voicetools.manager.pool;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * New pool file wizard: creates the .pbs or .pbsp file named on its page and opens it.
 */
public class NewPoolFileCreationWizard extends BasicNewResourceWizard
{
	private WizardNewPoolFileCreationPage mainPage;

	public void addPages()
	{
		mainPage = new WizardNewPoolFileCreationPage("newPoolFilePage", getSelection()); //$NON-NLS-1$
		mainPage.setTitle(PoolManagerPlugin.getResourceString("NewPoolFileCreationWizard.title")); //$NON-NLS-1$
		mainPage.setDescription(PoolManagerPlugin.getResourceString("NewPoolFileCreationWizard.description")); //$NON-NLS-1$
		addPage(mainPage);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		super.init(workbench, selection);
		setWindowTitle(PoolManagerPlugin.getResourceString("NewPoolFileCreationWizard.windowtitle")); //$NON-NLS-1$
	}

	public boolean performFinish()
	{
		// Returning false when the page's finish fails or no file is created keeps the wizard
		// open.
		if (!mainPage.finish())
			return false;
		IFile file = mainPage.createNewFile();
		if (file == null)
			return false;
		selectAndReveal(file);
		try
		{
			// A failure to open the editor is ignored, because the file already exists and the
			// wizard still reports success.
			IDE.openEditor(getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		}
		catch (PartInitException e)
		{
		}
		return true;
	}
}
