/*
 * Deletes the selected diagram elements as a cut. Each enablement check records the current
 * selection as a template. run then puts that template on the GEF clipboard, clears the paste
 * location, and removes every selected element's model from the current editor's diagram in one
 * compound command. The template is only set during enablement, so run relies on calculateEnabled
 * having been called for the same selection.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.edit.LogicDiagramEditPart;
import com.ibm.voicetools.callflow.designer.edit.LogicEditPart;
import com.ibm.voicetools.callflow.designer.model.DeleteCommand;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This is the cut action
 */
public class CutAction extends SelectionAction
{
	public static final String CUTID = "cfdCut"; //$NON-NLS-1$
	/**
	 * Selection captured by canPerformAction and placed on the clipboard by run; it is reset to
	 * null at each enablement check.
	 */
	private Object template;
	
   /**
    * Constructor for CutAction
    */
   public CutAction( IWorkbenchPart part )
   {
      super( part );
      setId( CUTID );
      setText( CallFlowResourceHandler.getString( "CutAction.Text" )); //$NON-NLS-1$
   }

   /**
    * Executes the action
    */
   public void run()
   {
		Clipboard.getDefault().setContents( template );
		LogicPasteTemplateAction.clrPasteLocation();
		List selection = getSelectedObjects();
		// Wrapping every delete in one compound command makes the whole cut a single undoable
		// step.
		CompoundCommand compound = new CompoundCommand();
		for ( int i=0; i<selection.size(); i++ )
		{
			LogicEditPart editPart = (LogicEditPart)selection.get( i );
			DeleteCommand deleteCommand = new DeleteCommand();
			deleteCommand.setParent( LogicEditor.getCurrentEditor().getLogicDiagram() );
			deleteCommand.setChild( (LogicDiagram)editPart.getModel() );
			compound.add( deleteCommand );
		}
		execute( compound );
   }

   /**
    * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
    */
   protected boolean calculateEnabled()
   {
   	return canPerformAction(); 
   }

	/**
	 * Keeps the selection as the cut template unless the diagram itself is selected.
	 */
	private boolean canPerformAction()
	{
		// Cleared first so that a failed or disabled check never leaves an older selection behind
		// for run to copy.
		template = null;		
		if ( getSelectedObjects().isEmpty() )
			return false;
		
		try
		{
			List selection = getSelectedObjects();
			// Only the first selected object is tested, so a selection that starts with an element
			// part is accepted even if it also holds the diagram part.
			if ( selection.size() > 0 &&
			     !(selection.get( 0 ) instanceof LogicDiagramEditPart) ) {
			} else {
				return false; 
			}
			this.template = selection;
		}
		catch ( Exception e )
		{
			System.out.println( "throw in PasteAction - canPerformAction" ); //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
