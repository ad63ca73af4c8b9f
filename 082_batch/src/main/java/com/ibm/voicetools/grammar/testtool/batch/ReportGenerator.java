package com.ibm.voicetools.grammar.testtool.batch;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Element;

/**
 * Subclasses build the report in createReport. run wraps it in a workspace operation, optionally
 * under a progress dialog. setEditor must be called before the editor accessors are used or a
 * dialog is shown.
 */
public abstract class ReportGenerator {

	EditorPart 	editor = null;
	boolean		useProgressMonitor = true;

	public abstract void createReport(Element params, IProgressMonitor monitor);

	/**
	 * Return the file of the calling editor
	 * 
	 * @return IFile
	 */
	public IFile getEditorFile() {
	  // Assumes the calling editor has a file-based input. Any other input fails the cast.
	  return ((IFileEditorInput)editor.getEditorInput()).getFile();	
	}

	/**
	 * Return the shell of the calling editor
	 * 
	 * @return Shell
	 */
	public Shell getEditorShell() {
	  return editor.getSite().getShell();
	}

	/**
	 * Set the editor from which the report was launched
	 * 
	 * @param ed
	 */
	public void setEditor(EditorPart ed) {
		editor = ed;	
	}

	/**
	 * Return the calling editor
	 * 
	 * @return EditorPart
	 */
	public EditorPart getEditor() {
		return editor;	
	}

	/**
	 * Open a file in the appropriate editor
	 * 
	 * @param f
	 */
	public void openFileInEditor(IFile f) {
			
		if (f == null || !f.exists()) return;
		
		// open file in editor
		String editorId = null;
		try {
		
		  // Files with no registered default editor open in the system's external editor.
		  if (IDE.getDefaultEditor(f) == null) {
		    editorId = PlatformUI.getWorkbench().getEditorRegistry().findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID).getId();
		  } else {
		  	editorId = IDE.getDefaultEditor(f).getId();
		  }
		  
			// if there's already an editor open for it, make that the active editor
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage();
			IEditorPart editor = page.findEditor(new FileEditorInput(f));
			// An editor already open on the same file is brought forward instead of opening a
			// second one.
			if (editor != null) {
				page.bringToTop(editor);
			} else {
				page.openEditor(new FileEditorInput(f), editorId, true);
			}
		} catch (PartInitException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run(final Element params) {
	  WorkspaceModifyOperation runnableWithProgress = new WorkspaceModifyOperation() {
			public void execute(IProgressMonitor pm) throws CoreException {
				try {
					// Failures in createReport are printed and not rethrown, so run always returns
					// normally.
					createReport(params, pm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    };
		try {
    	if (!getUseProgressMonitor()) {
    		runnableWithProgress.run(null);
    			
    	} else {
	      ProgressMonitorDialog dialog = new ProgressMonitorDialog(editor.getSite().getShell());
				// Runs in the UI thread (fork false) and cannot be cancelled (cancelable false).
				dialog.run(false, false, runnableWithProgress);
    	}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Return the useProgressMonitor value.
	 * 
	 * @return boolean
	 */
	public boolean getUseProgressMonitor()  {
		return useProgressMonitor;
	}

	/**
	 * Set the useProgressMonitor value.
	 * 
	 * @param value
	 */
	public void setUseProgressMonitor(boolean value)  {
		useProgressMonitor = value;
	}

}
