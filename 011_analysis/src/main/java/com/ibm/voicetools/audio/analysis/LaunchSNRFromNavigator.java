/*
 * Action delegate that runs a file analysis on the one file selected in a workbench view.
 * selectionChanged stores the selection and enables the action only when at most one item is
 * selected. run then takes the first element as an IFile and passes its file-system path to
 * SNR.LaunchFileAnalysis, or shows an error if the file is empty.
 */
package com.ibm.voicetools.audio.analysis;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;

public class LaunchSNRFromNavigator implements IActionDelegate,
		IExecutableExtension {

	private StructuredSelection selection;

	String actionId;

	public void run(IAction action) {

		// Expects a non-empty selection whose first element is an IFile; this cast and the
		// iterator call sit outside the try block.
		IFile file = ((IFile) selection.iterator().next());
		IPath p = file.getLocation();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
		try {
			// A file of zero bytes gets the fileIsEmpty message instead of being analysed.
			if (file.getLocation().toFile().length() > 0)
				SNR.LaunchFileAnalysis(p.toOSString(), null);
			else
				MessageDialog.openError(shell, AnalysisPlugin
						.getResourceString("AudioAnalysisToolWindow.title_file"), //$NON-NLS-1$
						AnalysisPlugin
								.getResourceString("AudioAnalysisToolWindow.fileIsEmpty")); //$NON-NLS-1$

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the launch is printed, then shown in an error dialog using its
			// toString text.
			MessageDialog.openError(shell, AnalysisPlugin
					.getResourceString("AudioAnalysisToolWindow.title_file"), //$NON-NLS-1$
					e.toString());
		}
        
	}

	public void selectionChanged(IAction action, ISelection selection) {

		this.selection = (StructuredSelection) selection;

		// Allow users to only analyze one file at a time
		if (this.selection.size() > 1) {
			action.setEnabled(false);
		} else {
			action.setEnabled(true);
		}
	}

	public void setInitializationData(IConfigurationElement config, String propertyName,
			Object data) throws CoreException {

		// The extension's id attribute is kept in actionId.
		actionId = config.getAttribute("id"); //$NON-NLS-1$

	}

}
