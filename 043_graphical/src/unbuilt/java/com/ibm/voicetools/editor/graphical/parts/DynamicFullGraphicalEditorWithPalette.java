package com.ibm.voicetools.editor.graphical.parts;

import com.ibm.voicetools.editor.graphical.model.DynamicContainerImpl;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Provides a graphical editor with an attached palette.
 */
public abstract class DynamicFullGraphicalEditorWithPalette
	extends DynamicGraphicalEditorWithPalette {
	
	/**
	 * ID of the main palette.
	 */
	public static final String MAIN_PALETTE_ID =
		"com.ibm.voicetools.graphical.editor.MainPalette"; //$NON-NLS-1$

	/**
	 * The multi-page editor that we are nested in.
	 */
	MultiPageEditorPart parentMultiPageEditor = null;

	/**
	 * Constructor for DynamicFullGraphicalEditorWithPalette.
	 */
	public DynamicFullGraphicalEditorWithPalette() {
		super();
		// create an edit domain with this as the editor part 
		setEditDomain(new DefaultEditDomain(this));
	}

	/**
	 * When this editor is nested in a multi-page editor, the contributor comes from the parent's
	 * site. Otherwise it comes from this editor's own site.
	 */
	public IEditorActionBarContributor getContributor() {
		if (getMultiPageEditor() == null) {
			return getEditorSite().getActionBarContributor();
		} else {
			return getMultiPageEditor().getEditorSite().getActionBarContributor();
		}
	}

	/**
	 * Until a parent is set, getMultiPageEditor returns null and getContributor treats the editor
	 * as standalone.
	 */
	public void setMultiPageEditor(MultiPageEditorPart parent) {
		parentMultiPageEditor = parent;
	}

	public MultiPageEditorPart getMultiPageEditor() {
		return parentMultiPageEditor;
	}

	public String getPaletteRootID() {
		return MAIN_PALETTE_ID;
	}

	/**
	 * @see org.eclipse.ui.IEditorPart#init(IEditorSite, IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) 
		throws PartInitException {
		
		super.init(site, input);
		// This runs after super.init. The part name joins the input name and the page name, so
		// input "a.xml" on page "Design" gives "a.xml: Design".
		setPartName(input.getName() + ": " + getPageName()); //$NON-NLS-1$
	}

	/**
	 * Called when the selection in the workbench changes.
	 * Ignored while the workbench window has no active page.
	 * @see ISelectionListener#selectionChanged(IWorkbenchPart, ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The part must be non-null, since its site is read before any check.
		if (part.getSite().getWorkbenchWindow().getActivePage() == null) {
			return;
	  }
	  super.selectionChanged(part, selection);
	}

	/**
	 * Configure the graphical viewer before it receives contents.
	 * This is the place to choose an EditPartFactory and a ContextMenuProvider.
	 */
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();

		// This replaces any root set by the superclass. The zoom actions below are bound to this
		// root's ZoomManager and would not follow a later replacement of the root.
		ScalableRootEditPart root = new ScalableRootEditPart();
		viewer.setRootEditPart(root);

		ZoomManager manager = root.getZoomManager();
		ZoomInAction zoomIn = new ZoomInAction(manager);
		getActionRegistry().registerAction(zoomIn);
		ZoomOutAction zoomOut = new ZoomOutAction(manager);
		getActionRegistry().registerAction(zoomOut);

		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));		
	}

	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		// Each viewer starts on a new, empty container. The viewer is then made the site's
		// selection provider so workbench listeners see its selection.
		viewer.setContents(new DynamicContainerImpl());
		getSite().setSelectionProvider(viewer);
	}
}
