package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.ide.Log;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The new audio file wizard: names the file, then takes its audio from a recording (the file opens
 * in the audio recorder, ready to record), from a text file or from a typed phrase (spoken into the
 * file by text to speech, then opened in the recorder to play).
 */
public class AudioWizard extends BasicNewResourceWizard {

	private AudioWizardPage mainPage;
	private AudioSourceWizardPage sourcePage;

	public void addPages() {
		super.addPages();
		mainPage = new AudioWizardPage("AudioWizardPage", getSelection()); //$NON-NLS-1$
		addPage(mainPage);
		sourcePage = new AudioSourceWizardPage("AudioSourceWizardPage", getSelection()); //$NON-NLS-1$
		addPage(sourcePage);
		setWindowTitle(RecorderPlugin.getResourceString("AudioWizard.title"));
	}

	/** The audio source is chosen on the second page, so Finish waits for it. */
	public boolean canFinish() {
		return mainPage.isPageComplete() && getContainer().getCurrentPage() == sourcePage;
	}

	public boolean performFinish() {
		if (!mainPage.finish() || !sourcePage.finish())
			return false;
		IFile file = mainPage.createNewFile();
		if (file == null)
			return false;
		if (AudioSourceWizardPage.audioFileType == 0) {
			SWTAudioRecorder.createAudioFile = true;
		} else {
			try {
				String output = file.getLocation().toOSString();
				TTSOut tts = AudioSourceWizardPage.audioFileType == 1
						? new TTSOut(AudioSourceWizardPage.audioInputTextFile, output, file)
						: new TTSOut(AudioSourceWizardPage.audioInputPhrase, output, file);
				tts.start();
				if (tts.getErrorMessage() != null)
					MessageDialog.openError(getShell(), RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"),
							tts.getErrorMessage());
				file.refreshLocal(IResource.DEPTH_ZERO, null);
			} catch (Exception e) {
				Log.log(this, e);
			}
		}
		selectAndReveal(file);
		try {
			IDE.openEditor(getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
		} catch (PartInitException e) {
			Log.log(this, e);
		}
		return true;
	}
}
