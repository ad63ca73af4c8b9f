package com.ibm.voicetools.editor.ccxml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.voicetools.editor.ccxml.CCXMLEditorPlugin;
import com.ibm.voicetools.editor.ccxml.edit.nls.VoiceResourceHandler;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Action class that launch the editor for a file pointed at by an attribute.
 * 
 */

public class EditFileAction extends TextEditorAction {
	private IWorkbenchPage 										workbenchPage;
	private IProject[] 												arrayOfProjects;
	private IProject 													currentProject;
	private String 														currentProjectName ;
	private IFile 														editorFile;
	private IFile 														fullFileLoaded;
	private IPath 														editorFilePath;
	private IPath 														editorFileLocatedPath;
	private IEditorPart 											editorToLoad;
	private IFileEditorInput 									fileEditorInput;
	private String														attrValueLoaded;
	private String														streditorFileLocatedPath;
	private StructuredTextEditor 							textEditor;  
	private StructuredTextViewer 							textViewer; 
	

/**
 * Constructor for EditFileAction.
 * @param bundle
 * @param prefix
 * @param editor
 */
public EditFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
	super(bundle, prefix, editor);
	// Both casts require a StructuredTextEditor, and its viewer is captured once, at construction.
	textEditor = (StructuredTextEditor) editor;  
	textViewer = (StructuredTextViewer) textEditor.getTextViewer();  
}

/**
 * Opens the file named by the attribute at the current text position.
 */
public void run() {
	// get the value of the attribute to open, if no value is returned
	// then somthing is wrong with the element!
	attrValueLoaded = ActionSupport.currentPosGetAttributeValue(textViewer, editorUniqueAttributeToGet());
	// The first attribute wins, and the second is tried only when the first is missing or blank.
	if (attrValueLoaded == null) {
		attrValueLoaded = ActionSupport.currentPosGetAttributeValue(textViewer, editorUniqueAttributeToGet2());		
	}
	if (attrValueLoaded == null)
	{
		editorUniqueDisplayAttributeError();
	}
	else
	// may have a protocol, a path or just a file name, we recongnize protocol and also assume that any
	// path starting with a / or a \ is absolute and not on this file system
	if (!(attrValueLoaded.toLowerCase().startsWith("file:") || //$NON-NLS-1$
			attrValueLoaded.toLowerCase().startsWith("http:") || //$NON-NLS-1$
			attrValueLoaded.toLowerCase().startsWith("https:") || //$NON-NLS-1$
			attrValueLoaded.toLowerCase().startsWith("ftp:")) && //$NON-NLS-1$
			!attrValueLoaded.startsWith("/") && !attrValueLoaded.startsWith("\\")) //$NON-NLS-1$ //$NON-NLS-2$
	{
		// Get the active workbench page and editor for the current file we are editing!
		workbenchPage =  editorUniqueGetPlugin().getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The cast requires the editor input to be a file in the workspace.
		fileEditorInput = (IFileEditorInput)((EditorPart)textEditor).getEditorInput();
		editorFile = fileEditorInput.getFile();
		currentProject = editorFile.getProject();
		editorFilePath = editorFile.getFullPath();
		// transform the full path of the file to open into a path relative to the project
		// removeFirstSegments() removes the project name
		// removeLastSegments() removes the file name of this file
		editorFilePath = editorFilePath.removeFirstSegments(1);
		editorFilePath = editorFilePath.removeLastSegments(1);
		editorFileLocatedPath = editorFilePath.append(attrValueLoaded);
		streditorFileLocatedPath = editorFileLocatedPath.toString();
		// drop any query part after '?'
		StringTokenizer st = new StringTokenizer(streditorFileLocatedPath, "?"); //$NON-NLS-1$
		// Keeps the text before the first '?': "dir/sub/a.ccxml?x=1" becomes "dir/sub/a.ccxml".
		if (st.hasMoreElements()) {
			streditorFileLocatedPath = st.nextToken();			
		}
		// Resolved inside the current project only, relative to the folder of the edited file.
		fullFileLoaded = currentProject.getFile(streditorFileLocatedPath);
		
		if (fullFileLoaded.exists()) {
			// Open the editor by using the active workbench page in the current window
			try {
				editorToLoad = workbenchPage.openEditor(fullFileLoaded);
			}
			catch (PartInitException e) {
				// When the editor cannot open, editorToLoad keeps its previous value.
				editorUniniqueEditorNotOpen();	
			}
		}
		else {
			
			editorUniqueDisplayAttributeError();		
		}
	}
	else
	{
		editorUniqueDisplayPathError();
	}
}

/**
 * Method editorUniqueAttributeToGet.  Default returns src
 * @return String
 */
protected String editorUniqueAttributeToGet() {
	return "src"; //$NON-NLS-1$
}

/**
 * Method editorUniqueAttributeToGet2.  Default returns next
 * @return String
 */
protected String editorUniqueAttributeToGet2() {
	return "next"; //$NON-NLS-1$
}

/**
 * Pop up error dialog that says the attribute or the file is not found.
 * Default behavior shows an empty error dialog
 */
protected void editorUniqueDisplayAttributeError() {
	// Empty title and message. Subclasses override this to show real text.
	VoiceResourceHandler.displayErrorDialog("","");
}

/**
 * Pop up error dialog that says that we can not resolve this path to a file.
 * Default behavior shows an empty error dialog
 */
protected void editorUniqueDisplayPathError() {
	VoiceResourceHandler.displayErrorDialog("","");
}

/**
 * Default behavior shows an empty error dialog
 * Pop up the error dialog that says when problem trying to open the editor!
 */
protected void editorUniniqueEditorNotOpen() {
	VoiceResourceHandler.displayErrorDialog("","");
}

/**
 * Returns the AbstractUIPlugin for the specific editor
 * @return AbstractUIPlugin
 */
protected AbstractUIPlugin editorUniqueGetPlugin() {
	return CCXMLEditorPlugin.getInstance();
}
}
