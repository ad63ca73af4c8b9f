package com.ibm.voicetools.conversion.audio;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The action of the AudioConversionActionSet: opens the audio conversion wizard in its own dialog,
 * which runs the conversion as it leaves the fifth page.
 */
public class AudioConversionAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		AudioConversionWizard wizard = new AudioConversionWizard();
		wizard.init(window.getWorkbench(), null);
		new AudioConversionWizardDialog(window.getShell(), wizard).open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
