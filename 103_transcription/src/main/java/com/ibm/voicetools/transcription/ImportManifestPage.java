package com.ibm.voicetools.transcription;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page to select a manifest file from the file system.
 */
public class ImportManifestPage  extends WizardPage
 implements IManifestContributor
{
    protected static final String[] GRAMMAR_FILTER_NAMES=
    {
        "Grammar Manifest (*.gmf)"
    };
    protected static final String[] GRAMMAR_FILTER_EXTS=
    {
        "*.gmf"
    };
    protected static final String[] AUDIO_FILTER_NAMES=
    {
        "Audio Manifest (*.xcr)"
    };
    protected static final String[] AUDIO_FILTER_EXTS=
    {
        "*.xcr"
    };
    //the main composite.
    private Composite tool=null;
    //the parent shell.
    private Shell shell=null;
    //the field for the path.
    private Text textBrowse=null;
    /**
     * Full path returned by the file dialog; null until a file is chosen, and set to null again by
     * a cancelled dialog.
     */
    private String browserString=null;
    //the browse button.
    private Button buttonBrowse=null;
    /**
     * Constructor.
     */
    public ImportManifestPage(String pageName, AddToManifestWizard wizard, IWizardPage p)
    {
        super(pageName);
        //set the page title and description.
        setTitle(TranscriptionPlugin.getResourceString(getName()+".title"));
        setDescription(TranscriptionPlugin.getResourceString(getName()+".description"));
        setWizard(wizard);
        // Finish stays disabled until a manifest file has been chosen.
        setPageComplete(false);
        setWizard(wizard);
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
        //create a label explaining the page.
        createLabel(main,TranscriptionPlugin.getResourceString(getName()+".message"));
        //a composite for the browse field and button.
        Composite browseComposite=new Composite(main,SWT.NONE);
        GridLayout gLayout=new GridLayout();
        gLayout.numColumns=2;//2 columns.
        gLayout.marginHeight=0;//no vertical margin.
        gLayout.marginWidth=0;//no horizontal margin.
        browseComposite.setLayout(gLayout);
        browseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        //create a text for the path.
        textBrowse=new Text(browseComposite,SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
        textBrowse.setToolTipText(TranscriptionPlugin.getResourceString(getName()+".BrowseText.tooltip"));
        GridData data=new GridData(GridData.FILL_HORIZONTAL);
        // Indents the path field 15 pixels from the explanation label above it.
        data.horizontalIndent=15;
        textBrowse.setLayoutData(data);
        //create the browse button.
        buttonBrowse=createPushButton(browseComposite,TranscriptionPlugin.getResourceString(getName()+".BrowseButton.label")+"...");
        // Replaces the FILL_BOTH data set by createPushButton, so the button keeps its natural
        // size next to the path field.
        GridData data1=new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
        buttonBrowse.setLayoutData(data1);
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
    private Label createLabel(Composite tool,String text)
    {
        Label label=new Label(tool,SWT.WRAP);
        label.setText(text);
        GridData data=new GridData(GridData.FILL_BOTH);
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
        data.widthHint=0;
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
        FileDialog dialog=new FileDialog(shell,SWT.OPEN);
        //set the filter.
        dialog.setFilterNames(AUDIO_FILTER_NAMES);
        dialog.setFilterExtensions(AUDIO_FILTER_EXTS);
        // open returns the full chosen path, or null when the dialog is cancelled.
        browserString=dialog.open();
        if(browserString!=null)
        {
            textBrowse.setText(browserString);
        }
        // The page is complete only when this dialog returned a non-empty path.
        setPageComplete(browserString!=null && browserString.length()>0);
    }
    /**
     * get the list of files.
     */
    public ArrayList getItems()
    {
        // A manifest source has no separate items; callers take the file from getSourcePath
        // instead.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.voicetools.transcription.IManifestContributor#getSourcePath()
     */
    public String getSourcePath()
    {
        return browserString;
    }

    /* (non-Javadoc)
     * @see com.ibm.voicetools.transcription.IManifestContributor#getSourceType()
     */
    public int getSourceType()
    {
        // Differs from FileSelectionPage (1) and UriPage (3) so callers can tell the three sources
        // apart.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.ibm.voicetools.transcription.IManifestContributor#isManifestSource()
     * 
     */
    public boolean isManifestSource()
    {
        // Marks the source path as a manifest file itself, not a folder of loose files.
        return true;
    }

}
