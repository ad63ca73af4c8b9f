/*
 * Shows the files chosen on the wizard's second page as a summary list, then migrates them under
 * the wizard container's progress dialog. createControl must run before processSelections, because
 * createList replaces selections with the page-two selection and the migration walks that Vector.
 * ProcessLexiconMigration calls back into queryOverwrite when a target already exists and into
 * fileMigrationStatus for each outcome. As a result finalResults gets one status line per reported
 * file plus one per caught failure, and getFinalResults hands those lines out.
 */
package com.ibm.voicetools.migration.lexicon;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IOverwriteQuery;

public class LexiconMigrationWizardPage3 extends WizardPage implements IOverwriteQuery
   {
	
	private LexiconMigrationWizard migrationWizard;
	
	/**
	 * Starts empty and is replaced in createList, so processSelections migrates whatever the
	 * wizard's second page held when this page's controls were built; an empty selection means no
	 * file is processed.
	 */
	private Vector selections = new Vector();
	/**
	 * Grows by one line per fileMigrationStatus call and is never cleared here, so a second run on
	 * the same page instance appends after the earlier lines.
	 */
	protected Vector finalResults = new Vector();
    InputStreamReader is;
    OutputStreamWriter ow;
    
    String AudioTargetDir = Messages.getString("LexiconMigrationWizardPage3.targetdirectory");                           //$NON-NLS-1$
    String fileSeparator = System.getProperty("file.separator");
    
	public LexiconMigrationWizardPage3
			(
				String pageName, 
			    String title,
			    ImageDescriptor titleImage,
			    LexiconMigrationWizard wizard
			 )
	{
		super(pageName, title, titleImage);
		migrationWizard = wizard;
		// The page has nothing to validate, so it counts as complete from the moment it is built.
		setPageComplete(true);
	}
	public void createControl(Composite parent) 
   {
	   // Links the summary help topic to the parent, so context help pressed on this page opens
	   // that topic.
	   PlatformUI.getWorkbench().getHelpSystem().setHelp(
            parent,
            "com.ibm.voicetools.migration.lexicon.doc.lex_migration_summary"); //$NON-NLS-1$
	   
      GridLayout layout = new GridLayout(1, true);      
      Group container = createGroup(parent, Messages.getString("LexiconMigrationWizardPage3.grouplabel"));                     //$NON-NLS-1$
      container.setLayout(layout);
      // Create the first label
      createLabel(container, Messages.getString("LexiconMigrationWizardPage3.description"));                     //$NON-NLS-1$

      createList(container);
      setControl(container);
      container.setFocus();
   } 
   
   private Group createGroup(Composite parent, String text)
   {
      Group g = new Group(parent, SWT.NONE);
      g.setLayout(new GridLayout());
      g.setText(text);
      g.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      return g;
   }
   
   private Label createLabel(Composite parent, String text)
   {
      Label l = new Label(parent, SWT.WRAP);
      l.setText(text);      
      GridData gd = new GridData(GridData.FILL_BOTH);
      // A zero width hint stops the wrapping label from asking for its full one-line width, so it
      // wraps to the width the group gives it instead of widening the page.
      gd.widthHint = 0;
      l.setLayoutData(gd);
      return l;
   }

   
   private List createList(Composite parent)
   {
      List l = new List(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

      // The list shows each selected file's workspace path, such as /Lex/a/b.lxml, in selection
      // order; every element is expected to be an IFile.
      selections = migrationWizard.getSelectionArrayPage2();
      if(!selections.isEmpty())
      {
         for(int i=0; i< selections.size(); i++)
         {
            l.add(((IFile)selections.elementAt(i)).getFullPath().toString());
         }
      }

      GridData gd = new GridData(GridData.FILL_BOTH);
      // Zero hints make the list take only the space the grid grants instead of sizing the page to
      // the longest path or the number of entries; the scroll bars cover the overflow.
      gd.widthHint = 0;
      gd.heightHint= 0;
      l.setLayoutData(gd);
      return l;
   }
   
   /**
    * Next is always enabled, since the page does not depend on any input.
    */
   public boolean canFlipToNextPage()
   {
	   return true;
   }
   /**
    * Navigation is fixed by the wizard's accessors: next always goes to the fourth page and back
    * always goes to the second.
    */
   public IWizardPage getNextPage()
   {
	   return migrationWizard.getfourthPage();
   }
   
   public IWizardPage getPreviousPage()
   {
	   return migrationWizard.getSecondPage();
   }
   
   /**
    * A failure inside the migration is printed and added to finalResults as a failure line, and the
    * workspace refresh still runs so files written before the failure become visible.
    * monitor.done() is reached on every path.
    */
   public void processSelections(IProgressMonitor monitor)
   {
       try{
    	   // A new ProcessLexiconMigration starts with an empty overwrite answer, so a Yes to all
    	   // or No to all given during this run does not carry over to a later run.
    	   new ProcessLexiconMigration(migrationWizard).process(selections,monitor);
   		}
   		catch(Exception e)
   		{
            e.printStackTrace();
            fileMigrationStatus("", false, false, e.toString());
         }
   		try
   		{
            // DEPTH_INFINITE makes the workspace pick up the whole new target tree, which the
            // migration writes through java.io rather than through the resources API.
            ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, monitor);
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
                  
         monitor.done();

   } 

   public IRunnableWithProgress getRunnable()
   {
	   return new IRunnableWithProgress()
	   {
	         public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	         {
	            // The container may pass null; a NullProgressMonitor lets the beginTask, subTask
	            // and done calls further down run without null checks.
	            if (monitor == null)
	               monitor = new NullProgressMonitor();
	               
	            // UNKNOWN because the files are never counted as work units; the dialog shows an
	            // indeterminate bar with the current target path as its subtask.
	            monitor.beginTask(Messages.getString("Monitor.migrating"), IProgressMonitor.UNKNOWN);            //$NON-NLS-1$
	            processSelections(monitor);
	         }
	   };
   }   
   
   public void process()
   {
	   try 
	   {
		   // fork true runs the migration off the UI thread, which is why queryOverwrite must hand
		   // its dialog back to the display thread; cancelable false means the monitor is never
		   // cancelled from the dialog. The call blocks until the runnable ends.
		   migrationWizard.getContainer().run(true, false, getRunnable());
       } 
       catch(Exception e) 
       {            
       }          
   }	   
   
    /**
     * Maps the pressed button to the word ProcessLexiconMigration compares against: indexes 0 to 3
     * give YES, ALL, NO and NOALL in button order. A negative code, as when the dialog closes
     * without a button, gives CANCEL, which the caller treats like NO.
     */
    public String queryOverwrite(String pathString)
    {
           
        final MessageDialog dialog = new MessageDialog(getContainer().getShell(),
        		Messages.getString("LexiconMigrationWizardOverWriteQuestion.dialogname"),                 //$NON-NLS-1$
                null, 
                Messages.getString("LexiconMigrationWizardOverWriteQuestion.question") + "\n\n" + pathString,                  //$NON-NLS-1$
                MessageDialog.QUESTION, 
                new String[] {                     
                    IDialogConstants.YES_LABEL, 
                    IDialogConstants.YES_TO_ALL_LABEL,
                    IDialogConstants.NO_LABEL,
                    IDialogConstants.NO_TO_ALL_LABEL,                     
                }, 0);
       
        // run in syncExec because callback is from an operation,
        // which is probably not running in the UI thread.
        final String[] options = {"YES","ALL","NO","NOALL"};
        getContainer().getCurrentPage().getControl().getDisplay().syncExec(new Runnable(){ 
           public void run()
           {
              dialog.open();
           }
        });

        // Read only after syncExec has returned, so the dialog is closed and its return code is
        // final.
        int returnCode = dialog.getReturnCode();
        return returnCode < 0 ? "CANCEL" : options[returnCode];
    }
     
    
    /**
     * Scans the dirty editors of every workbench window and page. On the first editor whose file
     * is in dirtyFiles, it asks once. Yes saves every such editor and returns true. No returns
     * false. If no such editor exists, it returns true.
     */
    public boolean promptForModifiedFile(Vector dirtyFiles)
    {
       // dirtyFound marks a matching dirty editor that is not yet handled; saved records that the
       // user already said yes, which lets later matches be saved without another dialog.
       boolean dirtyFound = false, saved = false;
    
       IWorkbenchWindow [] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
       for (int windowIndex = 0; windowIndex < windows.length; windowIndex++) {
           IWorkbenchWindow window = windows[windowIndex];
           
           IWorkbenchPage[] pages = window.getPages();
    
           for (int pageIndex = 0; pageIndex < pages.length; pageIndex++) 
           {
               IEditorPart[] dirtyEditors = pages[pageIndex].getDirtyEditors();
                
               for (int dirtyEditorIndex = 0; dirtyEditorIndex < dirtyEditors.length; dirtyEditorIndex++) 
               {
                   IEditorInput input = dirtyEditors[dirtyEditorIndex].getEditorInput();
                
                   if(input instanceof IFileEditorInput)
                   {   
                      // Every entry of dirtyFiles is compared against this editor's file, so a
                      // duplicate entry only sets the flag again and an empty Vector never
                      // matches.
                      for(int dirtyFileIndex=0; dirtyFileIndex < dirtyFiles.size(); dirtyFileIndex++)      
                      {
                         if((( IFileEditorInput )input).getFile().equals
                                   ((IFile)dirtyFiles.elementAt(dirtyFileIndex)))
                         {
                            if(dirtyEditors[dirtyEditorIndex].isDirty())
                            {
                               dirtyFound = true;
                            }
                         }
                      }
                      // Once the user has agreed, the question is not asked again.
                      if(dirtyFound)
                      {
                         boolean confirmed = saved || MessageDialog.openQuestion(
                                 getContainer().getShell(),
                                 Messages.getString("LexiconMigrationWizardPage3.DirtyDialogName"),                 //$NON-NLS-1$
                                 Messages.getString("LexiconMigrationWizardPage3.DirtySaveMsg"));                 //$NON-NLS-1$
                                 if(confirmed)
                                 {
                                    pages[pageIndex].saveEditor(dirtyEditors[dirtyEditorIndex], false);
                                    saved = true;
                                    // Clearing the flag lets the next editor be judged on its own
                                    // match instead of being saved because of this one.
                                    dirtyFound = false;
                                 }
                                 else
                                 {
                                    // A single No ends the whole scan at once; editors already
                                    // saved earlier in this pass stay saved.
                                    return false;
                                 }
                      }
                   }    
                }
            }
    
        }

        
    
       return true;
    }

    protected String getEncodingFromPreferences()
    {
        return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
    }
 
    protected Vector getFinalResults()
    {
       return finalResults;
    }
    
	/**
	 * isPass wins over isSkipped, and msg is ignored for a pass. For example ("/Lex/a.lxml",
	 * false, true, m) appends the skipped prefix, then /Lex/a.lxml --> m. The fourth page marks a
	 * line as failed only when the fail prefix text appears in it.
	 */
	public void fileMigrationStatus(String sourcePathString, boolean isPass, boolean isSkipped, String msg)
	{
	   if (isPass)
	   {	   
		   finalResults.add(Messages.getString("Status.pass") + sourcePathString); //$NON-NLS-1$
	   }
	   else if(!isPass && isSkipped)
	   {
		   finalResults.add(Messages.getString("Status.skipped") + sourcePathString + " --> " + msg ); //$NON-NLS-1$
	   }
	   else
	   {
		   finalResults.add(Messages.getString("Status.fail") + sourcePathString + " --> " + msg);
	   }
	}
}
