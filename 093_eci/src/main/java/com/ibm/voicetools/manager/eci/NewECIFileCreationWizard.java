/*
 * Wizard that creates a new exception dictionary from its single page, selects the file in the
 * workbench and opens it in an editor. performFinish uses mainPage, which addPages sets.
 */
package com.ibm.voicetools.manager.eci;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * New exception dictionary wizard: creates the .eci file named on its page and opens it.
 */
public class NewECIFileCreationWizard extends BasicNewResourceWizard
{
	private WizardNewECIFileCreationPage mainPage;

	public void addPages()
	{
		mainPage = new WizardNewECIFileCreationPage("newECIFilePage", getSelection()); //$NON-NLS-1$
		mainPage.setTitle(ECIManagerPlugin.getResourceString("NewECIFileCreationWizard.title")); //$NON-NLS-1$
		mainPage.setDescription(ECIManagerPlugin.getResourceString("NewECIFileCreationWizard.description")); //$NON-NLS-1$
		addPage(mainPage);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		super.init(workbench, selection);
		setWindowTitle(ECIManagerPlugin.getResourceString("NewECIFileCreationWizard.windowtitle")); //$NON-NLS-1$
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
