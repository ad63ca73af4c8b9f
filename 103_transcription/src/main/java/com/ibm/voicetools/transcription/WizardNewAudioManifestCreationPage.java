package com.ibm.voicetools.transcription;

import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Standard main page for a wizard that creates a new audio manifest file resource in the workbench.
 */

public class WizardNewAudioManifestCreationPage extends WizardNewFileCreationPage {
	/**
	 * Creates a new audio manifest file creation wizard page.
	 *
	 * @param pageId the unique page id for this wizard page
	 * @param selection the current resource selection
	 */

	public WizardNewAudioManifestCreationPage(String pageId, IStructuredSelection selection) {
		super(pageId, selection);
		// Prefills only the extension, so the user types the name in front of ".xcr", the
		// extension ImportManifestPage filters on.
		setFileName(".xcr");
		
	}
	/**
	 * parent override.
	 * return the initial contents of the audio manifest file.
	 */
	protected InputStream getInitialContents()
	{
        // No template is added here; whatever the parent supplies becomes the new file's contents.
        InputStream resourceStream=super.getInitialContents();
        return resourceStream;
	}
}
