/*
 * Shows the files picked on the previous page, offers a checkbox that sets the wizard's TTS flag,
 * and converts the files into a target folder under each project. createControl fills selections
 * from the wizard's page-two selection, and processSelections later walks that same vector, so
 * createControl must run before process. process runs getRunnable in a forked thread, which calls
 * processSelections; that method asks about overwrites through queryOverwrite on the UI thread,
 * converts with ConversionUtils, stores its results in finalResults and refreshes the workspace.
 * promptForModifiedFile checks open editors against those results.
 */
package com.ibm.voicetools.conversion.vxml;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IOverwriteQuery;

public class VXMLConversionWizardPage3 extends WizardPage implements IOverwriteQuery 
{	
	private VXMLConversionWizard conversionWizard;

	/**
	 * Replaced in createList by the wizard's page-two selection, and every element is cast to
	 * IFile. Until createControl runs it stays empty, so processSelections would convert nothing.
	 */
	private Vector selections = new Vector();
	
	/**
	 * Assigned only after processSelections finishes its loop, so it is null until a conversion
	 * run gets that far.
	 */
	protected Vector finalResults;

	/**
	 * Name of the folder under each project root that gets the converted files. It is used both in
	 * the workspace path shown in the overwrite prompt and in the disk path that is written.
	 */
	String VXML2TargetDir = Messages.getString("VXMLConversionWizardPage3.targetdirectory"); 
	String fileSeparator = System.getProperty("file.separator");

	public VXMLConversionWizardPage3(String pageName, String title, ImageDescriptor titleImage, VXMLConversionWizard conversionWizard) 
	{
		super(pageName, title, titleImage);
		this.conversionWizard = conversionWizard;
		// The page is marked complete from the start, so it never blocks the wizard's buttons.
		setPageComplete(true);
	}	

      
    public void createControl(Composite parent) 
    {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.voicetools.sed.editor.doc.conversionvxml_summary"); 

		GridLayout layout = new GridLayout(1,true);
		Group group = createGroup (parent, Messages.getString("VXMLConversionWizardPage3.grouplabel"));
		group.setLayout(layout);
		if (conversionWizard.getPage3Start())
		{
			createLabel (group, Messages.getString("VXMLConversionWizardPage3.page3start.description"));
		}
		else
		{
			createLabel (group, Messages.getString("VXMLConversionWizardPage3.description"));
		}
		// The box starts unchecked and only reports clicks, so the wizard's TTS flag is not set
		// here until the user toggles it.
		createCheckBox(group, Messages.getString("VXMLConversionWizardPage2.checkbox"), Messages.getString("VXMLConversionWizardPage2.checkboxTooltip"));
		createList(group);
		setControl(group);
    }
 
	private Group createGroup (Composite parent, String label) 
	{
		Group group = new Group (parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(label);
		group.setLayoutData(new GridData (GridData.FILL_HORIZONTAL));
		return group;
    }    
    
	private Label createLabel (Composite parent, String label)
	{
		Label questionLabel = new Label(parent, SWT.WRAP);
		questionLabel.setText(label);
		GridData data = new GridData (GridData.FILL_BOTH);
		// A width hint of 0 keeps the long description from setting the group's preferred width,
		// so SWT.WRAP wraps it to whatever width the layout gives.
		data.widthHint = 0;
		questionLabel.setLayoutData(data);
		return questionLabel;
	}

	private Button createCheckBox(Composite parent, String string, String tip)
	{
		final Button checkBox = new Button(parent, SWT.CHECK);
		checkBox.setText(string);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_END);
		checkBox.setLayoutData(data);
		checkBox.setToolTipText(tip);
		checkBox.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e){}
			public void widgetSelected(SelectionEvent e) 
			{
				if (checkBox.getSelection())
				{
					conversionWizard.setTTSSelected(true);
				}
				else
				{
					conversionWizard.setTTSSelected(false);
				}

			}
		});
		return checkBox;
	}

	private List createList (Composite parent)
	{
		List list = new List(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		selections = conversionWizard.getSelectionArrayPage2();
		if (!selections.isEmpty())
		{
			for (int i = 0; i < selections.size(); i++)
			{
			   // Shows each file's workspace path, such as /Project/dir/file.vxml, in selection
			   // order.
			   String filepath = ((IFile)selections.elementAt(i)).getFullPath().toString();
			   list.add(filepath);
			}
		}		
		GridData listData = new GridData (GridData.FILL_BOTH);
		listData.widthHint = 0;
		listData.heightHint = 20;
		list.setLayoutData(listData);
		return list;
	}
  
	/**
	 * Next is always enabled; nothing here checks whether the conversion has run.
	 */
	public boolean canFlipToNextPage() 
	{
		return true;
	}    

	public IWizardPage getNextPage()
	{	
		return conversionWizard.getFourthPage();
	}
	
	public IWizardPage getPreviousPage()
	{	
		return conversionWizard.getSecondPage();
	}
	
	public void processSelections(IProgressMonitor monitor) 
	{
		try 
		{
		   // Carries the last overwrite answer from one file to the next. ALL and NOALL stick and
		   // stop any further prompts. YES, NO and CANCEL apply to one file only, so the next
		   // existing target asks again.
		   String answerType = "";
		   ConversionUtils cu = new ConversionUtils();
		   
		   for (int i = 0; i < selections.size(); i++)
		   {
			  try
			  {
				String projectPreFix = ((IFile)selections.elementAt(i)).getProject().getName() + '/';
				String IPath_FullPath = ((IFile)selections.elementAt(i)).getFullPath().toString();
				String IPath_LocationPath = ((IFile)selections.elementAt(i)).getLocation().toString();
				String projectPath = ((IFile)selections.elementAt(i)).getProject().getLocation().toString();   
			    ((IFile)selections.elementAt(i)).getName();
			    String projectRelativePathToSelection = ((IFile)selections.elementAt(i)).getProjectRelativePath().toString();
		   		// Builds the workspace form of the target path. For project Demo and full path
		   		// /Demo/a/b.vxml, the prefix "Demo/" has length 5, substring(0, 6) gives "/Demo/",
		   		// and the result is "/Demo/" + VXML2TargetDir + "/a/b.vxml".
		   		String targetPath = IPath_FullPath.substring(0, projectPreFix.length() + 1) + VXML2TargetDir + '/' + projectRelativePathToSelection;
		   		File sourceFile = new File(IPath_LocationPath);
   		   		// The same target on disk, built under the project's file system location, with
   		   		// the platform separator between the parts.
   		   		File outputFile = new File(projectPath + fileSeparator + VXML2TargetDir + fileSeparator + projectRelativePathToSelection);

                if (outputFile.exists())
                {
 				    if( !( (answerType.compareTo("ALL") == 0) || (answerType.compareTo("NOALL") == 0)   ) )
				    {
						monitor.setTaskName(Messages.getString("Monitor.displayoverwrite"));
						monitor.subTask	(Messages.getString("Monitor.waitforuserinput"));
						// Called from the worker thread, but it blocks until the dialog on the UI
						// thread closes.
						answerType=queryOverwrite(targetPath);    				    		
						monitor.setTaskName(Messages.getString("Monitor.converting"));
				    }
                	
			    	if ( (answerType.compareTo("YES") == 0) || (answerType.compareTo("ALL") == 0) )
			    	{
						monitor.subTask(IPath_FullPath);
			    		// The existing output is deleted first, so convertFile starts with no file
			    		// at the target.
			    		outputFile.delete();
			        	cu.convertFile(sourceFile, outputFile, IPath_FullPath);
			    	}
			    	else
			    	{
			    		// Files that are declined or cancelled are still reported to
			    		// ConversionUtils, so they appear in the final results.
			    		cu.fileConversionStatus(IPath_FullPath, false, true, null);
			    	}
                }
                else
                {
					monitor.subTask	(IPath_FullPath);
                	cu.convertFile(sourceFile, outputFile, IPath_FullPath);
                }
			  }
			  catch (Exception fileEx)
			  {
				fileEx.printStackTrace();
			  }
		   }	
		   // A file that fails is printed and skipped, so the loop goes on to the remaining files.
		   // An exception outside the loop leaves finalResults at its previous value, which is
		   // null on first use.
		   finalResults = cu.getFinalResults();
		   try
		   {
			  // The outputs were written through java.io.File rather than the workspace API, so a
			  // deep refresh of the root makes them visible. It runs after finalResults is set, so
			  // a failed refresh does not lose the results. A ResourceException is ignored, and
			  // any other exception falls to the outer catch.
			  ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, monitor);
		   }
		   catch (ResourceException lEx)
		   {
		   }

		   
		} 
		catch (Exception e) 
		{
     		e.printStackTrace();
		}
	    // Reached after success and after any caught exception, so the task is always ended.
	    monitor.done();
	}  	
  	
	public IRunnableWithProgress getRunnable() 
	{
		return new IRunnableWithProgress() 
		{
			public void run(IProgressMonitor pm) 
			throws InvocationTargetException, InterruptedException 
			{
				IProgressMonitor monitor = pm;
				if (monitor == null) 
				{
					// A null monitor is swapped for a no-op one, so processSelections can call it
					// without checks.
					monitor = new NullProgressMonitor();
				}
								
				// The total is unknown, so progress shows only the task name and the per-file
				// subTask text.
				monitor.beginTask(Messages.getString("Monitor.converting"), IProgressMonitor.UNKNOWN);		
				
				processSelections(monitor);
			}
		};
	}           
	
	public void process()
	{
		try 
		{
			// Passing fork true runs the runnable off the UI thread, which is why queryOverwrite
			// uses syncExec. Passing false for cancelable means no cancel option is offered.
			// Exceptions from the run are swallowed here, so any failure shows only as the traces
			// printed inside processSelections.
			conversionWizard.getContainer().run(true, false, getRunnable());
		} 
		catch (Exception e)
		{
		}			
	}

	public String queryOverwrite(String pathString) 
	{		
		final MessageDialog dialog = new MessageDialog(
		getContainer().getShell(),
		Messages.getString("VXMLConversionWizardOverWriteQuestion.dialogname"),
		null,
		Messages.getString("VXMLConversionWizardOverWriteQuestion.question")+ "\n\n" + pathString,
		MessageDialog.QUESTION, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
		IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL},
		0); 

		// Indexed by the pressed button's position, so this order must match the four button
		// labels above.
		String[] response = new String[] {"YES", "ALL", "NO", "NOALL" };
		// The caller is the forked worker thread, and SWT dialogs must open on the display thread.
		// syncExec runs the dialog there and waits until it closes.
		getContainer().getCurrentPage().getControl().getDisplay().syncExec(new Runnable()
		{
		public void run()
		{
		dialog.open();
		}
		});
		// A negative return code means the dialog was closed without pressing a button, and it
		// maps to CANCEL.
		return dialog.getReturnCode() < 0 ? "CANCEL" : response[dialog.getReturnCode()];
	}
	/**
	 * Looks through every page of every window for dirty file editors whose file equals an entry
	 * in finalResults. It asks only once, at the first match. Yes saves every such editor and
	 * returns true, No returns false, and no match returns true.
	 */
	public boolean promptForModifiedFile(Vector finalResults)
	{
			
		boolean dirty = false, saved = false;
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow windows[]= workbench.getWorkbenchWindows();        
        for(int i = 0; i < windows.length; i++)
        {
		  IWorkbenchPage [] pages = windows[i].getPages(); 
		  for (int j=0;j<pages.length;j++) 
		  {
          	 IEditorPart[] dirtyEditors = pages[j].getDirtyEditors();	   	
		 	 for (int k = 0; k < dirtyEditors.length; k++)
			 {
				      	 
			          IEditorInput ei = dirtyEditors[k].getEditorInput();
		         	  if ((ei) instanceof IFileEditorInput)
			          {
				  	      for (int l = 0; l < finalResults.size(); l++)
						  {				  		 
						  	 if (((IFileEditorInput)ei).getFile().equals((IFile)finalResults.elementAt(l)))
						  	 {
							     if (dirtyEditors[k].isDirty()) 
							     {
							  		 dirty = true;
							     }				  		 
					  		 }					  		 
			   		  }
					
                      if (dirty)
                      {                      	
						if (saved || MessageDialog.openQuestion(
								getContainer().getShell(),
								Messages.getString("VXMLConversionWizardPage3.DirtyDialogName"),
							    Messages.getString("VXMLConversionWizardPage3.DirtySaveMsg"))) 
					    {
					    	pages[j].saveEditor(dirtyEditors[k], false);
							saved = true;
							dirty = false;
						}
						else
					    {
							return false;
						}	
																	
				      }				   
				 }				      	
			 }
		  } 	
		}
		return true;
	}	
	
	protected Vector getFinalResults()
	{
	  // Null until processSelections has run.
	  return this.finalResults;
	}
}
