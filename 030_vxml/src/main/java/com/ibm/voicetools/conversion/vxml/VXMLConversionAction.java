package com.ibm.voicetools.conversion.vxml;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The action of the VXMLConversionActionSet: opens the VoiceXML conversion wizard in its own
 * dialog, which runs the conversion as it leaves the third page.
 */
public class VXMLConversionAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		VXMLConversionWizard wizard = new VXMLConversionWizard();
		wizard.init(window.getWorkbench(), null);
		new VXMLConversionWizardDialog(window.getShell(), wizard).open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
