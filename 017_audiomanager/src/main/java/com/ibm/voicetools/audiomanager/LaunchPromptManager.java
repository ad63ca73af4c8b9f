package com.ibm.voicetools.audiomanager;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
* This action launches the Prompt Manager view for the file selected in the navigator.
* If the view has already been started, its table is populated again for the selected file.
*/
public class LaunchPromptManager implements IObjectActionDelegate
{
	/**
	 * Set when the view has not been started yet, so the view can tell it was opened from the
	 * navigator.
	 */
	public static boolean fromNavigator = false;
    //The current selection
	private IStructuredSelection selection = null;
	/**
	 * When true the view already exists and is reloaded directly instead of through fromNavigator.
	 */
	public static boolean toolStarted = false;
	
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }
    
    /**
    *Opens the Prompt Manager view for the selected file.
    */
    public void run(IAction action)
    {
        IFile aFile = null;
       
        //Use the first selected element if it is a file
        if (selection!=null && selection.getFirstElement() instanceof IFile)
        {
        	aFile = (IFile) selection.getFirstElement();
        }    
      
        // Nothing happens unless the first selected element is a file.
        if (aFile == null)
        {
            return;
        }
                
        //set the file to the current file chosen by the user
  		PromptView.file = aFile;
  		if(toolStarted)
  		{
			PromptView.clear();
			PromptView.populateTheTable();
  		}
  		else
  		{
  			fromNavigator = true;
  		}
  		try
  		{
	        IWorkbenchPage page=PromptViewPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        page.showView("com.ibm.voicetools.audiomanager.PromptView"); //$NON-NLS-1$
  		}
  		catch (PartInitException e) 
    	{
  			
    	}	
    }
    
    public void selectionChanged(IAction action, ISelection selection)
    {        
        if (selection instanceof IStructuredSelection) 
        {
            // A selection that is not structured keeps the previous one.
            this.selection = (IStructuredSelection) selection;
        }
    }
       
}
