package com.ibm.voicetools.editor.graphical.parts;

import com.ibm.voicetools.editor.graphical.editparts.DynamicEditPartFactory;
import com.ibm.voicetools.editor.graphical.exceptions.GraphicalEditorException;
import com.ibm.voicetools.editor.graphical.model.DynamicContainerImpl;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * A composite that embeds a GEF graphical viewer and forwards
 * its selection to registered listeners.
 */
public class GenericEmbeddedGraphicalEditor extends Composite implements
		IEmbeddedGraphicalEditor
{
	protected EditDomain editDomain;
	protected GraphicalViewer graphicalViewer;
	protected SelectionSynchronizer synchronizer;
	protected List selectionListeners = new ArrayList();
	
	public GenericEmbeddedGraphicalEditor(Composite parent, int style)
	{
		super(parent, style);
		// Order matters: layout data for this composite first, then the viewer control, then this
		// composite's own grid layout, which lays out the control already created.
		preInitGUI();
		createGUIElements();
		prepareLayout();
        postInitGUI();
	}
    /**
     * Sets filling grid layout data on this composite when the parent
     * has no layout or a grid layout.
     */
    public void preInitGUI()
    {
        Layout layout = getParent().getLayout();
        // GridData is only set when the parent has no layout or a GridLayout; under any other
        // layout the parent's own rules apply.
        if ((layout == null)||(layout instanceof GridLayout))
        {
            GridData gd = new GridData();
            gd.verticalAlignment = GridData.FILL;
            gd.horizontalAlignment = GridData.FILL;
            // The preferred size is 550 by 250; fill and grab let the editor grow beyond it with
            // the parent.
            gd.widthHint = 550;
            gd.heightHint = 250;
            gd.horizontalIndent = 0;
            gd.horizontalSpan = 1;
            gd.verticalSpan = 1;
            gd.grabExcessHorizontalSpace = true;
            gd.grabExcessVerticalSpace = true;
            setLayoutData(gd);
        }    
    }
    protected void prepareLayout()
    {
        // The constructor asks for equal columns, but makeColumnsEqualWidth is set back to false
        // below.
        GridLayout layout = new GridLayout(1, true);
        setLayout(layout);

        layout.marginWidth = 2;
        layout.marginHeight = 2;
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = false;
        layout.horizontalSpacing = 2;
        layout.verticalSpacing = 2;

        layout();
    }
    protected void createGUIElements()
    {
        createGraphicalViewer(this);
    }
    
    public void postInitGUI()
    {
    }
	/**
	 *  Sets up the graphical viewer and listens to the command stack.
	 */
	public void init() throws GraphicalEditorException
	{
		// Without a viewer, setup is skipped, but the command stack listener is still added.
		if (null != getGraphicalViewer())
		{
			configureGraphicalViewer();
			hookGraphicalViewer();
			initializeGraphicalViewer();
		}
        // This listener is removed again in dispose.
        getCommandStack().addCommandStackListener(this);
	}
	/**
	 *  Sets the focus to the graphical viewer.
	 *  @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public boolean setFocus()
	{
		// Assumes a viewer exists; with none this fails.
		return getGraphicalViewer().getControl().setFocus();
	}
	/**
	 *  Called on command stack changes; does nothing here.
	 */
	public void commandStackChanged(EventObject event)
	{
	}
	/**
	 *  Unhooks the listeners registered earlier.
	 */
	public void dispose()
	{
		// Listeners are removed before the active tool is cleared and the widget is disposed.
		getCommandStack().removeCommandStackListener(this);
		getGraphicalViewer().removeSelectionChangedListener(this);
		getEditDomain().setActiveTool(null);
		super.dispose();
	}
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#selectionChanged(IWorkbenchPart, ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
	}
	protected CommandStack getCommandStack()
	{
		return getEditDomain().getCommandStack();
	}
	/**
	 * Sets the edit domain.
	 */
	protected void setEditDomain(EditDomain ed)
	{
		editDomain = ed;
	}
	/**
	 * Returns the edit domain.
	 */
	protected EditDomain getEditDomain()
	{
		// A plain EditDomain is created lazily; because the constructor adds the viewer to it, any
		// other domain must be set before construction finishes.
		if (null == editDomain)
			editDomain = new EditDomain();
		return editDomain;
	}
	/**
	 * Sets the graphical viewer.
	 */
	protected void setGraphicalViewer(GraphicalViewer gv)
	{
		// The viewer joins the edit domain so the domain's tools and command stack act on it.
		getEditDomain().addViewer(gv);
		graphicalViewer = gv;
	}
	/**
	 * Returns the graphical viewer.
	 */
	protected GraphicalViewer getGraphicalViewer()
	{
		return graphicalViewer;
	}
	/**
	 * Returns the selection synchronizer object. The synchronizer can be used to sync
	 * the selection of 2 or more EditPartViewers.
	 * 
	 * @return the synchronizer
	 */
	protected SelectionSynchronizer getSelectionSynchronizer()
	{
		if (null == synchronizer)
			synchronizer = new SelectionSynchronizer();
		return synchronizer;
	}
	/**
	 * Sets the background, root edit part and edit part factory for the graphical viewer.
	 */
	protected void configureGraphicalViewer()
	{
		getGraphicalViewer().getControl().setBackground(ColorConstants.listBackground);
		GraphicalViewer viewer = getGraphicalViewer();

		// This runs before initializeGraphicalViewer in init, so the root is in place before
		// contents are set.
		ScalableRootEditPart rootEditPart = new ScalableRootEditPart();
		viewer.setRootEditPart(rootEditPart);
		viewer.setEditPartFactory(new DynamicEditPartFactory());
	}
	
	/**
	 *  Creates the graphical viewer and its control inside the given parent.
	 */
	protected void createGraphicalViewer(Composite parent)
	{
		GraphicalViewer viewer = new ScrollingGraphicalViewer();
		// The cast relies on ScrollingGraphicalViewer creating a FigureCanvas.
		FigureCanvas control = (FigureCanvas) viewer.createControl(parent);
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		// A hint of -1 equals SWT.DEFAULT, meaning no preferred size, so the canvas takes the
		// space the composite gives it.
		gd.widthHint = SWT.DEFAULT;
		gd.heightHint = SWT.DEFAULT;
		gd.horizontalIndent = 0;
		gd.horizontalSpan = 1;
		gd.verticalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		control.setLayoutData(gd);
		setGraphicalViewer(viewer);
	}
	/**
	 * Hooks the viewer and synchronizes selection.
	 */
	protected void hookGraphicalViewer()
	{
		getSelectionSynchronizer().addViewer(getGraphicalViewer());
		// Viewer selection events arrive in selectionChanged(SelectionChangedEvent) and are passed
		// on to this composite's own listeners.
		getGraphicalViewer().addSelectionChangedListener(this);
	}
	/**
	 * Returns the property sheet page, viewer, command stack, root edit part
	 * or root figure for the requested type.
	 */
	public Object getAdapter(Class type)
	{
		// A new page is built on every request; its undoable root entry runs property edits as
		// commands, so they can be undone.
		if (type == IPropertySheetPage.class)
		{
			PropertySheetPage page = new PropertySheetPage();
			page.setRootEntry(new UndoablePropertySheetEntry(getCommandStack()));
			return page;
		}
		if (type == GraphicalViewer.class)
			return getGraphicalViewer();
		if (type == CommandStack.class)
			return getCommandStack();
		// The EditPart and IFigure requests return null when there is no viewer; the
		// GraphicalViewer request may also return null.
		if (type == EditPart.class && null != getGraphicalViewer())
			return getGraphicalViewer().getRootEditPart();
		if (type == IFigure.class && null != getGraphicalViewer())
			return ((GraphicalEditPart) getGraphicalViewer().getRootEditPart()).getFigure();

		return null;
	}
	/**
	 * Sets the contents.
	 */
	protected void initializeGraphicalViewer()
	{
		getGraphicalViewer().setContents(new DynamicContainerImpl());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		fireSelectionChangedEvent();
	}
	
	/**
	 * Allows other editors or views to listen to changes in this
	 * editor's selection.
	 * @param listener org.eclipse.jface.viewers.ISelectionChangedListener
	 */
	public void addSelectionChangedListener(
		org.eclipse.jface.viewers.ISelectionChangedListener listener) {
		// Duplicates are ignored, so each listener is notified once per change.
		if (!selectionListeners.contains(listener))
			selectionListeners.add(listener);
	}
	public ISelection getSelection()
	{
		return getGraphicalViewer().getSelection();
	}
	/**
	 * @param listener org.eclipse.jface.viewers.ISelectionChangedListener
	 */
	public void removeSelectionChangedListener(
		org.eclipse.jface.viewers.ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}
	/**
	 * @param selection org.eclipse.jface.viewers.ISelection
	 */
	public void setSelection(ISelection selection) {
		getGraphicalViewer().setSelection(selection);
	}
   /**
    * Fires the SelectionChangedEvent to all registered
    * listeners.
    */
   protected void fireSelectionChangedEvent() {
      Iterator listeners = selectionListeners.iterator();
	  SelectionChangedEvent evt = new SelectionChangedEvent(
	  	(org.eclipse.jface.viewers.ISelectionProvider)this, getSelection());
	  Object obj = null;
      while (listeners.hasNext()) {
          obj = listeners.next();
		  // Entries that are not ISelectionChangedListener instances are skipped.
		  if (obj instanceof ISelectionChangedListener)
		  	 ((ISelectionChangedListener)obj).selectionChanged(evt);
	  }
   }
}
