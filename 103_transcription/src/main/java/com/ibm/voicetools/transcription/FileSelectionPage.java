package com.ibm.voicetools.transcription;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page to gather path from the file system.
 */
public class FileSelectionPage  extends WizardPage implements IManifestContributor
{
    /**
     * Each name here pairs by index with the pattern at the same position in GRAMMAR_FILTER_EXTS,
     * so both arrays must keep the same length and order.
     */
    protected static final String[] GRAMMAR_FILTER_NAMES=
    {
        "Grammar Files (*.gram;*.grxml;*.pkg)",
        "SRGS ABNF Grammar (*.gram)",
        "SRGS-XML Grammar (*.grxml)",
        "Precompiled Grammar (*.pkg)",
        "All Files (*.*)"
    };
    protected static final String[] GRAMMAR_FILTER_EXTS=
    {
        "*.gram;*.grxml;*.pkg",
        "*.gram",
        "*.grxml",
        "*.pkg",
        "*.*"
    };
    /**
     * Paired by index with AUDIO_FILTER_EXTS; a new audio format has to be added to the matching
     * entry in both arrays.
     */
    protected static final String[] AUDIO_FILTER_NAMES=
    {
        "Audio Files (*.ulw;*.alw;*.pcm;*.wav;*.au;*.vox;*.bin)",
        "All Files (*.*)"
    };
    protected static final String[] AUDIO_FILTER_EXTS=
    {
        //this needs to be updated as we find new audio file format
        "*.ulw;*.alw;*.pcm;*.wav;*.au;*.vox;*.bin",
        "*.*"
    };
    //the main composite.
    private Composite tool=null;
    //the parent shell.
    private Shell shell=null;
    //the list the file names.
    private List listFiles=null;
    //the browse button.
    private Button buttonBrowse=null;
    //the list of files.
    private ArrayList list=null;
    /**
     * Constructor.
     */
    public FileSelectionPage(String pageName, AddToManifestWizard wizard, IWizardPage p)
    {
        super(pageName);
        //set the page title and description.
        setTitle(TranscriptionPlugin.getResourceString(getName()+".title"));
        setDescription(TranscriptionPlugin.getResourceString(getName()+".description"));
        setWizard(wizard);
        // Finish stays disabled until doBrowse has put at least one file into the list.
        setPageComplete(false);
    }
    public void createControl(Composite parent)
    {
        tool=parent;
        shell=tool.getShell();
        //the help system.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
            tool,
            "com.ibm.voicetools.transcription.doc.trans_tool_main");
        //create the main composite.
        Composite main=new Composite(parent,SWT.NONE);
        GridLayout layout=new GridLayout();
        main.setLayout(layout);
        createLabel(main,TranscriptionPlugin.getResourceString(getName()+".message"));
        listFiles=new List(main,SWT.SINGLE|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
        GridData gd=new GridData();
        gd.horizontalAlignment=GridData.FILL;//fill
        gd.verticalAlignment=GridData.FILL;//fill
        gd.grabExcessVerticalSpace=true;//change with the wizard grow.
        gd.grabExcessHorizontalSpace=true;
        listFiles.setLayoutData(gd);
        listFiles.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    // getSelectionIndex gives -1 when nothing is selected, which takes the else
                    // branch below.
                    processItemSelected(listFiles.getSelectionIndex());
                }
                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
                private void processItemSelected(int index)
                {
                    if(index>=0)
                    {
                        setControlsEnabled(true);
                    } else
                    {
                        //select the top of the list.
                        listFiles.setTopIndex(0);
                        setControlsEnabled(false);
                    }
                }
            });
        //handle the layout of the buttons.
        Composite buttonComposite=new Composite(main,SWT.NONE);
        layout=new GridLayout();
        layout.numColumns=1;//one column.
        layout.marginHeight=0;//no vertical margin.
        layout.marginWidth=0;//no horizontal margin.
        buttonComposite.setLayout(layout);
        buttonComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false));
        //create the browse button.
        buttonBrowse=createPushButton(buttonComposite,TranscriptionPlugin.getResourceString(getName()+".BrowseButton.label")+"...");
        buttonBrowse.setToolTipText(TranscriptionPlugin.getResourceString(getName()+".BrowseButton.tooltip"));
        buttonBrowse.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    doBrowse();
                }
            });
        setControl(main);
    }
    /**
     * set the control that are disabled if no item are present in the list.
     */
    protected void setControlsEnabled(boolean flag)
    {
        buttonBrowse.setEnabled(flag);
    }
    /**
     * create a group widget with a border.
     *@param tool the main composite.
     *@param text the group's text.
     */
    private Group createGroup(Composite tool,String text)
    {
        Group g=new Group(tool,SWT.NONE);
        GridLayout layout=new GridLayout();
        g.setLayout(layout);
        g.setText(text);
        g.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return g;
    }
    /**
     * create a label widget.
     *@param tool the main composite.
     *@param text the label text.
     */
    private Label createLabel(Composite tool, String text)
    {
        Label label=new Label(tool,SWT.WRAP);
        label.setText(text);
        GridData data=new GridData(GridData.FILL_BOTH);
        // A zero width hint lets the wrapping label take the width the layout gives it, instead of
        // widening the page to fit its whole text on one line.
        data.widthHint=0;
        label.setLayoutData(data);
        return label;
    }
    /**
     * Create a push button widget.
     */
    private Button createPushButton(Composite tool,String text)
    {
        Button b=new Button(tool,SWT.PUSH);
        b.setText(text);
        GridData data=new GridData(GridData.FILL_BOTH);
        b.setLayoutData(data);
        return b;
    }
    /**
     * this method returns null
     * this is the last page, and next button is disabled using the canFlipToNextPag.
     */
    public IWizardPage getNextPage()
    {
        return null;
    }
    /**
     * used to remove the next button in the last wizard page.
     */
    public boolean canFlipToNextPage()
    {
        return false;
    }
    /**
     * Handle the brows button.
     */
    private void doBrowse()
    {
        FileDialog dialog=new FileDialog(shell,SWT.OPEN | SWT.MULTI);
        //handle the multiple selection.
        //set the filter.
        if(((AddToManifestWizard)getWizard()).getTargetManifestType()==0)
        {
            dialog.setFilterNames(GRAMMAR_FILTER_NAMES);
            dialog.setFilterExtensions(GRAMMAR_FILTER_EXTS);
        } else
        {            
            dialog.setFilterNames(AUDIO_FILTER_NAMES);
            dialog.setFilterExtensions(AUDIO_FILTER_EXTS);
        }
        // The return value of open is not used; all selected names are read through getFileNames
        // below. If no names come back, list and listFiles are left as they were.
        dialog.open();
        // getFileNames returns bare names relative to this directory, so each name is joined with
        // it to build a full path.
        String path=dialog.getFilterPath();
        File theDirectory=new File(path);
        //process the array.
        String[] fileNames=dialog.getFileNames();
        if(fileNames!=null && fileNames.length>0)
        {
            if(list==null) list=new ArrayList(fileNames.length);
            for(int i=0;i<fileNames.length;i++)
            {
                //dump the name in the list.
                listFiles.add(fileNames[i]);
                File f=new File(theDirectory,fileNames[i]);
                list.add(f.getAbsolutePath());
            }
        }
        // Completion follows the number of items shown in listFiles, which also counts names added
        // by earlier browses.
        setPageComplete(listFiles.getItemCount()>0);
    }
    /**
     * get the list of files.
     */
    public ArrayList getItems()
    {
        // Null until a browse has returned at least one file.
        return list;
    }

    /* (non-Javadoc)
     * @see com.ibm.voicetools.transcription.IManifestContributor#getSourcePath()
     */
    public String getSourcePath()
    {
        if(listFiles==null)
        {
            return null;
        }
        if(listFiles.getItemCount()<1)
        {
            return null;
        }
        //the list widget only shows bare names, the absolute paths are kept in list.
        String fName=(String)list.get(0);
        File f=new File(fName);
        // The folder of the first stored path is reported as the source, for example
        // C:\audio\a.wav gives C:\audio.
        return f.getParentFile().getAbsolutePath();
    }

    /* (non-Javadoc)
     * @see com.ibm.voicetools.transcription.IManifestContributor#getSourceType()
     */
    public int getSourceType()
    {
        // Differs from ImportManifestPage (0) and UriPage (3) so callers can tell the three
        // sources apart.
        return 1;
    }

    /* (non-Javadoc)
     * @see com.ibm.voicetools.transcription.IManifestContributor#isManifestSource()
     */
    public boolean isManifestSource()
    {
        // This page supplies separate files through getItems rather than a manifest file.
        return false;
    }

}
