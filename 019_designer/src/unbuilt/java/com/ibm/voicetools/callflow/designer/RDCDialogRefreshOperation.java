/*
 * Workspace operation that refreshes every resource under the workspace root from the file system,
 * to unlimited depth.
 */
package com.ibm.voicetools.callflow.designer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

class RDCDialogRefreshOperation extends WorkspaceModifyOperation {
	
	private final RDCDialog dialog;
	
	RDCDialogRefreshOperation(RDCDialog rDCDialog) {
		dialog = rDCDialog;
	}
	
	// ----------------------------------------------------------------------------
	public void execute(IProgressMonitor monitor) throws CoreException {
		// No progress monitor is passed on. Any exception, including CoreException, is printed and
		// swallowed, so execute does not throw.
		try {
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
