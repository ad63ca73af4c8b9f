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
import org.eclipse.gef.GEFPlugin;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * A composite that hosts one scrolling GEF viewer. The viewer is created in the constructor, but
 * it is not configured, hooked or given contents until init is called.
 */
public class GenericEmbeddedGraphicalEditor extends Composite implements IEmbeddedGraphicalEditor {
	
   /**
    * Current EditDomain
    */
   protected EditDomain editDomain;
   
   /**
    * Root Visual Part of the Graphical Viewer
    * that get loaded into the GraphicalEditor
    * during initialization.
    *
    * Sets the RootVisualPart for the
    * GraphicalEditor.
    * Creates a scrollable viewer.
    */
   protected GraphicalViewer graphicalViewer;

   /**
    * "Bridge" to connect a graphical viewer to an outline viewer.
    */
   protected SelectionSynchronizer synchronizer;

   protected List selectionListeners = new ArrayList();

   /**
    * Construct a new GraphicalEditor
    */
   public GenericEmbeddedGraphicalEditor(Composite parent, int style) {
      // These steps run from the superclass constructor. A subclass overriding them runs before
      // its own field initializers, so its fields still hold default values there.
      super(parent, style);
      preInitGUI();
      createGUIElements();
      prepareLayout();
      postInitGUI();
   }
	public void preInitGUI() {
		GridData gridData1 = new GridData();
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.horizontalAlignment = GridData.FILL;
		// The preferred size is 550 by 250 pixels. The grab flags let the editor grow past that,
		// but only when the parent uses a GridLayout.
		gridData1.widthHint = 550;
		gridData1.heightHint = 250;
		gridData1.horizontalIndent = 0;
		gridData1.horizontalSpan = 1;
		gridData1.verticalSpan = 1;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.grabExcessVerticalSpace = true;
		this.setLayoutData(gridData1);
	}
	protected void prepareLayout() {
		GridLayout layout = new GridLayout(1, true);
		this.setLayout(layout);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.numColumns = 1;
		// This overrides the equal-width value passed to the constructor. With a single column it
		// has no visible effect.
		layout.makeColumnsEqualWidth = false;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		this.layout();
	}
	protected void createGUIElements() {
		createGraphicalViewer(this);
	}
	public void postInitGUI() {
	  //no-op for this generic embedded graphical editor
	  //called in constructor 
	}
 
   /**
    * Initialize the editor part for display.
    * This method can be called by the client to handle INPUT.
    */
   public void init()  throws GraphicalEditorException {
      // Without a viewer, configuration and hooking are skipped, but the command stack listener is
      // still added.
      if (getGraphicalViewer() != null) {
         // Configuration comes before initialization because setContents needs the root and the
         // EditPartFactory already in place to build edit parts.
         configureGraphicalViewer();
         hookGraphicalViewer();
         initializeGraphicalViewer();
      }
      getCommandStack().addCommandStackListener(this);
   }

   /**
	 * Attempts to set focus on this Embedded Editor.
	 *
	 * @see org.eclipse.swt.widgets.Control#setFocus()
	 */
   public boolean  setFocus() {
      // This requires the viewer to exist.
      return ((GraphicalViewer)getGraphicalViewer()).getControl().setFocus();
   }



   /**
    * CommandStackListener method.  Called when the command stack changes.
	 *
	 * @param event describes what happened
    */
   public void commandStackChanged(EventObject event) {
   }

   /**
	 * Called when the Editor is disposed.  Removes the listeners
	 * and deactivates the active tool.
	 *
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose() {
		// Removes the listeners added in init and hookGraphicalViewer before the widget itself is
		// disposed.
		getCommandStack().removeCommandStackListener(this);
		((GraphicalViewer)getGraphicalViewer()).removeSelectionChangedListener(this);
		getEditDomain().setActiveTool(null);
		super.dispose();
	}

   public void selectionChanged(IWorkbenchPart part, ISelection selection) {
   }



   protected CommandStack getCommandStack() {
      return getEditDomain().getCommandStack(); 
   }
   protected void setEditDomain(EditDomain ed) {
      editDomain = ed;
   }
   protected EditDomain getEditDomain() {
      // Lazily creates a default EditDomain. A domain set later with setEditDomain will not
      // contain a viewer that was already added to the earlier one.
      if (editDomain == null)
		 editDomain = new EditDomain();
      return editDomain;
   }
   protected void setGraphicalViewer(GraphicalViewer cSWT) {
      // The viewer is added to the edit domain before it is stored. If no domain was set yet, this
      // creates the default domain.
      getEditDomain().addViewer(cSWT);
      graphicalViewer = cSWT;
   }
   protected GraphicalViewer getGraphicalViewer() {
      return graphicalViewer;
   }
   /**
    * Return the <code>SelectionSynchronizer<code> for this editor
    * creating one when necessary, lazily.
    */
   protected SelectionSynchronizer getSelectionSynchronizer() {
      if (synchronizer == null)
		 synchronizer = new SelectionSynchronizer();
      return synchronizer;
   }

   /**
	 * Configure the graphical viewer before it receives contents.
	 * This is the place to choose an EditPartFactory and a ContextMenuProvider.
	 */
   protected void configureGraphicalViewer()  {
      getGraphicalViewer().getControl().setBackground(ColorConstants.listBackground);
      GraphicalViewer viewer = getGraphicalViewer();
      viewer.setRootEditPart(new ScalableRootEditPart());
      viewer.setEditPartFactory(new DynamicEditPartFactory());
   }

   protected void createGraphicalViewer(Composite parent) {
      ScrollingGraphicalViewer nuGraphicalViewer  = null;

      nuGraphicalViewer = new ScrollingGraphicalViewer();
      // A ScrollingGraphicalViewer creates a FigureCanvas as its control, so this cast holds. The
      // hints of -1 below are SWT.DEFAULT, meaning no size hint.
      FigureCanvas fc = (FigureCanvas)nuGraphicalViewer.createControl(parent);
	  
	  GridData gridData1 = new GridData();
      gridData1.verticalAlignment = GridData.FILL;
      gridData1.horizontalAlignment = GridData.FILL;
      gridData1.widthHint = -1;
      gridData1.heightHint = -1;
      gridData1.horizontalIndent = 0;
      gridData1.horizontalSpan = 1;
      gridData1.verticalSpan = 1;
      gridData1.grabExcessHorizontalSpace = true;
      gridData1.grabExcessVerticalSpace = true; 
	  fc.setLayoutData(gridData1);

      setGraphicalViewer(nuGraphicalViewer);
   }

   /**
	 * Registers the viewer with the selection synchronizer and
	 * listens to its selection changes.
	 */
   protected void hookGraphicalViewer() {
      getSelectionSynchronizer().addViewer(getGraphicalViewer());
      ((GraphicalViewer)getGraphicalViewer()).addSelectionChangedListener(this);
   }
   /**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
   public Object getAdapter(Class type) {
      // A new PropertySheetPage is built on every request. Its entries execute edits through the
      // command stack, so they can be undone.
      if (type == IPropertySheetPage.class) {
		PropertySheetPage page = new PropertySheetPage();
		page.setRootEntry(GEFPlugin.createUndoablePropertySheetEntry(getCommandStack()));
		return page;
      }
      if (type == GraphicalViewer.class)
		return (GraphicalViewer)getGraphicalViewer();
      if (type == CommandStack.class)
		return getCommandStack();
      if (type == EditPart.class) {
		// The EditPart and IFigure requests fall through to null when there is no viewer.
		if (getGraphicalViewer() != null)
		   return getGraphicalViewer().getRootEditPart();
      }
      if (type == IFigure.class) {
		if (getGraphicalViewer() != null) {
		   // This assumes the root edit part is graphical, which holds for the
		   // ScalableRootEditPart set in configureGraphicalViewer.
		   GraphicalEditPart part = (GraphicalEditPart)getGraphicalViewer().getRootEditPart();
		   return part.getFigure();
		}
      }
      return null;
   }

   /**
	 * Set up the editor's inital content (after creation).
	 */
   protected void initializeGraphicalViewer() {
		getGraphicalViewer().setContents(new DynamicContainerImpl());
   }

	/**
	 * Notifies this editor's listeners when the selection
	 * in the underlying viewer changes.
	 * @param event the event describing the selection
	 */
	public void selectionChanged(SelectionChangedEvent event){
		fireSelectionChangedEvent();
	 }
	 
	/**
	 * Adds a listener to changes in the current selection within this Embedded Graphical Editor
	 * The selection will be an EditPart (event if the EditPart is deleted)
	 * @param listener is the ISelectionChangedListener
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Duplicates are ignored, so each listener is notified once per change.
		if (!selectionListeners.contains(listener)) {
			selectionListeners.add(listener);
		}
	}
	 
	 /**
	 * Obtains the selection from within an Embedded Graphical Editor.
	 * The selection will be a list of EditParts ( model changes not seen until a refresh on the EditPart
	 * occurs)
	 * @return selection is the EditPart that is selected (or a list of parts)
	 */
	 public ISelection getSelection() {
	 	return getGraphicalViewer().getSelection();
	 }
	 
	 /**
	 * Removes a listener to changes in the current selection within this Embedded Graphical Editor
	 * The selection will be an EditPart (event if the EditPart is deleted)
	 * @param listener is the ISelectionChangedListener
	 */
	 public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	 	selectionListeners.remove(listener);
	 }
	 
	 /**
	 * Sets the selection that will be obtained from within an Embedded Graphical Editor.
	 * The selection will be a list of EditParts (event if the EditPart is deleted)
	 * @param selection is the EditPart that will be selected (or a list of parts)
	 *
	 */
	 public void setSelection(ISelection selection){
		getGraphicalViewer().setSelection(selection);
	 }
	 
	 protected void fireSelectionChangedEvent() {
	 	Iterator listeners = selectionListeners.iterator();
	 	// One event is shared by all listeners. Its source is this editor and it carries the
	 	// viewer's selection at the time of firing.
	 	SelectionChangedEvent event = new SelectionChangedEvent(this,getSelection());
	 	Object listener;
	 	while (listeners.hasNext()) {
	 		listener = listeners.next();
	 		if (listener instanceof ISelectionChangedListener)
	 			((ISelectionChangedListener)listener).selectionChanged(event);
	 	}
	 }
}
