/*
 * Runs a synthesis test from a one-page wizard. The page gathers the input and keeps it in
 * CTTSSelectionWizardPage's static fields, which performFinish reads once the page's finish()
 * accepts. The test runs in CTTSApp.run under a busy cursor. An exception or empty output is
 * reported and the wizard stays open; otherwise the navigator is refreshed and the results are
 * shown.
 */
package com.ibm.voicetools.vvt;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

import com.ibm.voicetools.ide.Log;

/**
 * The synthesis test (CTTS): the page takes the audio file, the test server and the phrase (or
 * a script file); Finish runs the test on the server and shows its results.
 */
public class CTTSWizard extends BasicNewFileResourceWizard {

	private CTTSSelectionWizardPage mainPage;
	private IStructuredSelection selection;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		this.selection = selection;
		setWindowTitle(VVTToolsPlugin.getResourceString("CTTSApp.title")); //$NON-NLS-1$
	}

	public void addPages() {
		mainPage = new CTTSSelectionWizardPage("cttsPage", selection); //$NON-NLS-1$
		mainPage.setTitle(VVTToolsPlugin.getResourceString("CTTSApp.title")); //$NON-NLS-1$
		mainPage.setDescription(VVTToolsPlugin.getResourceString("CTTSApp.description")); //$NON-NLS-1$
		addPage(mainPage);
	}

	public boolean performFinish() {
		if (!mainPage.finish())
			return false;
		final CTTSApp app = new CTTSApp(CTTSSelectionWizardPage.host);
		// One-element arrays let the lambda, which can only capture effectively final locals, hand
		// back its output and any failure.
		final String[] output = { "" }; //$NON-NLS-1$
		final Exception[] failure = { null };
		// showWhile runs the runnable on the calling thread, so both arrays are filled before the
		// checks below.
		BusyIndicator.showWhile(getShell().getDisplay(), () -> {
			try {
				output[0] = app.run(CTTSSelectionWizardPage.totalText,
						mainPage.isScriptModeSelected() ? CTTSSelectionWizardPage.scriptFileName : null,
						CTTSSelectionWizardPage.audioFileName);
			} catch (Exception e) {
				Log.log(this, e);
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			MessageDialog.openError(getShell(),
					VVTToolsPlugin.getResourceString("CTTSApp.title"), //$NON-NLS-1$
					failure[0].toString());
			return false;
		}
		// run gives "" when the command server cannot be reached or sends no output, so this is
		// reported as a connection error.
		if (output[0].equals("")) { //$NON-NLS-1$
			MessageDialog.openError(getShell(),
					VVTToolsPlugin.getResourceString("VVTTools.serverConnectionErrorTitle"), //$NON-NLS-1$
					VVTToolsPlugin.getResourceString("VVTTools.serverConnectionErrorMsg1") + " " //$NON-NLS-1$ //$NON-NLS-2$
							+ CTTSSelectionWizardPage.host + VVTToolsPlugin.getResourceString("VVTTools.serverConnectionErrorMsg2")); //$NON-NLS-1$
			return false;
		}
		VVTToolsPlugin.doNavigatorRefresh();
		// run filled these arrays from the server paths in the output, ending in .pcm and .ulaw.
		new CTTSResultsDialog(getShell(), output[0], app.pcmAudioFiles, app.ulawAudioFiles).open();
		return true;
	}
}
