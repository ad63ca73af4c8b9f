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

/**
 * Action delegate that launches audio analysis on the file selected
 * in the navigator.
 */
public class LaunchSNRFromNavigator implements IActionDelegate, IExecutableExtension {
	
	private StructuredSelection selection;
	String actionId;

	/**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 */ 
	public void run(IAction action) {
		IFile  ifile;
		// Only the first element is used, and selectionChanged disables the action for
		// multi-element selections. The selection must be non-empty and hold an IFile, because
		// this line is outside the try.
		ifile =(IFile)selection.iterator().next();

		IPath location = ifile.getLocation();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		try {
		  // Zero-length files get an error message instead of an analysis. Any exception thrown
		  // while launching is reported in an error dialog.
		  if(ifile.getLocation().toFile().length()>0){
			SNR.LaunchFileAnalysis(location.toOSString(),null);
		  } else {
		  	MessageDialog.openError(shell,AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title_file"),
									AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.fileIsEmpty"));
		  }
		} catch(Exception e){
			MessageDialog.openError(shell, AnalysisPlugin.getResourceString("AudioAnalysisToolWindow.title_file"), e.toString());

		}
	}

	/**
	 * Selection in the navigator view has changed.
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		// Assumes the navigator always passes a StructuredSelection.
		selection = (StructuredSelection)sel;
		if (selection.size() > 1)
			action.setEnabled(false);
		else
			action.setEnabled(true);
	}

	public void setInitializationData(
		IConfigurationElement config,
		String string,
		Object bestFitKey)
		throws CoreException {
		// Keeps the action ID declared in the plugin extension.
		actionId = config.getAttribute("id");
	}
}
