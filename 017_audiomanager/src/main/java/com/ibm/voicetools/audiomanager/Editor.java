package com.ibm.voicetools.audiomanager;

import com.ibm.voicetools.ide.Log;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
* This class creates the custom editor that opens on the manifest file for Prompt Manager.
* Instead of the text of the file it shows a label telling users to use the Prompt Manager
* view. The Prompt Manager view is then opened; if it was already open, its table is
* populated again from the manifest file.
*/
public class Editor extends EditorPart 
{
	public Shell ourShell;
	public Display display;
	
    /**
     * This is called during startup.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {      
        // Site and input are set first because getEditorInput reads the input just set.
        setSite(site);
        setInput(input);
        //Checks if input is an IFileEditorInput
        if (getEditorInput() instanceof IFileEditorInput)
        {
        	IFile myFile = ((IFileEditorInput)input).getFile();
        	setPartName(myFile.getName());
        	// PromptView.file is static, so opening this editor switches which file the view works
        	// on.
        	PromptView.file = myFile;       	
        }
    }	
    
    /**
     * Create and lay out the controls.
     */
	public void createPartControl(Composite parent) 
	{ 
		GridLayout gl = new GridLayout();			
		gl.numColumns = 1;						
		parent.setLayout(gl);
		
		// Spacer above the message
		new Label(parent, SWT.NONE);
		Label customMsg = new Label(parent, SWT.LEFT);
		customMsg.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		FontData f = customMsg.getFont().getFontData()[0];
		// The style is set to its own value, so the new font matches the label's current one.
		f.setStyle(f.getStyle());
		final Font msgFont = new Font(customMsg.getDisplay(), f);
		customMsg.setFont(msgFont);
		customMsg.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				msgFont.dispose();
			}
		});
		customMsg.setText(PromptViewPlugin.getResourceString("Editor.usePromptManagerView")); //$NON-NLS-1$
		
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.CENTER;		
		gridData2.horizontalIndent = 25;
		customMsg.setLayoutData(gridData2);	
		
        try
        {
        	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    		// instanceof also rejects a null active page.
    		if(page instanceof IWorkbenchPage)
    		{
    			IViewPart part = page.findView("com.ibm.voicetools.audiomanager.PromptView"); //$NON-NLS-1$
    			// An already open view is reloaded here; showView below then opens or activates it
    			// in both cases.
    			if(part != null)
    			{
    				try
    				{
						PromptView.clear();
						PromptView.populateTheTable();
    				}
    				catch(Exception e)
    				{
    					Log.log(this, "No prompt manifest file loaded."); //$NON-NLS-1$
    				}
    			}
				page.showView("com.ibm.voicetools.audiomanager.PromptView"); //$NON-NLS-1$
    		}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
  	}  	
    
	public void setFocus() {}    

    /**
     * Saving is not supported by this editor.
     */
	public void doSave(IProgressMonitor monitor) {}

    /**
     * Disables a feature of the EditorPart base class.
     */
	public void doSaveAs() {}

	/**
	 * Always clean, so the workbench never asks to save this editor.
	 */
	public boolean isDirty()
	{
		return false;
	}
	
    /**
     * Disables a feature of the EditorPart base class.
     */
	public boolean isSaveAsAllowed()
	{
		return false;
	}		
}
