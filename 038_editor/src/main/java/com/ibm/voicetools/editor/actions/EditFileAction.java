/*
 * Editor action that opens the file named by an attribute, by default src, of the XML element
 * under the caret. run takes the first non-empty listed attribute and rejects values that start
 * with file:, http:, https: or ftp:, or with a slash or backslash. It resolves the rest against
 * the folder of the edited file inside the same project and opens the target in a workbench
 * editor. Each failure case shows an error dialog. isVisible offers the action only when the caret
 * element carries one of the attributes in double quotes. The action can be built without an
 * editor and bound later through setActiveExtendedEditor.
 */
package com.ibm.voicetools.editor.actions;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.ui.internal.IExtendedEditorAction;
import org.eclipse.wst.sse.ui.internal.IExtendedSimpleEditor;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class EditFileAction extends TextEditorAction implements IExtendedEditorAction {
	private StructuredTextEditor textEditor;

	private StructuredTextViewer textViewer;

	private IWorkbenchPage workbenchPage;

	private IProject currentProject;

	private IProject[] arrayOfProjects;

	private String currentProjectName;

	private IFile editorFile;

	private IFile fullFileLoaded;

	private IFileEditorInput fileEditorInput;

	private IPath editorFilePath, editorFileLocatedPath;

	private String streditorFileLocatedPath;

	private String attrValueLoaded;

	private IEditorPart editorToLoad;

	public EditFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		this.textEditor = (StructuredTextEditor) editor;
		// The viewer is null when the action is built without an editor, as the no-argument
		// constructor does.
		this.textViewer = textEditor != null ? textEditor.getTextViewer() : null;
	}

	public EditFileAction() {
		// TextEditorAction uses this prefix to look up the action's label, tooltip and related
		// keys in the bundle.
		this(VoicetoolsResourceHandler.getResourceBundle(), "EditReferencedFile.", null);
	}

	/**
	 * @see com.ibm.sse.editor.extension.IExtendedEditorAction#setActiveExtendedEditor(IExtendedSimpleEditor)
	 */
	public void setActiveExtendedEditor(IExtendedSimpleEditor extendedEditor) {
		// This updates both TextEditorAction's target and the local fields, assuming the extended
		// editor is a StructuredTextEditor.
		setEditor((StructuredTextEditor) extendedEditor);
		this.textEditor = (StructuredTextEditor) extendedEditor;
		this.textViewer = textEditor != null ? textEditor.getTextViewer() : null;
	}

	/**
	 * Gets the textViewer.
	 * 
	 * @return Returns a StructuredTextViewer
	 */
	protected StructuredTextViewer getTextViewer() {
		return textViewer;
	}

	public void run() {
		String[] att = getAttributeNames();
		// Attributes are tried in order, and the first one with a non-empty trimmed value wins.
		for (int ndx = 0; ndx < att.length; ndx++) {
			attrValueLoaded = ActionSupport.currentPosGetAttributeValue(textViewer, att[ndx]);
			if (attrValueLoaded != null)
				break;
		}

		// A null value gives the not-found dialog. Scheme prefixes are matched case-insensitively,
		// so "HTTP:" is also rejected as a path error.
		if (attrValueLoaded == null)
			editorUniqueDisplayAttributeError();

		else if (attrValueLoaded.toLowerCase().startsWith("file:") || attrValueLoaded.toLowerCase().startsWith("http:")
				|| attrValueLoaded.toLowerCase().startsWith("https:") || attrValueLoaded.toLowerCase().startsWith("ftp:")
				|| attrValueLoaded.startsWith("/") || attrValueLoaded.startsWith("\\"))//not a file because of the http: etc. or is an absolute path, so we can't edit
			editorUniqueDisplayPathError();

		else {
			workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// The cast assumes the edited document is backed by a workspace file.
			fileEditorInput = (IFileEditorInput) textEditor.getEditorInput();
			editorFile = fileEditorInput.getFile();
			currentProject = editorFile.getProject();
			editorFilePath = editorFile.getFullPath();
			// Example: /proj/vxml/main.vxml loses "proj" and then "main.vxml", leaving "vxml".
			// Appending "audio/a.wav" gives "vxml/audio/a.wav", which is looked up in the same
			// project.
			editorFilePath = editorFilePath.removeFirstSegments(1);
			editorFilePath = editorFilePath.removeLastSegments(1);
			editorFileLocatedPath = editorFilePath.append(attrValueLoaded);
			streditorFileLocatedPath = editorFileLocatedPath.toString();
			fullFileLoaded = currentProject.getFile(streditorFileLocatedPath);
			// A relative path that resolves to no existing file reuses the not-found dialog.
			if (fullFileLoaded.exists()) {
				try {
					// The workbench chooses the editor registered for the file, and true activates
					// it.
					editorToLoad = IDE.openEditor(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), fullFileLoaded, true);
				} catch (PartInitException e) {
					editorUniniqueEditorNotOpen();
				}
			} else
				editorUniqueDisplayAttributeError();
		}
	}

	protected String[] editorUniqueAttributesToGet() {
		return new String[] { "src" };
	}

	protected void editorUniqueDisplayAttributeError() {
		VoicetoolsResourceHandler.displayErrorDialog("EditReferencedFileErrorTitle",
				"EditReferencedFileErrorFileNotFound");
	}

	protected void editorUniqueDisplayPathError() {
		VoicetoolsResourceHandler.displayErrorDialog("EditReferencedFileErrorTitle",
				"EditReferencedFileErrorPathNotResolved");
	}

	protected void editorUniniqueEditorNotOpen() {
		VoicetoolsResourceHandler.displayErrorDialog("EditReferencedFileErrorTitle",
				"EditReferencedFileErrorEditorNotOpen");
	}

	public boolean isVisible() {
		// Visibility is true as soon as any element name and attribute name pair matches.
		String[] elemNames = getElementNames();
		String[] attNames = getAttributeNames();

		for (int ndx = 0; ndx < elemNames.length; ndx++) {
			for (int j = 0; j < attNames.length; j++)
				if (ActionSupport.isElementWithAttribute(getTextViewer(), elemNames[ndx], attNames[j]))
					return true;
		}
		return false;
	}

	private String[] getElementNames() {
		// A null entry means the action matches an element of any name.
		return new String[] { null };//all elements
	}

	protected String[] getAttributeNames() {
		// Overriding this changes both which attribute run opens and when isVisible shows the
		// action.
		return new String[] { "src" };
	}

}
