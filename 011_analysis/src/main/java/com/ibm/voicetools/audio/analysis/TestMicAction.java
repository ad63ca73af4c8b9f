/*
 * Workbench action delegate that keeps the window from init and, when run, starts the microphone
 * analysis on that window's shell.
 */
package com.ibm.voicetools.audio.analysis;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The action of the TestMicActionSet: tests the microphone's audio quality (SNR.LaunchMicAnalysis).
 */
public class TestMicAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		// Runs only after init, because window is null until init sets it.
		SNR.LaunchMicAnalysis(window.getShell(), 8000);
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
