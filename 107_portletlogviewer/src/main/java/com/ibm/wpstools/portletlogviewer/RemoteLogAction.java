/*
 * Opens the remote server dialog on the window's shell each time the action runs; init must come
 * first, because run reads the window it saves.
 */
package com.ibm.wpstools.portletlogviewer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The log viewer action set's action: opens the remote log source dialog.
 */
public class RemoteLogAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		new RemoteServerDialog(window.getShell()).open();
	}

	/**
	 * This action ignores the selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
