/*
 * Implements a GEF graphical editor for call flow diagrams, which are stored as one
 * Java-serialized LogicDiagram per workspace file. setInput reads the diagram, the graphical
 * viewer and the outline tree both show it, and every edit runs through the shared command stack,
 * whose save location decides the dirty state. doSave writes the diagram back, then writes
 * generated code to a sibling .txt file and runs XML generation. A part listener and a resource
 * listener follow the input file: on activation they offer Save As or close if the file is gone,
 * they close the editor when the file is deleted, and they switch the input when it is moved. The
 * static fields currEditor and activeIdGenerator are shared by all open instances and point at
 * whichever editor was activated or constructed last.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.actions.AddChildAction;
import com.ibm.voicetools.callflow.designer.actions.AddChildLink;
import com.ibm.voicetools.callflow.designer.actions.CFDirectEditAction;
import com.ibm.voicetools.callflow.designer.actions.CopyAction;
import com.ibm.voicetools.callflow.designer.actions.CutAction;
import com.ibm.voicetools.callflow.designer.actions.ImportXML;
import com.ibm.voicetools.callflow.designer.actions.LogicPasteTemplateAction;
import com.ibm.voicetools.callflow.designer.actions.MultiPagePrintAction;
import com.ibm.voicetools.callflow.designer.actions.RDCGenAction;
import com.ibm.voicetools.callflow.designer.actions.SelectAll;
import com.ibm.voicetools.callflow.designer.actions.SelectGotoAction;
import com.ibm.voicetools.callflow.designer.actions.ShowPropertyPageAction;
import com.ibm.voicetools.callflow.designer.actions.SimulateAction;
import com.ibm.voicetools.callflow.designer.actions.ValidateAction;
import com.ibm.voicetools.callflow.designer.actions.XMLGenerationAction;
import com.ibm.voicetools.callflow.designer.dnd.LogicTemplateTransferDropTargetListener;
import com.ibm.voicetools.callflow.designer.dnd.ResourceTransferDropTargetListener;
import com.ibm.voicetools.callflow.designer.dnd.TextTransferDropTargetListener;
import com.ibm.voicetools.callflow.designer.edit.CFBPaletteViewer;
import com.ibm.voicetools.callflow.designer.edit.GraphicalPartFactory;
import com.ibm.voicetools.callflow.designer.edit.LogicDiagramEditPart;
import com.ibm.voicetools.callflow.designer.edit.TreePartFactory;
import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.Confirmation;
import com.ibm.voicetools.callflow.designer.model.Decision;
import com.ibm.voicetools.callflow.designer.model.Disconnect;
import com.ibm.voicetools.callflow.designer.model.Goto;
import com.ibm.voicetools.callflow.designer.model.Link;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.model.Prompt;
import com.ibm.voicetools.callflow.designer.model.Start;
import com.ibm.voicetools.callflow.designer.model.Statement;
import com.ibm.voicetools.callflow.designer.model.Transfer;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.callflow.designer.palette.LogicPaletteCustomizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.CopyTemplateAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.GraphicalEditorWithPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.gef.ui.stackview.CommandStackInspectorPage;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Graphical call flow editor with a palette of call flow components.
 */
public class LogicEditor extends GraphicalEditorWithPalette {

	/**
	 * Preference key under which the palette width is stored; handlePaletteResized writes it and
	 * getInitialPaletteSize reads it.
	 */
	protected static final String PALETTE_SIZE = "Palette Size";

	/**
	 * Registered as the preference default in initializePaletteViewer, so it is used until the
	 * user first resizes the palette.
	 */
	protected static final int DEFAULT_PALETTE_SIZE = 130;
	/**
	 * Shared across every instance: it is set in the constructor and again each time an editor
	 * part is activated, so it always names the last such editor.
	 */
	private static LogicEditor currEditor = null;
	/**
	 * These four actions are shared by createActions, configureGraphicalViewer and
	 * setGlobalActionHandlers; the null checks in those methods ensure that the registry and the
	 * workbench global handlers hold the same instances.
	 */
	protected IAction selectallaction = null;
	protected IAction copyaction = null;
	protected IAction cutaction = null;
	protected IAction pasteaction = null;
	public static final String DEFAULT_AUDIO_EXTENSION = ".au";

	/**
	 * Static and shared by all editors; it is switched to an editor's own generator whenever that
	 * editor becomes active, so ids are drawn from the diagram in front.
	 */
	private static IdGenerator activeIdGenerator;

	/**
	 * Reacts only to this editor's own activation; the other callbacks are left empty.
	 */
	private IPartListener partListener = new IPartListener() {

		public void partActivated(IWorkbenchPart part) {
			if (part != LogicEditor.this) {
				return;
			}
			// Re-points the static generator and current editor at this instance, because another
			// call flow editor may have been active until now.
			setActiveIdGenerator(idGenerator);
			currEditor = LogicEditor.this;
			// Covers a file deleted while the editor was open and unsaved; ResourceTracker closes
			// the editor directly in the other deletion cases.
			if (!((FileEditorInput) getEditorInput()).getFile().exists()) {
				Shell s = getSite().getShell();
				String title = CallFlowResourceHandler.getString("GraphicalEditor.FILE.DELETED.TITLE.UI"); //$NON-NLS-1$
				String message = CallFlowResourceHandler.getString("GraphicalEditor.FILE.DELETED.WITHOUT.SAVE.INFO"); //$NON-NLS-1$

				String[] buttons =
					new String[] {
						CallFlowResourceHandler.getString(
							"GraphicalEditor.SAVE.BUTTON.UI"), //$NON-NLS-1$
						CallFlowResourceHandler.getString(
							"GraphicalEditor.CLOSE.BUTTON.UI")//$NON-NLS-1$
					};
				MessageDialog dialog =
					new MessageDialog(
						s,
						title,
						null,
						message,
						MessageDialog.QUESTION,
						buttons,
						0);
				// Button index 0 is Save and 1 is Close; closing the dialog without a choice
				// returns a different value, which leads to the close branch.
				int userChoice = dialog.open();
				if (userChoice == 0) {
					// performSaveAs returns false only when the Save As dialog is cancelled; the
					// method then calls itself to show the question again, so the user must either
					// save somewhere or close.
					if (!performSaveAs()) {
						partActivated(part);
					}
				} else {
					// Closes without saving, because there is no file left to save into.
					closeEditor(false);
				}
			}
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}
	};

	/**
	 * The idGenerator for this editor.
	 */
	private IdGenerator idGenerator;

	/**
	 * The key handler shared by the all GraphicalViewers in this editor.
	 */
	private KeyHandler sharedKeyHandler;

	/**
	 * The root of the hierarchy of contents which will be shown in the
	 * palette.
	 */
	private PaletteRoot root;

	/**
	 * Construct an instance of this class
	 */
	public LogicEditor() throws Exception {
		// The edit domain owns the command stack, which every edit, isDirty and the save location
		// depend on.
		setEditDomain(new DefaultEditDomain(this));
		idGenerator = new IdGenerator();
		// The new editor's generator becomes the active one at once, before any part activation,
		// so model objects created during setup draw ids from it.
		setActiveIdGenerator(idGenerator);
		currEditor = this;
	}

	public static LogicEditor getCurrentEditor() {
		return currEditor;
	}

	/**
	 * Calls init() on every switch, including a re-activation of the same editor; callers of
	 * getActiveIdGenerator therefore always get an initialized generator.
	 */
	public static void setActiveIdGenerator(IdGenerator generator) {
		activeIdGenerator = generator;
		activeIdGenerator.init();
	}

	public static IdGenerator getActiveIdGenerator() {
		return activeIdGenerator;
	}

	/**
	 * Alias of getActiveIdGenerator; setIdGenerator below is likewise an alias of
	 * setActiveIdGenerator.
	 */
	public static IdGenerator getIdGenerator() {
		return getActiveIdGenerator();
	}

	public static void setIdGenerator(IdGenerator generator) {
		setActiveIdGenerator(generator);
	}

	/** Runs the command on this editor's command stack, so it can be undone. */
	public void executeCommand(Command command) {
		getCommandStack().execute(command);
	}

	/**
	 * Replaced by the diagram that setInput reads; this empty instance is only what an editor
	 * holds before it has an input.
	 */
	private LogicDiagram logicDiagram = new LogicDiagram();

	/**
	 * Method declared on IAdaptable.
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type) {
		// A new inspector page is built on each request, wrapping this editor's command stack.
		if (type == CommandStackInspectorPage.class) {
			return new CommandStackInspectorPage(getCommandStack());
		}

		// Each request gets a new outline page with its own tree viewer; the page shares this
		// editor's edit domain and diagram.
		if (type == IContentOutlinePage.class) {
			return new OutlinePage(this, new TreeViewer());
		}

		// The cast holds because configureGraphicalViewer always installs a
		// ScalableFreeformRootEditPart.
		if (type == ZoomManager.class) {
			return ((ScalableFreeformRootEditPart) getGraphicalViewer()
				.getRootEditPart())
				.getZoomManager();
		}
		if (type == ScalableFreeformRootEditPart.class) {
			return ((ScalableFreeformRootEditPart) getGraphicalViewer()
				.getRootEditPart());
		}
		// The graphical viewer's control is a FigureCanvas, and its viewport is the scrolled area
		// of the diagram.
		if (type == Viewport.class) {
			return ((FigureCanvas) ((ScrollingGraphicalViewer) getGraphicalViewer())
				.getControl())
				.getViewport();
		}
		return super.getAdapter(type);
	}

	/**
	 * Builds the audio folder handle beside the editor file. For example, /P/flows/main.cflow
	 * gives the folder /P/flows/main followed by a space and the localized audio label.
	 */
	public IPath getAudioPath(int type) {

		IPath path =
			((IFileEditorInput) getEditorInput()).getFile().getFullPath();
		// removeFileExtension before lastSegment keeps only the base name, for example main from
		// main.cflow.
		String filename = path.removeFileExtension().lastSegment();
		IFolder folder =
			createFolderHandle(
				path.removeLastSegments(1).append(
					filename
						+ " "
						+ CallFlowResourceHandler.getString("LogicEditor.Audio")));

		// The folder is created on demand; a CoreException is swallowed, so the path below is
		// still returned whether or not the folder could be made.
		if (!folder.exists()) {
			try {
				folder.create(true, true, null);
			} catch (CoreException e) {
				//do nothing
			}
		}

		// Type 1 gives /P/flows/main Audio; type 2 gives the file-system location of that folder;
		// type 3 strips the two segments of /P/flows and leaves main Audio. Any other type returns
		// the editor file's own full path.
		if (type == 1) // workspace full path
			path = folder.getFullPath();
		else if (type == 2) // file system location
			path = folder.getLocation();
		else if (type == 3) // path relative to the editor file's folder
			path =
				folder.getFullPath().removeFirstSegments(
					((IFileEditorInput) getEditorInput()).getFile().getFullPath().removeLastSegments(
						1).segmentCount());

		return path;
	}

	// return the full path
	public String getPathAbsoluteToProjectFile(String relToProject) {
		// Resolves the argument against the editor file's folder. For example, /P/flows plus
		// audio/x.au gives /P/flows/audio/x.au.
		IPath path =
			((IFileEditorInput) getEditorInput())
				.getFile()
				.getFullPath()
				.removeLastSegments(1)
				.append(relToProject);
		// Prefixes the workspace root's file-system location to that path, so the result is an OS
		// path string such as <workspace>/P/flows/audio/x.au.
		return ResourcesPlugin
			.getWorkspace()
			.getRoot()
			.getLocation()
			.append(path)
			.toString();
	}

	/**
	 * Turns a workspace full path into a path relative to the editor file's folder, using ../
	 * steps where needed; it returns null when the path does not map to a workspace file.
	 */
	public String getPathRelativeToProjectFile(String relative) {

		IPath ePath =
			((IFileEditorInput) getEditorInput()).getFile().getFullPath();

		// path is the editor file's folder. The argument is appended to the workspace root
		// location, so it is expected to be a workspace full path such as /P/audio/x.au.
		IPath path = ePath.removeLastSegments(1);
		// get file system location
		IPath osPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(relative);
		// get eclipse file handle 
		IFile r = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(osPath);
		// getFileForLocation yields null for a location that no workspace file covers.
		if (r == null) {
			return null;
		}
		ePath = r.getFullPath();
		IPath osParent = ePath.removeLastSegments(1);
		// n counts the leading segments the two folders share, starting with the project segment.
		int n = path.matchingFirstSegments(osParent);
		// The projects differ: climb out of every segment of the editor folder. For example,
		// /Q/x.au from /P/flows becomes ../../Q/x.au, the leading slash having been removed first.
		if (n == 0) {
			StringBuffer st = new StringBuffer(r.getFullPath().toString());
			if (st.charAt(0) == '/') {
				st.deleteCharAt(0);
			}
			int q = path.segmentCount();
			for (int i = 0; i < q; i++) {
				st.insert(0, "../");
			}
			return st.toString();
		} else if (!osParent.equals(path)) {
			IPath fromPath = r.getFullPath().removeFirstSegments(n);
			int q = path.removeFirstSegments(n).segmentCount();
			StringBuffer st = new StringBuffer(fromPath.toString());
			for (int i = 0; i < q; i++) {
				st.insert(0, "../");
			}
			return st.toString();
		} else {
			// The target sits in the editor's own folder, so only its name remains. For example,
			// /P/flows/x.au gives x.au.
			return r.getFullPath().removeFirstSegments(n).toString();
		}
	}

	public String getPathRelativeToProjectFile(IFile file) {
		return getPathRelativeToProjectFile(file.getFullPath().toString());
	}

	/**
	 * Runs an empty command on the stack; Command.canExecute defaults to true, so the stack moves
	 * off its save location and the editor turns dirty. canUndo is false, so undo does not offer
	 * to reverse it.
	 */
	public void setDirty() {
		executeCommand(new Command() {
			public boolean canUndo() {
				return false;
			}
		});
	}

	/**
	 * Dirty means that the command stack is not at the location last marked by doSave or
	 * performSaveAs.
	 */
	public boolean isDirty() {
		return getCommandStack().isDirty();
	}

	/**
	 * Sets the input for this editor.
	 * 
	 * @param input
	 */
	public void setInput(IEditorInput input) {
		// superSetInput runs first, so the resource listener is moved to the new file and the tab
		// name is set even if the read below fails.
		superSetInput(input);
		IFile file = ((IFileEditorInput) input).getFile();
		InputStream is = null;
		try {
			is = file.getContents(false);
			// The file must hold one Java-serialized LogicDiagram, which is the same format that
			// createOutputStream writes; a class change that breaks serialization compatibility
			// makes older files fail to open.
			ObjectInputStream ois = new ObjectInputStream(is);
			setLogicDiagram((LogicDiagram) ois.readObject());
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
			// the open fails: an empty diagram in its place would be saved over the file
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
	}

	/**
	 * Only swaps the field; the viewers receive the diagram through setContents in
	 * initializeGraphicalViewer and in the outline page.
	 */
	public void setLogicDiagram(LogicDiagram logicDiagram) {
		this.logicDiagram = logicDiagram;
	}

	public LogicDiagram getLogicDiagram() {
		return logicDiagram;

	}

	/**
	 * This method returns true in order to support the "Save As" operation on
	 * this <code>EditorPart</code>.
	 * 
	 * @see EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Returns the handle of the corresponding .txt file.
	 * 
	 * @param file
	 *            the file for which the txt equivalent is desired
	 * 
	 */

	public IFile getTxtFile(IFile file) {
		// Only a handle is built, and the file may not exist. For example, /P/flows/main.cflow
		// maps to /P/flows/main.txt.
		IPath path =
			file.getFullPath().removeFileExtension().addFileExtension("txt");
		return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
	}
	public IFile getFileExt(IPath path) {
		return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
	}

	/**
	 * Firing PROP_DIRTY on every stack change lets the workbench refresh the dirty marker and the
	 * Save enablement.
	 */
	public void commandStackChanged(EventObject event) {
		firePropertyChange(IEditorPart.PROP_DIRTY);
		super.commandStackChanged(event);
	}

	public void dispose() {
		// This lookup expects the COPY id to hold a CopyTemplateAction, which is the action
		// registered in createActions and hooked to the palette in hookPaletteViewer.
		CopyTemplateAction copyAction =
			(CopyTemplateAction) getActionRegistry().getAction(
				ActionFactory.COPY.getId());
		// no palette when the open failed
		if (getPaletteViewer() != null)
			getPaletteViewer().removeSelectionChangedListener(copyAction);

		// Undoes the listener registration made in setSite; the resource listener is then removed
		// from the input file's workspace, as superSetInput added it there.
		getSite().getWorkbenchWindow().getPartService().removePartListener(
			partListener);
		partListener = null;
		((FileEditorInput) getEditorInput())
			.getFile()
			.getWorkspace()
			.removeResourceChangeListener(
			resourceListener);
		// The id generator is reinitialized only after the parts have been disposed.
		super.dispose();
		// Resets this editor's generator. The static active generator may still refer to it until
		// another editor is activated.
		idGenerator.reinitialize();

	}

	public void doSave(IProgressMonitor monitor) {
		try {

			// The whole diagram is serialized into memory first, so an exception while writing it
			// stops the save before the file contents are touched.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			createOutputStream(baos);

			IFile file = ((IFileEditorInput) getEditorInput()).getFile();

			// force is true, so the file is written even if it is out of sync with the file
			// system, and keepHistory is false, so no local history entry is made.
			file.setContents(
				new ByteArrayInputStream(baos.toByteArray()),
				true,
				false,
				monitor);

			baos.close();
			// Clears the dirty state; this is reached only after the diagram file was written, so
			// a failure above leaves the editor dirty.
			getCommandStack().markSaveLocation();

			// also write the generated code to the .txt file
			IFile txtFile = this.getTxtFile(file);
			if (txtFile != null) {
				// The static list() is called before the static getCode() text is read; that text
				// is turned into bytes in the platform default charset and replaces the .txt
				// contents, or createFile makes the file when it is missing.
				CodeGenerator.list();
				ByteArrayInputStream code =
					new ByteArrayInputStream(
						CodeGenerator.getCode().getBytes());
				if (txtFile.exists())
					txtFile.setContents(code, true, false, monitor);
				else
					this.createFile(txtFile, code, monitor);
			}

			// XML generation runs last, after both files are written; its exceptions fall into the
			// same catch, which only prints them.
			XMLGenerationAction xmlGenAction = new XMLGenerationAction();
			xmlGenAction.run();
		} catch (Exception exception) {

			exception.printStackTrace();
		}
	}

	public void doSaveAs() {
		saveAsBitmap();
	}

	/**
	 * Returns whether a file exists in the workspace at the given location.
	 * 
	 * @param path
	 *            a full, absolute path to a resource in the workspace
	 * @return <code>true</code> if a file exists at the given path,
	 *         <code>false</code> otherwise
	 */
	public boolean fileExists(IPath path) {
		boolean fileExists = false;
		IFile returnValue = null;

		// The argument is looked up as a file-system location rather than a workspace path, so a
		// location outside the workspace gives null and therefore false.
		returnValue =
			ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);

		if (returnValue != null) {
			fileExists = returnValue.exists();

		}
		return fileExists;
	}

	/**
	 * @see EditorPart#gotoMarker(IMarker)
	 */
	public void gotoMarker(IMarker marker) {
	}

	/**
	 * @return the key handler for this editor
	 */
	protected KeyHandler getCommonKeyHandler() {
		// Built once and shared: the graphical viewer uses it as the parent of its own key
		// handler, and the outline tree uses it directly.
		if (sharedKeyHandler == null) {

			sharedKeyHandler = new KeyHandler();
			// Actions are looked up by id only once, so createActions must already have filled the
			// registry; a missing id stores a null action for that key.
			sharedKeyHandler.put(
				KeyStroke.getPressed(
					SWT.DEL,
					127,
					0),
				getActionRegistry().getAction(
					ActionFactory.DELETE.getId()));
			// F2, F3 and F5 map to actions that are registered under these literal ids, and the
			// strings must match the ids that those action classes use.
			sharedKeyHandler.put(
				KeyStroke.getPressed(
					SWT.F2,
					0),
				getActionRegistry().getAction(
					"Direct Edit"));
			sharedKeyHandler.put(
				KeyStroke.getPressed(
					SWT.F3,
					0),
				getActionRegistry().getAction(
					"Add Child"));
			sharedKeyHandler.put(
				KeyStroke.getPressed(
					SWT.F5,
					0),
				getActionRegistry().getAction(
					"Go There"));
			// F4 is bound to undo, as well as the workbench's own undo binding.
			sharedKeyHandler.put(
				KeyStroke.getPressed(
					SWT.F4,
					0),
				getActionRegistry().getAction(
					ActionFactory.UNDO.getId()));

		}
		return sharedKeyHandler;
	}

	public IPath getContainerFullPath() {

		// Returns the full path of the project that holds the edited file, for example /P.
		return ((IFileEditorInput) getEditorInput())
			.getFile()
			.getProject()
			.getFullPath();
	}

	/**
	 * Returns the size of the palette that should be displayed initially when
	 * the editor is opened.
	 * 
	 * @return palette size
	 */
	protected int getInitialPaletteSize() {
		// Reads the width that handlePaletteResized stores, and otherwise the default that
		// initializePaletteViewer registers.
		return LogicPlugin.getDefault().getPreferenceStore().getInt(
			PALETTE_SIZE);
	}

	/**
	 * Create a new PaletteRoot and add categories to it.
	 * 
	 * @return the root PaletteRoot
	 */
	protected PaletteRoot getPaletteRoot() {
		// Built once per editor and cached, so repeated calls return the same palette tree.
		if (root == null) {
			root = new PaletteRoot();
			root.addAll(createCategories(root));
		}
		return root;
	}

	/**
	 * Create the control group and the "components" drawer.
	 * 
	 * @return the palette categories
	 */
	protected List createCategories(PaletteRoot root) {
		List categories = new ArrayList();

		categories.add(createControlGroup(root));
		categories.add(createComponentsDrawer());

		return categories;
	}

	/**
	 * Create the "components" drawer.
	 * 
	 * @return the palette drawer
	 */
	protected PaletteContainer createComponentsDrawer() {
		// Each entry below pairs a template name with a SimpleFactory for a model class; the
		// factory builds a new instance of that class when the tool or a dropped template creates
		// a node. The entries appear in the drawer in the order they are added.
		PaletteDrawer components =
			new PaletteDrawer(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Category.Components.Label"),
				ImageDescriptor.createFromFile(
					Statement.class,
					"icons/comp.gif"));

		List entries = new ArrayList();

		// The constructor arguments are label, description, template object, factory, small icon
		// and large icon.
		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Start.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Start.Description"),
				"Start template",
				new SimpleFactory(Start.class),
				ImageDescriptor.createFromFile(
					Start.class,
					"icons/start.gif"),
				ImageDescriptor.createFromFile(
					Start.class,
					"icons/start32.gif")));

		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Statement.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Statement.Description"),
				"Statement template",
				new SimpleFactory(Statement.class),
				ImageDescriptor.createFromFile(
					Statement.class,
					"icons/Statement16.gif"),
				ImageDescriptor.createFromFile(
					Statement.class,
					"icons/Statement32.gif")));

		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Prompt.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Prompt.Description"),
				"Prompt template",
				new SimpleFactory(Prompt.class),
				ImageDescriptor.createFromFile(
					Prompt.class,
					"icons/Prompt16.gif"),
				ImageDescriptor.createFromFile(
					Prompt.class,
					"icons/Prompt32.gif")));

		// Unlike the other entries, the comment entry uses the same resource key for both its
		// label and its description.
		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Comment"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Comment"),
				"Comment template",
				new SimpleFactory(Comment.class),
				ImageDescriptor.createFromFile(
					Comment.class,
					"icons/label16.gif"),
				ImageDescriptor.createFromFile(
					Comment.class,
					"icons/label24.gif")));

		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Confirmation.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Confirmation.Description"),
				"Confirmation template",
				new SimpleFactory(Confirmation.class),
				ImageDescriptor.createFromFile(
					Confirmation.class,
					"icons/Confirmation16.gif"),
				ImageDescriptor.createFromFile(
					Confirmation.class,
					"icons/Confirmation32.gif")));

		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Decision.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Decision.Description"),
				"Decision template",
				new SimpleFactory(Decision.class),
				ImageDescriptor.createFromFile(
					Decision.class,
					"icons/Decision16.gif"),
				ImageDescriptor.createFromFile(
					Decision.class,
					"icons/Decision32.gif")));

		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Processing.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Processing.Description"),
				"Processing template",
				new SimpleFactory(Processing.class),
				ImageDescriptor.createFromFile(
					Processing.class,
					"icons/Processing16.gif"),
				ImageDescriptor.createFromFile(
					Processing.class,
					"icons/Processing32.gif")));

		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Transfer.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Transfer.Description"),
				"Transfer template",
				new SimpleFactory(Transfer.class),
				ImageDescriptor.createFromFile(
					Transfer.class,
					"icons/Transfer16.gif"),
				ImageDescriptor.createFromFile(
					Transfer.class,
					"icons/Transfer32.gif")));

		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Disconnect.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Disconnect.Description"),
				"Disconnect template",
				new SimpleFactory(Disconnect.class),
				ImageDescriptor.createFromFile(
					Disconnect.class,
					"icons/Disconnect16.gif"),
				ImageDescriptor.createFromFile(
					Disconnect.class,
					"icons/Disconnect32.gif")));

		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Goto.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Goto.Description"),
				"Goto template",
				new SimpleFactory(Goto.class),
				ImageDescriptor.createFromFile(
					Goto.class,
					"icons/Goto16.gif"),
				ImageDescriptor.createFromFile(
					Goto.class,
					"icons/Goto32.gif")));

		entries.add(
			new CombinedTemplateCreationEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Link.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.CreationTool.Link.Description"),
				"Link template",
				new SimpleFactory(Link.class),
				ImageDescriptor.createFromFile(
					Link.class,
					"icons/Link16.gif"),
				ImageDescriptor.createFromFile(
					Link.class,
					"icons/Link32.gif")));

		// A trailing separator closes the drawer's list of entries.
		entries.add(new PaletteSeparator());

		components.addAll(entries);

		return components;
	}

	protected PaletteContainer createControlGroup(PaletteRoot root) {
		PaletteGroup controlGroup =
			new PaletteGroup(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Category.ControlGroup.Label"));

		List entries = new ArrayList();

		// The selection tool becomes the palette's default entry, which the palette falls back to
		// when no other tool is active.
		ToolEntry tool = new SelectionToolEntry();
		entries.add(tool);
		root.setDefaultEntry(tool);

		// The separator has a fixed id, and permission 1 locks it against the palette customizer.
		PaletteSeparator sep2 =
			new PaletteSeparator(
				"com.ibm.voicetools.callflow.logicplugin.sep2");
		sep2.setUserModificationPermission(1); // no user modification
		entries.add(sep2);
		// The connection tool is given no factory, unlike the node entries above.
		entries.add(
			new ConnectionCreationToolEntry(
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.ConnectionCreationTool.ConnectionCreationTool.Label"),
				CallFlowResourceHandler.getString(
					"LogicPlugin.Tool.ConnectionCreationTool.ConnectionCreationTool.Description"),
				null /* factory */,
				ImageDescriptor.createFromFile(
					Start.class,
					"icons/connection16.gif"),
				ImageDescriptor.createFromFile(
					Start.class,
					"icons/connection24.gif")));
		controlGroup.addAll(entries);

		return controlGroup;
	}

	/**
	 * Set the editors site.
	 * 
	 * @see org.eclipse.ui.IWorkbenchPart#setSite(IWorkbenchPartSite)
	 */
	protected void setSite(IWorkbenchPartSite site) {
		super.setSite(site);
		// Registered as soon as the site exists, so activation checks run from the first
		// activation; dispose removes the listener again.
		getSite().getWorkbenchWindow().getPartService().addPartListener(
			partListener);
	}

	/**
	 * Asynchronously closes this editor.
	 * 
	 * @param save
	 *            If true, the editor will be saved in the process (if dirty).
	 */
	protected void closeEditor(final boolean save) {
		// The close is posted to the display's event loop, so it can be requested from
		// resource-change callbacks, which may run off the UI thread, and from part-listener
		// callbacks while the workbench is still handling the event.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage().closeEditor(LogicEditor.this, save);
			}
		});
	}

	/**
	 * Configure the graphical viewer before it receives contents.
	 * <p>
	 * This is the place to choose an appropriate RootEditPart and EditPartFactory
	 * for your editor. The RootEditPart determines the behavior of the editor's
	 * "work-area". For example, GEF includes zoomable and scrollable root edit
	 * parts. The EditPartFactory maps model elements to edit parts (controllers).
	 * </p>
	 * 
	 * @see org.eclipse.gef.ui.parts.GraphicalEditor#configureGraphicalViewer()
	 */
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();

		ScrollingGraphicalViewer viewer =
			(ScrollingGraphicalViewer) getGraphicalViewer();

		// The diagram's work area can zoom and scroll; getAdapter and saveAsBitmap cast the root
		// edit part back to this type.
		ScalableFreeformRootEditPart rootEditPart =
			new ScalableFreeformRootEditPart();
		// Zoom in and zoom out step through these fixed factors, from 10% to 200%.
		double[] zoomLevels =
			new double[] { 0.1, 0.25, 0.5, 0.75, 1.0, 1.5, 2.0 };
		rootEditPart.getZoomManager().setZoomLevels(zoomLevels);

		ZoomInAction zoomIn = new ZoomInAction(rootEditPart.getZoomManager());
		ZoomOutAction zoomOut =
			new ZoomOutAction(rootEditPart.getZoomManager());

		// Registered both in the registry, for menus and toolbars, and with the key binding
		// service, so their keyboard commands reach this editor.
		getActionRegistry().registerAction(zoomIn);
		getActionRegistry().registerAction(zoomOut);

		getSite().getKeyBindingService().registerAction(zoomIn);
		getSite().getKeyBindingService().registerAction(zoomOut);

		viewer.setRootEditPart(rootEditPart);

		viewer.setEditPartFactory(new GraphicalPartFactory());

		// The same provider is registered with the site under a menu id, which lets other plug-ins
		// add entries to the diagram's context menu.
		LogicContextMenuProvider logicContextMenuProvider = new LogicContextMenuProvider(viewer, getActionRegistry());
		viewer.setContextMenu(logicContextMenuProvider);
		getSite().registerContextMenu("com.ibm.voicetools.callflow.designer.contextmenu", logicContextMenuProvider, viewer);
		// The viewer's own handler covers navigation inside the diagram and passes unhandled keys
		// on to the shared handler with its Delete and F-key bindings.
		viewer.setKeyHandler(
			new GraphicalViewerKeyHandler(viewer).setParent(
				getCommonKeyHandler()));
		// Select All is created fresh on each configuration; the other three reuse any instance
		// that createActions already made.
		selectallaction = new SelectAll(this);
		// createActions normally runs first, so these checks keep the instances that were put in
		// the registry.
		if (copyaction == null)
			copyaction = new CopyAction(this);
		if (cutaction == null)
			cutaction = new CutAction(this);
		if (pasteaction == null)
			pasteaction = new LogicPasteTemplateAction(this);
		setGlobalActionHandlers(getEditorSite().getActionBars());
	}

	/**
	 * Makes this editor's Select All, Copy, Cut and Paste the handlers of the action bars, which
	 * the call flow editors share; the contributor calls it for the editor in front.
	 */
	public void setGlobalActionHandlers(IActionBars bars) {
		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectallaction);
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyaction);
		bars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutaction);
		bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteaction);
	}
	protected void configurePaletteViewer() {
		super.configurePaletteViewer();
		// Adds the palette's own context menu and a customizer; hookPaletteViewer relies on this
		// menu existing when it adds the copy entry.
		PaletteViewer pv = getPaletteViewer();
		PaletteContextMenuProvider logicContextMenuProvider = new PaletteContextMenuProvider(pv);
		getPaletteViewer().setContextMenu(logicContextMenuProvider);
		pv.setCustomizer(new LogicPaletteCustomizer());
	}
	/**
	 * Create the actions for this editor, including editor-specific overrides.
	 * For those actions contributed directly to this editor's ActionRegistry,
	 * its necessary to add the ids to this editor's selectionActions
	 * 
	 * @see org.eclipse.gef.ui.parts.GraphicalEditor#createActions()
	 */
	protected void createActions() {
		// super registers the standard GEF editor actions first; each id that is added to
		// getSelectionActions is then updated by the editor whenever the selection changes.
		super.createActions();
		ActionRegistry registry = getActionRegistry();

		IAction action;

		action = new CopyTemplateAction(this);
		registry.registerAction(action);

		// Any paste action registered by super is removed, so that the LogicPasteTemplateAction
		// below holds the paste id.
		action = registry.getAction(ActionFactory.PASTE.getId());
		if (action != null)
			registry.removeAction(action);
		// The null check makes sure the instance registered here is the same one that
		// setGlobalActionHandlers later puts on the action bars.
		if (pasteaction == null)
			pasteaction = new LogicPasteTemplateAction(this);
		action = pasteaction;
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());

		action = new CFDirectEditAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.LEFT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.RIGHT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.TOP);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.BOTTOM);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.CENTER);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.MIDDLE);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AddChildAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AddChildLink(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		// The code generator is registered as an action of this editor like the actions above;
		// doSave also calls its static methods.
		action = new CodeGenerator(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		// Two instances are made with arguments 0 and 1. The registry is keyed by id, so both
		// remain registered only if those ids differ.
		action = new SimulateAction(this, 0);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SimulateAction(this, 1);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new ValidateAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		// The standard print action is replaced by MultiPagePrintAction, which is not tied to
		// selection changes.
		action = registry.getAction(ActionFactory.PRINT.getId());
		if (action != null)
			registry.removeAction(action);
		action = new MultiPagePrintAction(this);
		registry.registerAction(action);

		action = new SelectGotoAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new ImportXML(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		
		// Made here if configureGraphicalViewer has not yet created them; the same objects then
		// serve as global handlers.
		if (copyaction == null)
			copyaction = new CopyAction(this);
		registry.registerAction(copyaction);
		getSelectionActions().add(copyaction.getId());
		if (cutaction == null)
			cutaction = new CutAction(this);
		registry.registerAction(cutaction);
		getSelectionActions().add(cutaction.getId());
		
		action = new RDCGenAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		action = new ShowPropertyPageAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
	}

	/**
	 * Create the file on disk.
	 * 
	 * @param file
	 *            file to be created on disk
	 * @param writtenData
	 *            an input stream for the data to write to the file
	 * @param monitor
	 *            the workbench progress monitor
	 * 
	 */
	public void createFile(
		IFile file,
		InputStream writtenData,
		IProgressMonitor monitor)
		throws CoreException {

		// an already existing file is left unchanged

		if (writtenData == null)
			writtenData = new ByteArrayInputStream(new byte[0]);

		try {
			// force is false, and an existing file makes create fail; the exception is swallowed,
			// so the caller's data is silently not written in that case.
			file.create(writtenData, false, monitor);
		} catch (Exception e) {
			//ignore
		}
		// Cancellation is checked after the attempt, and the caller sees it as an
		// OperationCanceledException.
		if (monitor != null && monitor.isCanceled())
			throw new OperationCanceledException();

	}

	public IFolder createFolderHandle(IPath path) {
		return ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
	}

	protected void createOutputStream(OutputStream os) throws IOException {

		// Writes the whole diagram graph as one serialized object, which is the format setInput
		// reads back.
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(getLogicDiagram());
		oos.close();
	}

	protected void createPaletteViewer(Composite parent) {
		CFBPaletteViewer viewer = new CFBPaletteViewer();

		// The order matters: the control must exist before configurePaletteViewer installs its
		// context menu, and hookPaletteViewer then adds a listener to that menu.
		setPaletteViewer(viewer);
		// create viewer widget - for display
		viewer.createControl(parent);
		// configure viewer
		configurePaletteViewer();
		// hook any desired listeners
		hookPaletteViewer();
		initializePaletteViewer();
	}

	/**
	 * Writes the generated code text into an object stream; writeBytes writes one byte for each
	 * char.
	 */
	protected void createVXMLOutputStream(OutputStream os) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeBytes(CodeGenerator.getCode());
		oos.close();
	}

	/**
	 * Remember the size of the palette.
	 */
	protected void handlePaletteResized(int newSize) {
		// Storing the width as a preference makes later editors open with the palette at the same
		// width.
		LogicPlugin.getDefault().getPreferenceStore().setValue(
			PALETTE_SIZE,
			newSize);
	}

	/**
	 * Hooks the copy template action into the palette viewer's selection and
	 * context menu.
	 */
	protected void hookPaletteViewer() {
		super.hookPaletteViewer();
		// The palette selection drives the copy template action: selecting an entry updates it,
		// and it is added to the copy group each time the palette menu opens.
		final CopyTemplateAction copy =
			(CopyTemplateAction) getActionRegistry().getAction(
				ActionFactory.COPY.getId());
		// dispose removes this listener when the palette viewer exists.
		getPaletteViewer().addSelectionChangedListener(copy);
		// The menu is rebuilt on each showing, so the copy action is appended again each time.
		getPaletteViewer().getContextMenu().addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.appendToGroup(
					GEFActionConstants.GROUP_COPY,
					copy);

			}

		});

	}

	protected void initializeGraphicalViewer() {
		// Setting the contents makes GraphicalPartFactory build the edit parts for the diagram.
		getGraphicalViewer().setContents(getLogicDiagram());
		// Three drop targets are added: palette templates that the palette viewer drags as a
		// source, plain text, and workspace resources.
		getGraphicalViewer().addDropTargetListener(
				new LogicTemplateTransferDropTargetListener(getGraphicalViewer()));
		getGraphicalViewer().addDropTargetListener(
				new TextTransferDropTargetListener(
					getGraphicalViewer(),
					TextTransfer.getInstance()));
		getGraphicalViewer().addDropTargetListener(
				new ResourceTransferDropTargetListener(
					getGraphicalViewer(),
					ResourceTransfer.getInstance()));
		String helpId = "com.ibm.voicetools.callflow.doc.design_cfb";
		if (helpId != null) {
			// F1 on the diagram canvas opens the call flow designer help topic.
			getGraphicalViewer().getControl().addHelpListener(new HelpListener() {
				public void helpRequested(HelpEvent event) {
					WorkbenchHelp.displayHelp("com.ibm.voicetools.callflow.doc.design_cfb");
				}
			});
		}
	}

	protected void initializePaletteViewer() {
		super.initializePaletteViewer();
		// Makes palette entries draggable, which pairs with the template drop listeners on the
		// diagram and on the outline.
		getPaletteViewer().addDragSourceListener(
			new TemplateTransferDragSourceListener(getPaletteViewer()));

		// Registers the default width for PALETTE_SIZE so the preference store has a value before
		// any resize is stored.
		LogicPlugin.getDefault().getPreferenceStore().setDefault(PALETTE_SIZE, DEFAULT_PALETTE_SIZE);
	}

	/**
	 * Performs a SaveAsDialog in order to obtain a new file name for the input
	 * element, writes the diagram to that file and makes it the new input.
	 * 
	 * @return false if the dialog was cancelled; true, otherwise
	 */
	protected boolean performSaveAs() {

		// Shows the workbench Save As dialog seeded with the current file, then serializes the
		// diagram into the chosen file and makes it the editor's input.
		final Shell shell = getSite().getWorkbenchWindow().getShell();
		SaveAsDialog dialog = new SaveAsDialog(shell);

		final IFile original =
			((IFileEditorInput) getEditorInput()).getFile();

		dialog.setOriginalFile(original);
		dialog.open();
		IPath path = dialog.getResult();

		// A null result means the dialog was cancelled; partActivated uses this false to ask
		// again.
		if (path == null)
			return false;

		final IFile file =
			ResourcesPlugin.getWorkspace().getRoot().getFile(path);

		// The write runs as a workspace operation, so resource change events are batched until it
		// ends.
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			public void execute(final IProgressMonitor monitor)
				throws CoreException {
				try {

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					createOutputStream(baos);

					// An existing target is overwritten with force set and history kept; otherwise
					// a new file is created. Exceptions are printed and not rethrown.
					if (file.exists())
						file.setContents(
							new ByteArrayInputStream(baos.toByteArray()),
							true,
							true,
							monitor);
					else
						file.create(
							new ByteArrayInputStream(baos.toByteArray()),
							true,
							monitor);

					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		try {
			// fork is false, so the operation runs in the UI thread, and cancelable is true.
			new ProgressMonitorDialog(shell).run(false, true, op);
			// Because execute catches its own exceptions, the input switch and the save mark below
			// run even when the write itself failed.
			superSetInput(new FileEditorInput(file));
			getCommandStack().markSaveLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any path except a cancelled dialog returns true, including one where an exception was
		// printed.
		return true;
	}

	protected void saveAsBitmap() {
		// Exports the diagram as a BMP or JPEG image; doSaveAs leads here as well.
		IPath fullPath =
			((IFileEditorInput) getEditorInput()).getFile().getProjectRelativePath();
		IPath workspacePath =
			((IFileEditorInput) getEditorInput())
				.getFile()
				.getWorkspace()
				.getRoot()
				.getLocation();
		// The dialog is seeded with the project-relative name without its extension, for example
		// flows/main.
		String originalName = fullPath.removeFileExtension().toString();
		SaveAsGraphicDialog dlg = new SaveAsGraphicDialog(getSite().getShell());
		dlg.setOriginalName(originalName);
		dlg.create();
		int result = dlg.open();
		IPath filePath = dlg.getResult();

		// Both a cancel result and an empty result end the export before anything is written.
		if (result == Window.CANCEL || filePath == null) {
			return;
		}

		// The dialog's path is joined as a plain string to the workspace root location. For
		// example, /ws and /P/main.jpg give /ws/P/main.jpg.
		String destPath = workspacePath.toString() + filePath.toString();
		File file = new File(destPath);

		try {
			// an existing file is replaced: the dialog asked before
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			public void execute(final IProgressMonitor monitor)
				throws CoreException {

				try {
					// The export runs inside a workspace operation so that the refresh at its end
					// is batched with it.
					ScalableFreeformRootEditPart rootEditPart =
						(ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart();
					LogicDiagramEditPart contentsEditPart =
						(LogicDiagramEditPart) rootEditPart.getContents();
					// The image matches the diagram as it is zoomed on screen. For example, an 800
					// by 600 figure at zoom 0.5 gives a 400 by 300 image.
					double zoom = rootEditPart.getZoomManager().getZoom();
					int w =
						(int) (contentsEditPart
							.getFigure()
							.getSize().width
							* zoom);
					int h =
						(int) (contentsEditPart
							.getFigure()
							.getSize().height
							* zoom);
					// The image, its GC and the SWTGraphics are native resources, and each one is
					// disposed below once painting is done.
					Image image =
						new Image(getSite().getShell().getDisplay(), w, h);
					GC imageGC = new GC(image);
					SWTGraphics g = new SWTGraphics(imageGC);
					// The client-area origin, scaled by the zoom, is applied to the graphics
					// before the root figure paints itself into the image.
					g.translate(
						(int) (rootEditPart
							.getFigure()
							.getClientArea().x
							* zoom),
						(int) (rootEditPart
							.getFigure()
							.getClientArea().y
							* zoom));
					rootEditPart.getFigure().paint(g);
					// The graphics are disposed before the GC it wraps, and the image is disposed
					// only after its data has been copied out.
					g.dispose();
					imageGC.dispose();
					// ImageLoader saves the single frame taken from the painted image.
					ImageLoader imageLoader = new ImageLoader();
					ImageData[] dataArray = new ImageData[1];
					dataArray[0] = image.getImageData();
					imageLoader.data = dataArray;
					// image format chosen from the file extension
					int format = -1;
					if (destPath.endsWith(".bmp")) {
						format = SWT.IMAGE_BMP;
					} else if (destPath.endsWith(".jpg")) {
						format = SWT.IMAGE_JPEG;
					}
					// Only names ending in .bmp or .jpg are saved; any other extension leaves the
					// file made by createNewFile untouched.
					if (format != -1) {
						imageLoader.save(destPath, format);
					}
					image.dispose();
					// The image was written through java.io, so the workspace is refreshed for the
					// new file to appear in the resource tree.
					ResourcesPlugin.getWorkspace().getRoot().refreshLocal(
						IResource.DEPTH_INFINITE,
						null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		try {
			// As in performSaveAs, the operation runs in the UI thread with cancel allowed, and
			// errors are only printed.
			new ProgressMonitorDialog(
				getSite().getWorkbenchWindow().getShell()).run(
				false,
				true,
				op);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the new input, moving the resource listener from the old input's
	 * workspace to the new one's.
	 * 
	 * @param input
	 *            the new Editor input.
	 */
	protected void superSetInput(IEditorInput input) {
		//if our previous input is not null, 
		// remove our resource listener signing up for resource deltas on the old
		// input
		if (getEditorInput() != null)
			((FileEditorInput) getEditorInput())
				.getFile()
				.getWorkspace()
				.removeResourceChangeListener(
				resourceListener);

		//actually set the input
		super.setInput(input);

		//register for resource deltas on the new input
		if (getEditorInput() != null) {
			// The listener is registered on the workspace of the new file, to match its removal
			// from the previous input.
			IFile newFile = ((FileEditorInput) getEditorInput()).getFile();
			newFile.getWorkspace().addResourceChangeListener(resourceListener);
			// The tab title and the content description both follow the current file name,
			// including after a Save As or a move.
			setPartName(newFile.getName());
			setContentDescription(newFile.getName());
		}

	}

	/**
	 * A class which implements IResourceChangeListener to listen for
	 * changes to the input file for this editor. Interesting events will be posted
	 * to the workbench event loop
	 */
	private ResourceTracker resourceListener = new ResourceTracker();

	/**
	 * Watches workspace deltas for the editor's input file and either closes the editor or
	 * retargets it.
	 */
	class ResourceTracker
		implements
			IResourceChangeListener,
			IResourceDeltaVisitor {
		/**
		 * A null delta is skipped; a CoreException raised while visiting is swallowed.
		 */
		public void resourceChanged(IResourceChangeEvent event) {
			IResourceDelta delta = event.getDelta();
			try {
				if (delta != null)
					delta.accept(this);
			} catch (CoreException exception) {
			}
		}

		/*
		 * @see IResourceDeltaVisitor#visit(IResourceDelta)
		 */
		public boolean visit(IResourceDelta delta) {
			// true keeps the visitor descending until it reaches the editor's file, and every
			// resource other than that file is ignored.
			if (delta == null
				|| !delta.getResource().equals(
					((FileEditorInput) getEditorInput()).getFile()))
				return true;

			// Only removals are handled; a REMOVED delta with the MOVED_TO flag means a rename or
			// move rather than a deletion.
			if (delta.getKind() == IResourceDelta.REMOVED) {
				if ((IResourceDelta.MOVED_TO & delta.getFlags()) == 0) {
					//if the file was deleted
					//NOTE: The case where an open, unsaved file is deleted is
					// being handled by the
					//PartListener added to the Workbench in setSite().
					closeEditor(false);
				} else {
					//else if it was moved or renamed
					final IFile newFile =
						ResourcesPlugin
							.getWorkspace()
							.getRoot()
							.getFile(
							delta.getMovedToPath());
					// The new input is applied on the UI thread, because superSetInput changes the
					// part name and the editor input.
					Runnable runnable = new Runnable() {
						public void run() {
							superSetInput(new FileEditorInput(newFile));
						}
					};
					getSite().getShell().getDisplay().asyncExec(runnable);
				}
			}

			// false stops the visit below the input file, since a file has no children.
			return false;
		}
	}

	/**
	 * Outline view page that offers two pages in a PageBook: a tree of the diagram and a
	 * scrollable thumbnail overview, switched by two toolbar buttons.
	 */
	static class OutlinePage extends ContentOutlinePage implements IAdaptable {

		/**
		 * Page ids that showPage compares against; any other value leaves the displayed page
		 * unchanged.
		 */
		static final int ID_OUTLINE = 0;
		static final int ID_OVERVIEW = 1;
		private Table list;

		/**
		 * The page borrows the editor's edit domain, action registry, key handler, selection
		 * synchronizer and diagram.
		 */
		private final LogicEditor editor;
		private Canvas overview;
		private IAction showOutlineAction, showOverviewAction;

		private PageBook pageBook;
		private Control outline;
		private Thumbnail thumbnail;
		/**
		 * The thumbnail is built lazily on the first switch to the overview, and this flag makes
		 * sure that happens only once.
		 */
		private boolean overviewInitialized;

		/**
		 * Create a new OutlinePage for the given editor
		 * 
		 * @param editor
		 */
		public OutlinePage(LogicEditor editor, EditPartViewer viewer) {
			super(viewer);
			this.editor = editor;
		}

		/**
		 * Gives the outline view access to the editor's zoom manager; other adapter types get
		 * null.
		 */
		public Object getAdapter(Class type) {
			if (type == ZoomManager.class)
				return ((ScalableFreeformRootEditPart) editor.getGraphicalViewer().getRootEditPart()).getZoomManager();
			return null;
		}

		/**
		 * @see org.eclipse.ui.part.IPage#getControl()
		 */
		public Control getControl() {
			// The PageBook is the page's control, so the view sees whichever child page is
			// showing.
			return pageBook;
		}

		/**
		 * @see org.eclipse.ui.part.IPageBookViewPage#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(Composite parent) {
			// Both pages are created up front, but only the tree is hooked to the editor; the
			// canvas waits for initializeOverview.
			pageBook = new PageBook(parent, SWT.NONE);
			outline = getViewer().createControl(pageBook);
			overview = new Canvas(pageBook, SWT.NONE);
			// The tree is shown first, but configureOutlineViewer switches to the overview when it
			// finishes.
			pageBook.showPage(outline);
			// Configuring, hooking and then initializing keeps the viewer's edit domain and
			// factory in place before it gets contents.
			configureOutlineViewer();
			hookOutlineViewer();
			initializeOutlineViewer();
		}

		/**
		 * @see org.eclipse.ui.part.IPage#dispose()
		 */
		public void dispose() {
			unhookOutlineViewer();
			super.dispose();
		}

		/**
		 * @see org.eclipse.ui.part.IPage#init(org.eclipse.ui.part.IPageSite)
		 */
		public void init(IPageSite pageSite) {
			// Undo, redo and delete are routed to the editor's actions, so they keep working while
			// the outline has the focus.
			super.init(pageSite);
			ActionRegistry registry = editor.getActionRegistry();
			IActionBars bars = pageSite.getActionBars();
			String id = ActionFactory.UNDO.getId();
			bars.setGlobalActionHandler(id, registry.getAction(id));
			id = ActionFactory.REDO.getId();
			bars.setGlobalActionHandler(id, registry.getAction(id));
			id = ActionFactory.DELETE.getId();
			bars.setGlobalActionHandler(id, registry.getAction(id));
			bars.updateActionBars();
		}

		protected void configureOutlineViewer() {
			// The tree shares the editor's edit domain and therefore its command stack, so tree
			// edits are undoable and mark the editor dirty.
			getViewer().setEditDomain(editor.getEditDomain());
			getViewer().setEditPartFactory(new TreePartFactory());
			LogicContextMenuProvider provider = new LogicContextMenuProvider(
					getViewer(), editor.getActionRegistry());
			getViewer().setContextMenu(provider);
			getSite()
					.registerContextMenu(
							"com.ibm.voicetools.callflow.designer.outline.contextmenu",
							provider, getSite().getSelectionProvider());
			// The tree uses the shared handler directly, so Delete and the F-keys act the same
			// here as in the diagram.
			getViewer().setKeyHandler(editor.getCommonKeyHandler());
			getViewer().addDropTargetListener(
					new LogicTemplateTransferDropTargetListener(getViewer()));
			IToolBarManager tbm = getSite().getActionBars().getToolBarManager();
			showOutlineAction = new Action() {
				public void run() {
					showPage(ID_OUTLINE);
				}
			};
			showOutlineAction.setImageDescriptor(ImageDescriptor
					.createFromFile(LogicPlugin.class, "icons/outline.gif"));
			tbm.add(showOutlineAction);
			showOverviewAction = new Action() {
				public void run() {
					showPage(ID_OVERVIEW);
				}
			};
			showOverviewAction.setImageDescriptor(ImageDescriptor
					.createFromFile(LogicPlugin.class, "icons/overview.gif"));
			tbm.add(showOverviewAction);
			// Opens on the overview, which also forces the thumbnail to be built right away.
			showPage(ID_OVERVIEW);
		}

		protected void hookOutlineViewer() {
			// Selections are mirrored between the tree and the diagram; unhookOutlineViewer
			// removes the tree from the synchronizer again.
			editor.getSelectionSynchronizer().addViewer(getViewer());
		}

		protected void initializeOutlineViewer() {
			getViewer().setContents(editor.getLogicDiagram());
		}

		protected void initializeOverview() {
			// A draw2d lightweight system hosts figures on the plain SWT canvas.
			LightweightSystem lws = new LightweightSystem(overview);
			RootEditPart rep = editor.getGraphicalViewer().getRootEditPart();
			if (rep instanceof ScalableFreeformRootEditPart) {
				ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart) rep;
				// The thumbnail tracks the root figure's viewport, so it can show and drag the
				// visible area.
				thumbnail = new ScrollableThumbnail(
						(Viewport) root.getFigure());
				// Only the printable layers are mirrored in the thumbnail.
				thumbnail.setSource(root
						.getLayer(LayerConstants.PRINTABLE_LAYERS));
				lws.setContents(thumbnail);
			}
			// The flag is set even when the root is not scalable, so initialization is never
			// retried.
			overviewInitialized = true;
		}

		protected void showPage(int id) {
			// Each branch keeps the two toolbar buttons checked like radio buttons and swaps the
			// visible page.
			if (id == ID_OUTLINE) {
				showOutlineAction.setChecked(true);
				showOverviewAction.setChecked(false);
				pageBook.showPage(outline);
				// The thumbnail is hidden while the tree is shown and made visible again with the
				// overview.
				if (thumbnail != null)
					thumbnail.setVisible(false);
			} else if (id == ID_OVERVIEW) {
				// The overview is built on its first display, and this also runs during
				// configureOutlineViewer.
				if (!overviewInitialized)
					initializeOverview();
				showOutlineAction.setChecked(false);
				showOverviewAction.setChecked(true);
				pageBook.showPage(overview);
				thumbnail.setVisible(true);
			}
		}

		protected void unhookOutlineViewer() {
			// Called from dispose, so the disposed tree no longer takes part in selection syncing.
			editor.getSelectionSynchronizer().removeViewer(getViewer());
		}
	}
}
