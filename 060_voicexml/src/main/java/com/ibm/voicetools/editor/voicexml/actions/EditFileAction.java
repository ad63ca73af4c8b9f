package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.voicetools.editor.voicexml.VoiceXMLEditorPlugin;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceResourceHandler;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Opens, in a workbench editor, the project file named by an attribute of the element at the
 * caret. Subclasses choose the attribute and the error dialogs.
 */
public class EditFileAction extends TextEditorAction {
  private IWorkbenchPage workbenchPage;
  private  IProject[]	arrayOfProjects;
  private IProject	currentProject;
  private	String       currentProjectName;
  private IFile		    editorFile;
  private IFile	        fullFileLoaded;
  private IPath         editorFilePath;
  private IPath         editorFileLocatedPath;
  private IEditorPart   editorToLoad;
  private IFileEditorInput	fileEditorInput;
  private String		    attrValueLoaded;
  private String        streditorFileLocatedPath;
  private StructuredTextEditor         textEditor;
  private StructuredTextViewer         textViewer;
    
  public EditFileAction(ResourceBundle bundle, String prefix,
   ITextEditor editor) {
	super(bundle, prefix, editor);
	// The editor must be a StructuredTextEditor; any other ITextEditor fails the cast here.
	textEditor = (StructuredTextEditor) editor;
	textViewer = textEditor.getTextViewer();
  }
	
  public void run() {
		// The attribute is read again on each run. The fields keep only the latest run's values.
		attrValueLoaded = ActionSupport.currentPosGetAttributeValue(
          textViewer, editorUniqueAttributeToGet());
		//
		// Make sure the attribute has a value and we are looking at a local
		// relative file, not a URL or a full path name.
		//
		if (attrValueLoaded == null) {
			editorUniqueDisplayAttributeError();
		}
		else if ((attrValueLoaded.toLowerCase().startsWith("file:")) || //$NON-NLS-1$
				(attrValueLoaded.toLowerCase().startsWith("http:")) || //$NON-NLS-1$
				(attrValueLoaded.toLowerCase().startsWith("https:")) || //$NON-NLS-1$
				(attrValueLoaded.toLowerCase().startsWith("ftp:")) || //$NON-NLS-1$
				(attrValueLoaded.startsWith("/")) || //$NON-NLS-1$
				(attrValueLoaded.startsWith("\\"))) { //$NON-NLS-1$
			editorUniqueDisplayPathError();
		}
		else {
			// find out where the actual file is
			// the source attribute is relative to
			workbenchPage = editorUniqueGetPlugin().getWorkbench().
			 getActiveWorkbenchWindow().getActivePage();
			// Assumes the editor's input is a workspace file.
			fileEditorInput = (IFileEditorInput) textEditor.
			 getEditorInput();
			editorFile = fileEditorInput.getFile();
			// parse out to the project directory
			currentProject = editorFile.getProject();
			editorFilePath = editorFile.getFullPath();
			// Makes the path relative to the document's folder within its project. Example:
			// /Proj/voice/main.vxml loses "Proj" and "main.vxml", leaving voice. A src of
			// "audio/hi.wav" then resolves to voice/audio/hi.wav inside Proj.
			editorFilePath = editorFilePath.removeFirstSegments(1);
			editorFilePath = editorFilePath.removeLastSegments(1);
			editorFileLocatedPath = editorFilePath.append(attrValueLoaded);
			streditorFileLocatedPath = editorFileLocatedPath.toString();
			fullFileLoaded = currentProject.getFile(streditorFileLocatedPath);
			if (fullFileLoaded.exists()) {
				try {
					editorToLoad = org.eclipse.ui.ide.IDE.openEditor(workbenchPage, fullFileLoaded);
				}
				catch (PartInitException exception) {
					editorUniniqueEditorNotOpen();
				}
			}
			else {
				// A missing target file reports the same dialog as a missing attribute.
				editorUniqueDisplayAttributeError();
			}
		}
	} 

	/** 
	* Gets the name of the attribute to get from an editor for a specific
	* action implementation
	*
	*/
	protected String editorUniqueAttributeToGet() {
		return "src"; //$NON-NLS-1$
	} 
	
	/** 
	* Displays an attribute error for a specific action
	* implementation
	*
	*/
	protected void editorUniqueDisplayAttributeError() {
		VoiceResourceHandler.displayErrorDialog("", ""); //$NON-NLS-2$ //$NON-NLS-1$
	} 
	
	/** 
	* Displays a Path error for a specific action instance
	*
	*/
	protected void editorUniqueDisplayPathError() {
		VoiceResourceHandler.displayErrorDialog("", ""); //$NON-NLS-2$ //$NON-NLS-1$
	}
	
	/** 
	* Displays an Editor Not open Error for a specific action instance
	*
	*/
	protected void editorUniniqueEditorNotOpen() {
		VoiceResourceHandler.displayErrorDialog("", ""); //$NON-NLS-2$ //$NON-NLS-1$
	}
	
	/** 
	* Gets the Plugin for a action impl
	* implementation
	*
	*/
	protected AbstractUIPlugin editorUniqueGetPlugin() {
		return VoiceXMLEditorPlugin.getInstance();
	}
}
