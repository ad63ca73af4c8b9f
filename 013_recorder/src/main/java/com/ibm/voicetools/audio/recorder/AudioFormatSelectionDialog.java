/*
 * Lets the user pick the sample rate and compression for raw audio, preselected from the
 * recorder's state. On OK the rate goes to the recorder through setSampleRate and the compression
 * choice is copied onto the recorder's compression buttons.
 */
package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Asks for the format of a raw (headerless) audio file, its sample rate and its compression, and
 * sets them on the recorder that plays it.
 */
public class AudioFormatSelectionDialog extends ToolsBasicDialog {

	private String message;
	private IFile file;
	/**
	 * Source of the preselected values and target of the choices made on OK.
	 */
	private SWTAudioRecorder recorder;
	private Button rate8000;
	private Button rate11025;
	private Button mulaw;
	private Button alaw;

	public AudioFormatSelectionDialog(Shell shell, String title, String message, IFile file, SWTAudioRecorder recorder) {
		super(shell, title);
		this.message = message;
		this.file = file;
		this.recorder = recorder;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		if (message != null)
			createLabel(area, message);
		if (file != null)
			createLabel(area, file.getFullPath().toString());
		Group rates = createGroup(area, RecorderPlugin.getResourceString("SWTAudioRecorder.sampleRate"), 2, GridData.FILL_HORIZONTAL);
		// 8000 Hz is preselected only when the recorder's rate is exactly 8000; any other rate
		// preselects 11025 Hz.
		rate8000 = createRadioButton(rates, 0, "&8000 Hz", null); //$NON-NLS-1$
		rate11025 = createRadioButton(rates, 1, "&11025 Hz", null); //$NON-NLS-1$
		(recorder.sampleRate == 8000.0f ? rate8000 : rate11025).setSelection(true);
		Group compression = createGroup(area, RecorderPlugin.getResourceString("SWTAudioRecorder.CompressionSettings"), 2,
				GridData.FILL_HORIZONTAL);
		// A-law is preselected only when the recorder's A-law button exists and is selected;
		// otherwise mu-law is.
		mulaw = createRadioButton(compression, 2, RecorderPlugin.getResourceString("SWTAudioRecorder.mulawSetting"), null);
		alaw = createRadioButton(compression, 3, RecorderPlugin.getResourceString("SWTAudioRecorder.alawSetting"), null);
		(recorder.alawButton != null && recorder.alawButton.getSelection() ? alaw : mulaw).setSelection(true);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(area, "com.ibm.voicetools.audio.doc.raw_audio"); //$NON-NLS-1$
		return area;
	}

	protected void okPressed() {
		// setSampleRate also sets the recorder's rate buttons without a null check, so the
		// recorder's controls must already exist.
		recorder.setSampleRate(rate8000.getSelection() ? 8000.0f : 11025.0f);
		// With no compression buttons, only the rate is applied.
		if (recorder.mulawButton != null) {
			recorder.mulawButton.setSelection(mulaw.getSelection());
			recorder.alawButton.setSelection(alaw.getSelection());
		}
		// createPartControl treats a cancel instead as no format chosen and disables play and
		// analyze.
		super.okPressed();
	}
}
