package com.ibm.voicetools.analysis.wizards;

import com.ibm.voicetools.analysis.Wvs51Plugin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/*
 * Defines the file creation page of the new WTA file wizard.
 */
public class FileCreationWizardPage extends WizardNewFileCreationPage
{
	/**
	 * Constructor for FileCreationWizardPage.
	 */
	public FileCreationWizardPage(String pageName, IStructuredSelection selection)
	{
		super(pageName, selection);
		// The name field starts as just the extension.
		setFileName(".wta"); //$NON-NLS-1$
		setTitle(Wvs51Plugin.getString("FileCreationWizardPage.1")); //$NON-NLS-1$
	}

	/*
	 * Reports an error when the .wta file or its .dat data folder already exists.
	 */
	protected boolean validatePage()
	{
		boolean result = true;
		
		String fileName = this.getFileName();
		if (fileName.length() == 0) return false;
		// A name typed without the extension is checked as if it had one, e.g. "calls" becomes
		// "calls.wta", the name performFinish creates.
		if (!fileName.endsWith(".wta")) fileName += ".wta"; //$NON-NLS-1$
		
		IPath wtaFileWorkspacePath = this.getContainerFullPath();
		if ( wtaFileWorkspacePath == null ) return false;
		IPath wtaFileLocationIPath = wtaFileWorkspacePath.append(fileName);

		// The data folder is the full file name plus ".dat", e.g. "calls.wta.dat". This is the
		// folder WTANewFileWizard creates beside the file.
		IPath logDataSourceLocationIPath = this.getContainerFullPath().append(fileName + ".dat"); //$NON-NLS-1$

		if (ResourcesPlugin.getWorkspace().getRoot().exists(logDataSourceLocationIPath)
		||  ResourcesPlugin.getWorkspace().getRoot().exists(wtaFileLocationIPath))
		{
			if (ResourcesPlugin.getWorkspace().getRoot().exists(logDataSourceLocationIPath))
			{
				setErrorMessage(Wvs51Plugin.getString("FileCreationWizardPage.5")); //$NON-NLS-1$
				result = false;
			}
			
			// When both exist, this message is set last and is the one shown.
			if (ResourcesPlugin.getWorkspace().getRoot().exists(wtaFileLocationIPath))
			{
				setErrorMessage(Wvs51Plugin.getString("FileCreationWizardPage.6")); //$NON-NLS-1$
				result = false;
			}
		}

		if (result)
		{
			setErrorMessage(null);
			setDescription(Wvs51Plugin.getString("FileCreationWizardPage.7")); //$NON-NLS-1$
		}

		return result && super.validatePage();
	}

	/**
	 * The page is complete when it validates.
	 */
	public boolean isPageComplete() 
	{
		// Validation runs on every query, so the messages follow each change in the page.
		boolean val = this.validatePage();
		return val;
	}
}
