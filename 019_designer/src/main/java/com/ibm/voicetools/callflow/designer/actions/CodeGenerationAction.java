/*
 * Base for actions that generate code from the call flow editor in front. run asks the user to
 * save if the editor is dirty, writes a report text file, and then runs a workspace operation.
 * That operation serialises the diagram into an intermediate XML file next to the editor file and
 * then calls the subclass's generateFinalCode. editor, intermediateFile and runCount are static
 * and shared by all instances. generateIntermediateFile, getLogicEditor and getIntermediateFile
 * rely on editor having been set by the most recent run.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.CodeGenerator;
import com.ibm.voicetools.callflow.designer.IdGenerator;
import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.generation.GenerateIntermediateXMLFile;
import com.ibm.voicetools.callflow.designer.generation.VoiceEncoding;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Start;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.WorkbenchPart;

public abstract class CodeGenerationAction extends Action{

	public static LogicEditor editor;
	public static IFile intermediateFile;
	/**
	 * runCount is passed to every persistentSave call and goes up after each process call,
	 * including a failed one; the first generation uses 1.
	 */
	static int runCount = 1;

	/** Whether generation shows a progress dialog (the generation run by each save does not). */
	private boolean useProgressMonitor = true;
	public CodeGenerationAction(){
	}
	
	public abstract void generateFinalCode(IProgressMonitor monitor);

	public void run() {
		editor = activeEditor();
		// If the user declines to save, a cancellation notice is shown and nothing is generated;
		// if they agree, the editor is saved with a null monitor before generation goes on.
		if (editor.isDirty()) {
			Shell shell = ((IWorkbenchSite)((WorkbenchPart)editor).getSite()).getShell();
			if (!MessageDialog.openQuestion(shell,CallFlowResourceHandler.getString("PersistentSaveSaveEditor"), CallFlowResourceHandler.getString("PersistentSaveDoSaveMessage"))) {
				MessageDialog.openInformation(shell, CallFlowResourceHandler.getString("PersistentSaveSaveEditor"), CallFlowResourceHandler.getString("PersistentSaveDoSaveCancelled"));
				return;
			} else {
				editor.doSave(null);
			}
		} 
		// The report file is written before the operation, so it is updated even if generation
		// later fails.
		createReportFile();
		process(editor);
	}
	
	public IFile generateIntermediateFile(IProgressMonitor monitor) {
		List children = editor.getLogicDiagram().getChildren();
		
		StringBuffer buf = new StringBuffer("");
		String temp = VoiceEncoding.getEncodingFromPreferences(); //user preference on encoding
		temp = CallFlowResourceHandler.getString("XMLHeaderStart")+temp+CallFlowResourceHandler.getString("XMLHeaderEnd");
		String header = temp; 
		String root = "<"+CallFlowResourceHandler.getString("RootElement")+">";

		// The header is built from the encoding chosen in the preferences, wrapped in the resource
		// header strings, and followed by the root start tag.
		buf.append(header+"\n"+root+"\n");
//		construct the start element
		for (int i=0; i<children.size();i++) {		//Loop through all children
			Object obj = children.get(i);
			if (obj instanceof Start) {
				buf.append(((Start)obj).persistentSave(runCount));
				break;
			}
		}
//		construct all regular elements of the LogicDiagram
		for (int i=0; i<children.size();i++) {		//Loop through all children
			Object obj = children.get(i);
			if (obj instanceof LogicSubpart) {
				buf.append(((LogicSubpart)obj).persistentSave(runCount));
			}
		}
		String temp2 = "</"+CallFlowResourceHandler.getString("RootElement")+">";
		buf.append("\n"+ temp2+"\n");
		String xmlString = buf.toString();
		
		//create the intermediate file next to the editor file
		String extension = CallFlowResourceHandler.getString("IntermediateFileExtension");
		// The editor file's full path with its extension replaced; for example a/b/main.foo
		// becomes a/b/main.<IntermediateFileExtension>.
		IPath newPath = ((IFileEditorInput)((EditorPart)editor).getEditorInput()).getFile().getFullPath().removeFileExtension().addFileExtension(extension);
		IFile f = ((IContainer)ResourcesPlugin.getWorkspace().getRoot()).getFile(newPath);
		// Only the construction is used here, and the object itself is not kept; the handle f is
		// returned either way.
		new GenerateIntermediateXMLFile(f,xmlString);
		
		return f;		
	}	

	private void process(final LogicEditor editor){
		IRunnableWithProgress op =  new WorkspaceModifyOperation() {
			public void execute(IProgressMonitor monitor) throws CoreException {
				// Exceptions from either step are printed and reported to the user in an error dialog.
				try {
					monitor.beginTask(CallFlowResourceHandler.getString("PersistentSaveBeginTask"), 100); //$NON-NLS-1$ 
					monitor.subTask(CallFlowResourceHandler.getString("PersistentSaveSubTask1"));  //$NON-NLS-1$ 			     
					monitor.worked(33);
					// The result is stored in the static field so that generateFinalCode can reach
					// it through getIntermediateFile.
					intermediateFile = generateIntermediateFile(monitor);
					monitor.worked(66);	
					monitor.subTask(CallFlowResourceHandler.getString("PersistentSaveSubTask2")); //$NON-NLS-1$ 				
					generateFinalCode(monitor);
					monitor.worked(100);
				}
				catch (Exception e){
					e.printStackTrace();
					// An exception from either step is printed and shown in an error dialog; it is
					// not thrown back to the caller.
					MessageDialog.openError(((IWorkbenchSite)((WorkbenchPart)editor).getSite()).getShell(), CallFlowResourceHandler.getString("PersistentSaveBeginTask"), String.valueOf(e));
				}
			}
		};
		try {
			// If the progress monitor is turned off, the operation runs directly with a
			// NullProgressMonitor. Otherwise it runs in a modal dialog on the UI thread (fork
			// false) and cannot be cancelled.
			if (!useProgressMonitor)
				((WorkspaceModifyOperation) op).run(new NullProgressMonitor());
			else {
				ProgressMonitorDialog pmd = new ProgressMonitorDialog(((IWorkbenchSite)((WorkbenchPart)editor).getSite()).getShell());
				pmd.run(false, false, op);
			}
		}
		catch (Exception e) {
		 	e.printStackTrace();
		}
		runCount++;
	}
	
	public void createReportFile() {
		try {
			IFile txtFile = editor.getTxtFile(((IFileEditorInput)((EditorPart)editor).getEditorInput()).getFile());
			// vxmlFile is set before list() is called. The text from getCode then creates the file
			// if it is missing (force true), or otherwise replaces its contents without force and
			// without keeping local history.
			CodeGenerator.vxmlFile = txtFile;
			CodeGenerator.list();
			if ( !txtFile.exists() ) {
				txtFile.create(new ByteArrayInputStream(CodeGenerator.getCode().getBytes()),true,null);
			} else {
				txtFile.setContents(new ByteArrayInputStream(CodeGenerator.getCode().getBytes()),false,false,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 public void openFileInEditor(IFile f)
	  {
	    // A null file or a file that does not exist is ignored without any message.
	    if ((f != null) && (f.exists()))
	    {
	      try
	      {
	        String id;
	        // The default editor registered for the file name is used; if there is none, the
	        // workbench default editor is used instead.
	        if (PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(f.getName()) == null)
	          id = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor().getId();
	        else
	          id = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(f.getName()).getId();
	        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        // reuse an editor already open on this file
	        IEditorPart part = activePage.findEditor(new FileEditorInput(f));
	        if (part != null)
	          activePage.bringToTop(part);
	        else
	          activePage.openEditor(new FileEditorInput(f), id, true);
	      }
	      catch (PartInitException e)
	      {
	        e.printStackTrace();
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	    }
	  }
	
	/**
	 * Lets a caller run generation without the progress dialog.
	 */
	public void setUseProgressMonitor(boolean useProgressMonitor) {
		this.useProgressMonitor = useProgressMonitor;
	}

	/** The id generator of the editor being generated from (its RDC list, for the generators). */
	public IdGenerator getIdGenerator() {
		return LogicEditor.getActiveIdGenerator();
	}

	/** The LogicEditor in front, the one run() generates from. */
	private static LogicEditor activeEditor() {
		// Unlike getLogicEditor, which returns the editor stored by the last run, this reads the
		// active editor each time and casts it to LogicEditor.
		return (LogicEditor)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	public Shell getEditorShell() {
		return activeEditor().getSite().getShell();
	}

	public LogicEditor getLogicEditor() {
		return editor;
	}
	
	public IFile getIntermediateFile() {
		return intermediateFile;
	}
	
	public IFile getEditorFile() {
		return ((IFileEditorInput)activeEditor().getEditorInput()).getFile();
	}
}
