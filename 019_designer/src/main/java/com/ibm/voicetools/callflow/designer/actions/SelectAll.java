/*
 * Selects every top-level element of the call flow diagram in the editor this action was built
 * for. run asks the editor, through getAdapter, for its GraphicalViewer and its
 * ScalableFreeformRootEditPart, and treats the root's first child as the diagram edit part. It
 * then clears the viewer's selection and appends each of the diagram's children. The action is
 * always enabled.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.edit.LogicDiagramEditPart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class SelectAll extends SelectionAction {
	/** Request type. */
	private static final String SELECTALL_REQUEST = "SelectAll";
	/** Action ID. */
	public static final String SELECTALL = "Select All";
	/** Editor. */
	private LogicEditor editor;
	
	Request request = new Request (SELECTALL_REQUEST);
	public SelectAll (IWorkbenchPart part) {
		 super(part);
	     setId(SELECTALL);
	     setText( CallFlowResourceHandler.getString("SelectAll.Text") );
	     setToolTipText( CallFlowResourceHandler.getString("SelectAll.Text") );
	     // The part must be a LogicEditor; any other workbench part makes this cast throw
	     // ClassCastException at construction.
	     editor = (LogicEditor) part;
	}

	/**
	 * Looked up by name on the first run and cached in static fields shared by all instances, so
	 * later runs skip Class.forName.
	 */
	static Class graphicalViewerClass = null;
	static Class scalableRootClass = null;
	public void run () 
	{
		LogicEditor ed = editor;
		Class requestedClass = graphicalViewerClass;
		if ( requestedClass == null )
		{
			try {
				requestedClass = Class.forName("org.eclipse.gef.GraphicalViewer");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			graphicalViewerClass = requestedClass;
		}
		GraphicalViewer graphicalViewer = (GraphicalViewer) ed.getAdapter(requestedClass);
		ScalableFreeformRootEditPart scalablePart = null;
		ed = editor;
		requestedClass = scalableRootClass;
		if ( requestedClass == null )
		{
			try {
				requestedClass = Class.forName("org.eclipse.gef.editparts.ScalableFreeformRootEditPart");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			scalableRootClass = requestedClass;
		}
		scalablePart = (ScalableFreeformRootEditPart) ed.getAdapter(requestedClass);
		// The root's first child is taken to be the diagram; a root with no children makes get(0)
		// throw.
		LogicDiagramEditPart diagramEditPart = (LogicDiagramEditPart)scalablePart.getChildren().get(0);
		List l = diagramEditPart.getChildren();
		// Clearing first makes the selection exactly the diagram's children, not those added to
		// whatever was selected before.
		graphicalViewer.deselectAll();
		for ( int i = 0; i < l.size(); i++ )
		{
			graphicalViewer.appendSelection((EditPart)l.get(i));
		}
	}

	protected boolean calculateEnabled() 
	{
		return canPerformAction();
	}

	private boolean canPerformAction() 
	{
		return true;
	}

}
