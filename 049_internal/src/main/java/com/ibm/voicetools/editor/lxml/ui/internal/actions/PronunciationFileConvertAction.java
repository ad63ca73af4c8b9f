/*
 * Converts pronunciation files with a pbs, pbsp or eci extension into an lxml lexicon file. It
 * reads them into Lexicon arrays and hands those to an ASRLexiconWriter or a TTSLexiconWriter. The
 * workbench calls selectionChanged to record the structured selection, and run converts each
 * selected IFile. convertFile(IFile) derives a sibling output path and delegates to
 * convertFile(IFile, IFile, boolean), which fills the shared instance fields and then runs a
 * progress operation. That operation offers to save dirty editors, asks about error markers, picks
 * merge or replace for an existing output, reads the lexicons, writes them and refreshes the
 * output's folder.
 */
package com.ibm.voicetools.editor.lxml.ui.internal.actions;

import com.ibm.voicetools.editor.lxml.ui.internal.writer.ASRLexiconWriter;
import com.ibm.voicetools.editor.lxml.ui.internal.writer.TTSLexiconWriter;
import com.ibm.voicetools.editor.wizards.VXMLWizardsMessages;
import com.ibm.voicetools.lexicon.Lexicon;
import com.ibm.voicetools.lexicon.LexiconManager;
import com.ibm.voicetools.lexicon.LexiconWriter;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Called to export a pronunciation file to xml.
 */
public class PronunciationFileConvertAction implements IActionDelegate {
	/**
	 * Last structured selection passed to selectionChanged; other kinds of selection leave it
	 * unchanged, and run reads it.
	 */
	private IStructuredSelection selection = null;
	private IFile file = null;
	/**
	 * Project-relative input path up to and including the dot, so "names.eci" gives "names.".
	 */
	private String filePrefix = null;
	/**
	 * Extension of the current input; convertFile folds pbsp into pbs, and both checkForErrors and
	 * the writer choice read it afterwards.
	 */
	private String ext = null;
	private IFile outputFile = null;
	private String outputName = null;
	private String outputFileName = null;
	private Shell shell = null;
	/**
	 * When false, an existing output that the writer accepts is merged without asking.
	 */
	private boolean fDisplayMergePrompt = true;

	/**
	 * Depends on the ext field set by convertFile to choose the marker type: pbs selects the pool
	 * marker, and any other value selects the eci marker. Only markers directly on the file are
	 * searched, not subtypes.
	 */
	public boolean checkForErrors(IFile file) {
		// Return true if there are any errors for the specified file.
		String id;
		if (ext.equalsIgnoreCase("pbs"))
			id = "com.ibm.voicetools.manager.pool.pbsmarker"; //$NON-NLS-1$
		else
			id = "com.ibm.voicetools.manager.eci.ecimarker"; //$NON-NLS-1$
		IMarker[] markers = null;
		try {
			// If the lookup fails, markers stays null and the method reports no errors.
			markers = file.findMarkers(id, false, IResource.DEPTH_ZERO);
		} catch (CoreException ce) {
		}
		if (markers != null) {
			for (int i = 0; i < markers.length; i++) {
				try {
					// Only error severity counts; warnings and informational markers let the loop
					// continue.
					int severity = ((Integer) markers[i].getAttribute(IMarker.SEVERITY)).intValue();
					if (severity == IMarker.SEVERITY_ERROR)
						return true;
				} catch (CoreException ce) {	
				}
			}
		}
		return false;
	}
	
	private boolean promptForModifiedFile(IFile file) {
		// Check to see if the file is open in an editor with unsaved changes.  If it is,
		// ask if the user wants to save them.  If not, return false.
		// If changes are saved, or the file has no changes, or isn't open in an editor,
		// return true.
		IWorkbenchWindow w[] = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < w.length; i++) {
        		IWorkbenchPage pages[] = w[i].getPages();
        		for (int j = 0; j < pages.length; j++) {
        			IEditorReference [] refs = pages[j].getEditorReferences();
        			for (int k = 0; k < refs.length; k++) {
        				// Passing true restores editors that are not yet instantiated, so their
        				// inputs can be compared.
        				IEditorPart ed = refs[k].getEditor(true);
        				IEditorInput in = ed.getEditorInput();
        				if (in instanceof IFileEditorInput) {
        					IFileEditorInput input = (IFileEditorInput) in;
        					IFile f = input.getFile();
        					if (f.equals(file)) {
        						if (refs[k].isDirty()) {
        							if (MessageDialog.openQuestion(shell, VXMLWizardsMessages.Conversion_DialogName, file.getName() + "\n\n" + VXMLWizardsMessages.Conversion_SaveFileMessage)) { //$NON-NLS-1$
        								// Saves without a second confirmation. The search ends at
        								// the first editor found on the file.
        								pages[j].saveEditor(ed, false);
        								return true;
        							}
        						else
        							return false;
        						}
        					}
        				}
        			}
        		}
        }
        return true;
	}

	public void convertFile(IFile file) {
		//
		// This is used when the user selects an action.
		// In this case we don't know or care where the file lives, and just
		// generate an output file that has the same name, but a lxml extension.
		//
		this.file = file;
		if (this.file == null)
			return;
		ext = this.file.getFileExtension();
		if (ext == null)
			return;
		int index;
		String filename = this.file.getProjectRelativePath().toOSString();
		// For "lex/names.eci", index is 13 - 3 = 10, the prefix is "lex/names." and the output
		// becomes "lex/names.lxml".
		index = filename.length() - ext.length();
		filePrefix = filename.substring(0, index);
		outputName = filePrefix + "lxml"; //$NON-NLS-1$
		// The output is placed in the same project as the input and need not exist yet.
		outputFile = this.file.getProject().getFile(outputName);
		convertFile(file, outputFile, true);
	}
	
	public void convertFile(IFile file, IFile output, boolean prompt) {
		//
		// This is used to write the output file to the specified location.
		//
		this.file = file;
		if (this.file == null)
			return;
		ext = this.file.getFileExtension();
		if (ext == null)
			return;
		// Each of these early returns, like the unsupported-extension return below, ends silently
		// with no message.
		if (output == null)
			return;
		fDisplayMergePrompt = prompt;	
		int index;
		String filename = this.file.getProjectRelativePath().toOSString();
		index = filename.length() - ext.length();
		filePrefix = filename.substring(0, index);
		outputName = output.getProjectRelativePath().toOSString();
		outputFile = output;
		// The absolute filesystem path is what the writer receives, while outputName is used only
		// in messages.
		outputFileName = outputFile.getLocation().toOSString();
			
		// pbsp is treated the same as pbs, so later checks see only "pbs" or "eci".
		if (ext.equalsIgnoreCase("pbs") || ext.equalsIgnoreCase("pbsp"))
			ext = "pbs"; //$NON-NLS-1$
		else if (ext.equalsIgnoreCase("eci")) //$NON-NLS-1$
			ext = "eci"; //$NON-NLS-1$
		else
			return;
		// getCurrent is null off the UI thread, so the default display supplies the shell that
		// parents every dialog.
		Display d = Display.getCurrent();
		if (d == null)
			d = Display.getDefault();
		shell = d.getActiveShell();
		
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				try {
					String taskName;
					StringBuffer buf = new StringBuffer(VXMLWizardsMessages.ConversionProgress_Converting);
					buf.append(": ").append(file.getName()); //$NON-NLS-1$
					taskName = buf.toString();
		            	String msg = VXMLWizardsMessages.ConversionProgress_CheckingForErrors;
		            	if (monitor != null) {
		                	if (monitor.isCanceled())
		            			return;
						// Five units of work, matching the four updateMonitor calls that each add
						// one.
						monitor.beginTask(taskName, 5);
						monitor.subTask(msg);
		            	}
		            	// Both the input and the output are offered for saving before the
		            	// conversion starts; declining to save either stops it.
		            	if (!promptForModifiedFile(file) || !promptForModifiedFile(outputFile)) {
		            		if (monitor != null)
		            			monitor.done();
		            		return;
		            	}
					// Error markers do not block conversion; the user can answer yes and continue.
					if (checkForErrors(file) == true) {
						if (!MessageDialog.openQuestion(shell, VXMLWizardsMessages.Conversion_DialogName, file.getName() + "\n\n" + VXMLWizardsMessages.Conversion_ErrorMessage)) { 
			            		if (monitor != null) {
			            			monitor.done();
			            		}
			            		return;
						}
					}
		            	msg = VXMLWizardsMessages.ConversionProgress_CreatingOutputFile + ": " + outputName; //$NON-NLS-1$
					updateMonitor(monitor, msg, true);
		            		
					LexiconManager mgr = new LexiconManager(file.getProject());
					
					// pbs input goes to the ASR writer and eci input to the TTS writer.
					boolean isAsr = ext.equalsIgnoreCase("pbs") ? true : false; //$NON-NLS-1$
					LexiconWriter writer = null;
					if (isAsr)
						writer = new ASRLexiconWriter(mgr);
					else
						writer = new TTSLexiconWriter(mgr);
					
					// 1 merges into the existing file, 800 replaces it
					int append = 1;
					if (outputFile != null && outputFile.exists()) {
						// If the writer accepts the existing output, the user may merge or replace
						// it. Otherwise the only choice is replacing it, after a confirmation
						// question.
						if (writer.isValidFileSpec(outputFileName)) {
							if (fDisplayMergePrompt) {
								String []buts = {VXMLWizardsMessages.Conversion_MergeFile, VXMLWizardsMessages.Conversion_ReplaceFile, IDialogConstants.CANCEL_LABEL};
								MessageDialog dialog = new MessageDialog(shell, VXMLWizardsMessages.Conversion_DialogName, null, outputName + "\n\n" + VXMLWizardsMessages.Conversion_OverwriteQuestion, MessageDialog.QUESTION, buts, 0); //$NON-NLS-1$
								dialog.open();
								int result = dialog.getReturnCode();
								// Buttons are Merge, Replace and Cancel, so code 1 is Replace and
								// 2 is Cancel; closing the dialog any other way also cancels.
								if (result == 1)
									append = 800;
								else if (result != 0) {
				            			if (monitor != null)
				            				monitor.done();
				            			return;
				            		}
							}
						} else {
							String tmpMsg;
							// The message is the one for the opposite kind of writer from the one
							// chosen.
							if (isAsr)
							    tmpMsg = VXMLWizardsMessages.Conversion_OverwriteTTSQuestion;
							else
							    tmpMsg = VXMLWizardsMessages.Conversion_OverwriteASRQuestion;
							if (!MessageDialog.openQuestion(shell, VXMLWizardsMessages.Conversion_DialogName, outputName + "\n\n" +  tmpMsg)) { //$NON-NLS-1$
				            		if (monitor != null)
				            			monitor.done();
				            		return;
				            	}
				            	append = 800;
						}
					}
					msg = VXMLWizardsMessages.ConversionProgress_ReadingInputFile;
					updateMonitor(monitor, msg, true);
					// For pbs input this also pulls in a matching .wrd file, if one exists.
					Lexicon[] lexicons = LexiconsFromFile(file);
					msg = VXMLWizardsMessages.ConversionProgress_WritingOutputFile;
					updateMonitor(monitor, msg, true);
					// append carries the merge or replace choice made above (1 or 800).
					writer.writeToFile(mgr.getLocale(), outputFileName, lexicons, append);
					msg = VXMLWizardsMessages.ConversionProgress_RefreshingProject;
					updateMonitor(monitor, msg, false);
					// Refreshes the workspace so it sees the file written directly to disk.
					outputFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException ce) {
					// Core failures from the writer or the refresh are shown in a dialog, and
					// monitor.done still runs in finally.
					MessageDialog.openError(shell, VXMLWizardsMessages.Conversion_DialogName, ce.getMessage());
				}	finally {
					monitor.done();
				}
			}
		};
		
		// The operation is cancelable, and the progress dialog is parented to the same shell.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		try {
			// fork is false, so op runs on the UI thread; the dialogs it opens need that.
			dialog.run(false, true, op);
		} catch (InvocationTargetException e) {
			// Shows the wrapped cause when there is one, otherwise the wrapper itself.
			MessageDialog.openError(shell, VXMLWizardsMessages.Conversion_DialogName, (e.getCause() != null ? e.getCause() : e).toString());
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Returns null for a missing or unsupported extension. For pbs or pbsp input, lexicons from a
	 * sibling .wrd file come first, followed by the input's own. With 2 from the .wrd file and 3
	 * from the input, the result has length 5: indices 0-1 hold the .wrd lexicons and 2-4 the
	 * input's.
	 */
	public Lexicon[] LexiconsFromFile(IFile file) {
		// The project's locale is passed to both readers.
		LexiconManager mgr = new LexiconManager(file.getProject());
		Locale l = mgr.getLocale();
		Lexicon[] pbsLexicons = null;
		Lexicon[] eciLexicons = null;
		Lexicon[] fullLexicon = null;

		int numPbsLexicons = 0;
		int numEciLexicons = 0;
		int i;
		String extension = file.getFileExtension();
		if (extension == null)
			return null;
		if (extension.equalsIgnoreCase("eci") || extension.equalsIgnoreCase("pbs") || extension.equalsIgnoreCase("pbsp")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (extension.equalsIgnoreCase("pbs") || extension.equalsIgnoreCase("pbsp")) { //$NON-NLS-1$ //$NON-NLS-2$
				String filename = file.getProjectRelativePath().toOSString();
				int index = filename.length() - extension.length();
				StringBuffer buf = new StringBuffer(filename.substring(0, index));
				buf.append("wrd");  //$NON-NLS-1$
				IFile wrdFile = file.getProject().getFile(buf.toString());
				if (wrdFile != null && wrdFile.exists()) {
					PronunciationFileReader reader = new PronunciationFileReader(wrdFile, l);
					pbsLexicons = reader.readPronunciations();	
				}							
			}
			PronunciationFileReader reader = new PronunciationFileReader(file, l);
			eciLexicons = reader.readPronunciations();
			
			// A reader result of null counts as zero lexicons.
			if (pbsLexicons != null) {
				numPbsLexicons = pbsLexicons.length;
			}

			if (eciLexicons != null) {
				numEciLexicons = eciLexicons.length;
			}
			
			fullLexicon = new Lexicon[numPbsLexicons+numEciLexicons];
			for (i=0; i<numPbsLexicons; i++) {
				fullLexicon[i] = pbsLexicons[i];
			}
			for (i=numPbsLexicons; i<(numPbsLexicons+numEciLexicons); i++) {
				fullLexicon[i] = eciLexicons[i-numPbsLexicons];
			}
			
			return fullLexicon;
		}
		return null;
	}

	/**
	 * With checkCancel set and the monitor cancelled, both worked and subTask are skipped; nothing
	 * tells the caller to stop.
	 */
	private void updateMonitor(IProgressMonitor monitor, String msg, boolean checkCancel) {
		if (monitor != null) {
			if (checkCancel == true) {
				if (monitor.isCanceled())
					return;
			}
			monitor.worked(1);
			monitor.subTask(msg);
		}
	}
	
	/**
	 * Each selected IFile is converted in turn, with its own progress dialog and prompts; anything
	 * that is not a file is skipped.
	 */
	public void run(IAction action) {
		if (selection == null || selection.size() <= 0)
			return;
		Object [] objs = selection.toArray();
		for (int i = 0; i < objs.length; i++) {
			Object obj = objs[i];
			if (obj != null) {
				if (obj instanceof IFile) {
					IFile file = (IFile) obj;
					convertFile(file);
				}
			}
		}
	}

	/**
	 * Called by the workbench before run, so run sees the latest structured selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection)
			this.selection = (IStructuredSelection) selection;
	}

}
