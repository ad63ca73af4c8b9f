/*
 * Starts audio quality analysis either by running the external audqual.exe with one argument, or
 * by opening an AudioAnalysisToolWindow whose mode code picks the source: 1001 for a file, 1002
 * for microphone, 1003 for line input. The window launchers use the given shell, else the active
 * workbench window's shell.
 */
package com.ibm.voicetools.audio.analysis;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SNR {

	public static void launch(String option) {
	
		String cmd[];
		String snr = "bin/audqual.exe";
		Runtime myRunTime = Runtime.getRuntime();
		
		// A null option falls back to "-m"; any other value is passed as the sole argument.
		if (option == null)
		{
			cmd = new String[2];
			cmd[0] = snr;
			cmd[1] = "-m";
		}
		else
		{
			cmd = new String[2];
			cmd[0] = snr;
			cmd[1] = option;
		}
	
		try 
		{
			// The returned process is discarded, so launch returns without waiting for it.
			myRunTime.exec(cmd);
		} 
		catch (IOException ex) 
		{
			// An IOException from exec shows a generic error dialog.
			MessageDialog.openError(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(),
				"error","error");
		}
	}

	public static void LaunchFileAnalysis(String fileName, Shell parent)
	{
		Shell theShell;
		if(parent!=null)
			theShell = parent;
		else
			theShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				
		// 1001: analysis of an audio file
		new AudioAnalysisToolWindow(1001, fileName, theShell, 0).open();
	}

	public static void LaunchMicAnalysis(Shell parent, float time)
	{
		Shell theShell;
		if(parent!=null)
			theShell = parent;
		else
			theShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		// intValue truncates, so 2.9 becomes 2.
		int iTime = (new Float(time)).intValue();
		// 1002: live analysis from the microphone
		new AudioAnalysisToolWindow(1002, null, theShell, iTime).open();
		
	}
	
	public static void LaunchLineinAnalysis(Shell parent, float time)
	{
		Shell theShell;
		if(parent!=null)
			theShell = parent;
		else
			theShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		int iTime = (new Float(time)).intValue();
		// 1003: live analysis from the line input
		new AudioAnalysisToolWindow(1003, null, theShell, iTime).open();		
		
	}
}
