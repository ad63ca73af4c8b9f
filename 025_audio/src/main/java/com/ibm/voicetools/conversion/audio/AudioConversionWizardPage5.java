/*
 * Fifth step of the audio conversion wizard: a summary page that describes the chosen output
 * format and lists the files picked on page 2. It also carries out the conversion. process runs
 * getRunnable through the wizard container on a forked thread. processSelections then hands the
 * stored selections to ProcessAudioConversion and refreshes the workspace. This class also answers
 * overwrite questions through a dialog run on the UI thread, can save dirty editors for the chosen
 * files, and gathers a pass, skip or fail line for each file in finalResults.
 */
package com.ibm.voicetools.conversion.audio;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * queryOverwrite answers in IOverwriteQuery style, returning one of "YES", "ALL", "NO", "NOALL" or
 * "CANCEL".
 */
public class AudioConversionWizardPage5 extends WizardPage implements IOverwriteQuery {
    
    private AudioConversionWizard conversionWizard;
    /**
     * This field is replaced in createList by the wizard's page-2 selections, and
     * processSelections converts whatever this field then holds.
     */
    private Vector selections = new Vector();
    InputStreamReader is;
    OutputStreamWriter ow;
    /**
     * Filled only through fileConversionStatus. Each entry starts with a localized pass, skip or
     * fail prefix, which page 6 uses to classify and color the line.
     */
    protected Vector finalResults = new Vector();
    /**
     * These four flags are copied from the wizard in createControl and decide which description is
     * shown.
     */
    boolean AUSelected = false;
    boolean VOXSelected = false;
    boolean ULWSelected = false;
    boolean WAVSelected = false;
    String AudioTargetDir = Messages.getString("AudioConversionWizardPage5.targetdirectory");
    String fileSeparator = System.getProperty("file.separator");

    /**
     * Basic constructor.
     * 
     */
    public AudioConversionWizardPage5(String pageName, String title,
            ImageDescriptor titleImage, AudioConversionWizard iWizard)
    {
        super (pageName, title, titleImage);
        this.conversionWizard = iWizard;
        // Complete from the start, since there is nothing to enter on this page.
        this.setPageComplete(true);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        //Set help
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getHelpSystem().setHelp(parent, "com.ibm.voicetools.audio.doc.audio_conversion");

        GridLayout gl = new GridLayout(1, true);
        Group g = createGroup (parent, Messages.getString("AudioConversionWizardPage5.grouplabel"));
        g.setLayout(gl);
        AUSelected = conversionWizard.getAUSelected();
        VOXSelected = conversionWizard.getVOXSelected();
        ULWSelected = conversionWizard.getULWSelected();
        WAVSelected = conversionWizard.getWAVSelected(); 
        // Only the first true flag, checked in the order AU, VOX, ULW, WAV, gets a description. If
        // none is true, no label is added.
        if(AUSelected)
        {
        	createLabel (g, Messages.getString("AudioConversionWizardPage5.AUdescription"));
        }
        else if(VOXSelected)
        {
        	createLabel (g, Messages.getString("AudioConversionWizardPage5.VOXdescription"));
        }
        else if(ULWSelected)
        {
        	createLabel (g, Messages.getString("AudioConversionWizardPage5.ULWdescription"));
        }
        else if(WAVSelected)
        {
        	createLabel (g, Messages.getString("AudioConversionWizardPage5.WAVdescription"));
        }
        createList(g);
        
        setControl(g);
    }

    private Group createGroup (Composite parent, String groupName) {
        Group g = new Group (parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        g.setLayout(gl);
        g.setText(groupName);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        g.setLayoutData(gd);
        return g;
    }

    private Label createLabel (Composite parent, 
                               String message) {
        Label l = new Label(parent, SWT.WRAP);
        l.setText(message);
        // Unlike the other pages, the label here has no height hint, so it shares vertical space
        // with the list.
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 0; //force line-wrap
        l.setLayoutData(gd);
        return l;
    }
    
    private List createList (Composite parent)
    {
        List list = new List (parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        // Any cast below fails with a ClassCastException if an element is not an IFile.
        selections = conversionWizard.getSelectionArrayPage2();
        
        if (!selections.isEmpty())
        {
            for (int i=0; i < (selections.size()); i++)
            {
                IFile file = (IFile)selections.elementAt(i);
                IPath path = file.getFullPath();
                // The list shows workspace-relative full paths, such as a project name followed by
                // its folders.
                String item = path.toString();
                list.add(item);
            }
        }
        
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Zero hints keep the file list from asking for room to show every path. It takes what the
        // grid gives it and scrolls instead.
        gd.widthHint = 0; // Make it narrow
        gd.heightHint = 0;
        list.setLayoutData (gd);
        return list;    
    }

    public boolean canFlipToNextPage() {
        // Next is always available. The conversion itself is started through process, not by
        // leaving the page.
        return true;
    }

    public IWizardPage getNextPage() {
        return conversionWizard.getSixthPage();
    }
    
    public IWizardPage getPreviousPage() {
        return conversionWizard.getFourthPage();
    }
    
    public void processSelections(IProgressMonitor monitor) {
        
        // The type is read from the wizard each time, not cached on this page.
        int sourceAudioType = conversionWizard.getSourceAudioType();
        // -1 means the source audio type is unknown
        if (sourceAudioType != -1)
        {
            try
            {
                ProcessAudioConversion processAudioConversion = new ProcessAudioConversion(conversionWizard);
                // A failure inside the conversion is only printed. The workspace refresh and
                // monitor.done below still run.
                processAudioConversion.process(selections, monitor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        try {
            IResource resource = ResourcesPlugin.getWorkspace().getRoot();
            // A full-depth refresh lets the workspace pick up files written during the conversion.
            resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        monitor.done();
        monitor = null;
   }

    public IRunnableWithProgress getRunnable() {
        return new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                // Containers may pass a null monitor, so a NullProgressMonitor stands in so that
                // beginTask and done calls below are always safe to make.
                IProgressMonitor myMonitor = monitor;
                if (myMonitor == null)
                {
                    myMonitor = new NullProgressMonitor();
                }
                // UNKNOWN gives an indeterminate progress bar, since the amount of work is not
                // counted up front.
                myMonitor.beginTask(Messages.getString("Monitor.converting"), IProgressMonitor.UNKNOWN);
                processSelections(myMonitor);
            }
        };
    }   
    
    public void process() {
        try {
            // fork=true runs the conversion off the UI thread, and cancelable=false hides the
            // cancel control. Any exception from the run is dropped here, so callers get no
            // failure signal.
            conversionWizard.getContainer().run(true, false, getRunnable());
        } catch (Exception e) {
            // do nothing
        }
    }
    
    public String queryOverwrite(String pathString) {
        final MessageDialog dialog=new MessageDialog(
            getContainer().getShell(),
            Messages.getString("AudioConversionWizardOverWriteQuestion.dialogname"),
            null,
            (Messages.getString("AudioConversionWizardOverWriteQuestion.question") + "\n\n" + pathString),
            MessageDialog.QUESTION,
            new String[] { IDialogConstants.YES_LABEL,
                           IDialogConstants.YES_TO_ALL_LABEL,
                           IDialogConstants.NO_LABEL,
                           IDialogConstants.NO_TO_ALL_LABEL },0);
        // Indexed by the dialog's button order. Pressing the third button, No, gives return code
        // 2, which maps to "NO".
        final String[] returnCodes = {"YES","ALL","NO","NOALL"};

        // Must run this synchronously as it opens a dialog.
        getContainer().getCurrentPage().getControl().getDisplay().syncExec(
                                                                           new Runnable() {
                                                                               public void run() {
                                                                                   dialog.open();
                                                                               }
                                                                           });

        int retVal = dialog.getReturnCode();

        // Closing the dialog without pressing a button gives a negative code, which is reported as
        // "CANCEL".
        return (retVal < 0) ? "CANCEL" : returnCodes[retVal];
    }
    
    /**
     * Returns true when none of the files is open in a dirty editor. Otherwise the user is asked
     * once, at the first such editor: the result is true if the user agreed and every such editor
     * was saved, false if the user declined.
     */
    public boolean promptForModifiedFile(Vector files)
    {
        // found records that the user has already agreed once, so later dirty editors are saved
        // without asking again. openFileInSelection marks the current editor as showing one of the
        // files.
        boolean found = false;
        boolean openFileInSelection=false;
        
        IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i=0; i < windows.length; i++)
        {
            IWorkbenchPage pages[] = windows[i].getPages();
            for (int j=0; j < pages.length; j++)
            {
                IEditorPart dirtyEditors[] = pages[j].getDirtyEditors();
                for (int k=0; k < dirtyEditors.length; k++)
                {
                    IEditorInput editorInput = dirtyEditors[k].getEditorInput();
                    // Only editors backed by a workspace file can match an entry in files. Other
                    // dirty editors are skipped.
                    if (editorInput instanceof IFileEditorInput)
                    {
                        for (int l=0; l < files.size(); l++)
                        {
                            if ((( (IFileEditorInput) editorInput).getFile()).equals((IFile)files.elementAt(l)))
                            {   //If the file is dirty, prompt the user to save it
                                if(dirtyEditors[k].isDirty() == true)
                                {
                                    openFileInSelection = true;
                                }
                            }
                        }
                        
                        if(openFileInSelection)
                        {
                            // Because of short-circuit evaluation, the question is shown only
                            // while found is false, which means at most once per call.
                            if (found || MessageDialog.openQuestion(getContainer().getShell(),
                                    Messages.getString("AudioConversionWizardPage5.DirtyDialogName"),
                                    Messages.getString("AudioConversionWizardPage5.DirtySaveMsg")) == true)
                            {
                                // Passing false saves without a further confirmation prompt.
                                pages[j].saveEditor(dirtyEditors[k],false);
                                found = true;
                                openFileInSelection = false;
                            }
                            else
                            {
                                // Editors already saved earlier in this call stay saved when the
                                // user declines.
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
        // The encoding comes from the toolkit plugin's current setting, not from the files
        // themselves.
        return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
    }
    
    
    protected Vector getFinalResults()
    {
        // Returns the live Vector, not a copy, so later fileConversionStatus calls show up in it.
        return this.finalResults;
    }
    
    public void fileConversionStatus(String fileStatus, boolean fileStatusPass, boolean fileStatusSkipped, String reason)
    {
        // Pass takes priority over skipped. A failure line also records the reason, in the form
        // prefix, file, " --> ", reason.
        if (fileStatusPass)
            this.finalResults.add(Messages.getString("Status.pass")+fileStatus);
        else if (!fileStatusPass && fileStatusSkipped)
            this.finalResults.add(Messages.getString("Status.skipped")+fileStatus);
        else
            this.finalResults.add(Messages.getString("Status.fail")+fileStatus+" --> "+reason);
    }
}
