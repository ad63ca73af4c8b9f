/*
 * A palette-backed graphical editor that uses the main palette ID and can act as one page of a
 * multi-page editor. When a parent multi-page editor is set, its site supplies the action bar
 * contributor; otherwise the editor's own site does. Viewer configuration installs a scalable root
 * edit part, registers zoom-in and zoom-out actions on that root's zoom manager, and adds keyboard
 * navigation. Viewer initialization shows a new, empty container and registers the viewer as the
 * site's selection provider.
 */
package com.ibm.voicetools.editor.graphical.parts;

import com.ibm.voicetools.editor.graphical.model.DynamicContainerImpl;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Defines a workbench part containing a graphics-based editor or view
 * as well as the ability to generate its context-sensitive palette. Adds
 * view zooming functionality.
 */
public abstract class DynamicFullGraphicalEditorWithPalette 
	extends DynamicGraphicalEditorWithPalette
{
    public final static String MAIN_PALETTE_ID = "com.ibm.voicetools.graphical.editor.MainPalette";

    //A reference to the parent MultiPageEditor, if there is one, other than null
    MultiPageEditorPart parentMultiPageEditor = null;

    public DynamicFullGraphicalEditorWithPalette()
    {
        // The edit domain is created in the constructor, so it already exists when the inherited
        // setup later creates and configures the viewer.
        setEditDomain(new DefaultEditDomain(this));
    }

	public IEditorActionBarContributor getContributor()
	{
		// A null parent means a standalone editor, which uses its own site's contributor.
		if (getMultiPageEditor() == null)
			return getEditorSite().getActionBarContributor();
		return getMultiPageEditor().getEditorSite().getActionBarContributor();
	}
    
	public void setMultiPageEditor(MultiPageEditorPart parentEditor)
	{
		parentMultiPageEditor = parentEditor;
	}
	
	public MultiPageEditorPart getMultiPageEditor()
	{
		return parentMultiPageEditor;
	}    
	
    public String getPaletteRootID()
    {
        return MAIN_PALETTE_ID;
    }

	/**
	 *  Initializes the editor part with a site and input.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// For example, an input named "flow" on a page named "Design" gets the title "flow:
		// Design".
		setPartName(input.getName() + ": " + getPageName());
	}

	/**
		 * @see org.eclipse.ui.IWorkbenchPart#selectionChanged(IWorkbenchPart, ISelection)
		 */
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		    // ignore selection changes while the window has no active page
			if (part.getSite().getWorkbenchWindow().getActivePage() == null ) {
		        return;
		    }
			super.selectionChanged(part, selection);
		}

	protected void configureGraphicalViewer() {
		// The root installed here replaces any root the superclass set. The zoom actions below are
		// bound to this root's zoom manager, so they must be created after it, from the same
		// instance.
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();

		ScalableRootEditPart rootEditPart = new ScalableRootEditPart();
		viewer.setRootEditPart(rootEditPart);
		ZoomManager manager = rootEditPart.getZoomManager();
		IAction action = new ZoomInAction(manager);
		getActionRegistry().registerAction(action);
		action = new ZoomOutAction(manager);
		getActionRegistry().registerAction(action);

		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
	}
	
	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		// Contents start as an empty container and are not built from the editor input.
		viewer.setContents(new DynamicContainerImpl());
		// Other workbench parts now receive the viewer's selection through this site.
		getSite().setSelectionProvider(viewer);
	}
}
