/*
 * Offers one creation page and, on Finish, has it create the file, selects the file in the
 * workbench and opens it in an editor. mainPage is built in addPages, so performFinish relies on
 * addPages having run first.
 */
package com.ibm.voicetools.transcription;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Creates a new audio manifest (.xcr) file and opens it in the transcription editor.
 */
public class NewAudioManifestWizard extends BasicNewResourceWizard {

	private WizardNewAudioManifestCreationPage mainPage;

	public void addPages() {
		super.addPages();
		mainPage = new WizardNewAudioManifestCreationPage("NewAudioManifestPage", getSelection());
		mainPage.setTitle(TranscriptionPlugin.getResourceString("NewAudioManifestWizard.title"));
		mainPage.setDescription(TranscriptionPlugin.getResourceString("NewAudioManifestWizard.description"));
		addPage(mainPage);
		setWindowTitle(TranscriptionPlugin.getResourceString("NewAudioManifestWizard.title"));
	}

	public boolean performFinish() {
		// A null file means creation failed; returning false keeps the wizard open.
		IFile file = mainPage.createNewFile();
		if (file == null)
			return false;
		selectAndReveal(file);
		try {
			IDE.openEditor(getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
		} catch (PartInitException e) {
			// The new file still exists when its editor fails to open, so the error is shown and
			// Finish still succeeds.
			ErrorDialog.openError(getShell(), TranscriptionPlugin.getResourceString("NewAudioManifestWizard.title"), null, e.getStatus());
		}
		return true;
	}
}
