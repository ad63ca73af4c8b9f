/*
 * Converts a workspace audio file from a popup-menu action: .au or .wav inputs become .ulw, and
 * .ulw inputs become .wav or .au depending on the contributed action's id. The workbench stores
 * that id through setInitializationData and the selection through selectionChanged; run(IAction)
 * then passes the first selected IFile to run(IFile), which does the work inside a progress
 * dialog. Each input's sample rate is read through the JAudCtrl loaded in the constructor, the
 * output is written beside the input, and the parent folder is refreshed so the new file appears.
 */
package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.audio.AudioConstants;
import com.ibm.voicetools.audio.AudioFormatConverter;
import com.ibm.voicetools.audio.analysis.JAudCtrl;
import com.ibm.voicetools.ide.Log;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;

public class ConvertAction implements IActionDelegate, IExecutableExtension {

	private IStructuredSelection selection = null;
	
	/**
	 * Filled from the extension's "id" attribute; it must be set before a .ulw file is converted,
	 * because that branch calls equals on it.
	 */
	String actionId;

	private static final String SEPARATOR = System.getProperty("file.separator");
	private IFile file = null;
	String outfile = null;
	String filename = null;
	private IFile newIfile = null;
	/**
	 * Status of the last conversion; 1 is treated as success and any other value is shown as an
	 * error.
	 */
	int statusCode = 0;
	JAudCtrl audCtrl = new JAudCtrl();
	int iSampleRate;
	
	public ConvertAction() {
		super();
		audCtrl.load();// used for reading the sample rate of input files
	}
	
	public void run(final IFile ifile) {
		this.file = ifile;

		// if no file selected then get out of here
		if (file == null) {
			return;
		}
		// The conversion runs inside a progress dialog.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				try {
					
					IPath path;
					String infileExtension = file.getFullPath().getFileExtension();
					
					monitor.beginTask(RecorderPlugin.getResourceString("monitor.converting"), 3);

					String workingDirectory = ((IResource) file).getLocation().toFile().getParent();

					// The dot is kept: for "hello.wav" (length 9, extension length 3) characters 6
					// to 9 are deleted, leaving "hello.", and appending "ulw" gives "hello.ulw".
					StringBuffer buf = new StringBuffer(file.getName());// get rid of file extension
					buf.delete(buf.length() - infileExtension.length(), buf.length());
					
					if (infileExtension.equals("au") || infileExtension.equals("wav")) {
						buf.append("ulw");
					}
					else if (infileExtension.equals("ulw")) {
						// Only the ulaw2wav action id yields a .wav target; every other id yields
						// .au.
						if (actionId.equals("com.ibm.voicetools.audio.recorder.popupmenu.ulaw2wav"))
							buf.append("wav");
						else	
							buf.append("au");
					}

					IContainer container = ((IResource) file).getParent();
					path = new Path(SEPARATOR+buf.toString());

					newIfile = container.getFile(path);

					// Does the target file exist already?
					int res=0;
					// When the target exists the user is asked first; declining returns before any
					// conversion, and the finally block still ends the monitor.
					if (((IResource) newIfile).exists()) {
						
						Boolean answer = MessageDialog.openQuestion(null,
								RecorderPlugin.getResourceString("conversion.dialogname"),
								RecorderPlugin.getResourceString("conversion.convertagain"));
						if (!answer.booleanValue()) {
							return; // exit out
						}
					}
					monitor.worked(1);
					filename = file.getLocation().toString();
					// Built from the input's folder on disk, so the output lands next to the input
					// file.
					outfile = workingDirectory + SEPARATOR+buf.toString();
										
					Log.log(this, "infile: " + filename);
					Log.log(this, "outfile: " + outfile);
					Log.log(this, "action id: " + actionId);
					
					if (infileExtension.equals("au") || infileExtension.equals("wav")) {
						// Code 3 is used for .ulw output; the .wav and .au branches below use 2
						// and 4, the same codes TTSOut picks for those extensions.
						AudioFormatConverter afc = new AudioFormatConverter(filename, outfile, 3);
						
						iSampleRate = audCtrl.GetSampleRateFromFile(filename);
						// Sample and frame rate both take the input's sample rate, so the output
						// keeps the input's rate.
						afc.setSampleRate(iSampleRate);
						afc.setFrameRate(iSampleRate);
						
						statusCode = afc.convert();
						
						// notify the user that the conversion failed
						if (statusCode != 1) {
							MessageDialog.openError(null, RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), AudioConstants
									.getErrorMessage(statusCode));
						}
					}
					else {
						AudioFormatConverter afc = null;

						// In this branch the name always ends in wav or au, since the .ulw case
						// appended one of them.
						if(outfile.endsWith("wav"))	
							afc = new AudioFormatConverter(filename, outfile, 2);
						else if(outfile.endsWith("au"))
							afc = new AudioFormatConverter(filename, outfile, 4);
						
						iSampleRate = audCtrl.GetSampleRateFromFile(filename);
						afc.setSampleRate(iSampleRate);
						afc.setFrameRate(iSampleRate);
						
						statusCode = afc.convert();
						
						// notify the user that the conversion failed
						if (statusCode != 1) {
							MessageDialog.openError(null, RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), AudioConstants.getErrorMessage(statusCode));
						}
						
					}

					// The file was written through a plain file path, so the workspace must be
					// refreshed to see it.
					container.refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (Exception e) {
					// Failures are logged and reported to the user in a dialog.
					Log.log(this, e);
					MessageDialog.openError(null, RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), e.toString());
				} finally {
					monitor.done();
				}
			}
		};

		ProgressMonitorDialog statusDialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			// Not forked and not cancelable, so op runs on the UI thread, where its MessageDialog
			// calls can open; op reports its own failures, so the exceptions here are ignored.
			statusDialog.run(false, false, op);
		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}
	}

	public void run(IAction action) {

		Object obj = null;
		String filename = "";
		String shortfilename = "";

		// Note: only the first selected element is handled.
		if (selection != null && (selection.getFirstElement() instanceof IFile)) {
			obj = selection.getFirstElement();

			IFile ifile = (IFile) obj;
			IResource e = (IResource) ifile;
			IPath location = (e.getLocation());
			// this contains the full file path to the file.
			filename = location.toString();
			shortfilename = ifile.getName();
			
			Log.log(this, "filename selected: " + filename);
			Log.log(this, "shortfilename: " + shortfilename);
			run(ifile);
		}

	}

	/**
	 * This method receives the selection.
	 * 
	 * @see IActionDelegate#selectionChanged(IAction,ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// just remember selection for use in run().
		if (selection instanceof IStructuredSelection) {
			// Other selection kinds leave the previously stored selection in place.
			this.selection = (IStructuredSelection) selection;
		}
	}

	/**
	 * Stores the id of the contributed action.
	 * 
	 * @see IExecutableExtension#setInitializationData(IConfigurationElement,String,Object)
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		actionId = config.getAttribute("id");
	}
}
