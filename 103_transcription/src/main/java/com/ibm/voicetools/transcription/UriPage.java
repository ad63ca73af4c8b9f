package com.ibm.voicetools.transcription;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page to gather the URI of a manifest source.
 */
public class UriPage  extends WizardPage 
    implements IManifestContributor
{
    //the main composite.
    private Composite tool=null;
    //the field for the URI.
    private Text textURI=null;
    /**
     * Mirrors the text field; null until the user first edits it.
     */
    private String strURI=null;
    /**
     * Constructor.
     */
    public UriPage(String pageName, AddToManifestWizard wizard, IWizardPage p)
    {
        // Delegates to the two-argument constructor.
        this(pageName,wizard);
    }
    public UriPage(String pageName, AddToManifestWizard wizard)
    {
        super(pageName);
        setWizard(wizard);
        //set the page title and description.
        setTitle(TranscriptionPlugin.getResourceString(getName()+".title"));
        setDescription(TranscriptionPlugin.getResourceString(getName()+".description"));
        // The page becomes complete only after the first edit of the URI field.
        setPageComplete(false);
        setWizard(wizard);
    }
    public void createControl(Composite parent)
    {
        tool=parent;
        //the help system.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
            tool,
            "com.ibm.voicetools.transcription.doc.trans_tool_main");
        //create the main composite.
        Composite main=new Composite(parent,SWT.NONE);
        GridLayout layout=new GridLayout();
        main.setLayout(layout);
        //create a label explaining the page.
        createLabel(main,TranscriptionPlugin.getResourceString(getName()+".URIText.label"));
        //create a text for the path.
        textURI=new Text(main,SWT.SINGLE | SWT.BORDER);
        textURI.setToolTipText(TranscriptionPlugin.getResourceString(getName()+".URIText.tooltip"));
        GridData data=new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalIndent=15;//offset from the controls at the left.
        textURI.setLayoutData(data);
        textURI.addModifyListener(
            new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    strURI=textURI.getText();
                    // isValidURI accepts any string, so every edit, even one that empties the
                    // field, leaves the page complete.
                    setPageComplete(isValidURI(getUri()));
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
    public String getUri()
    {
        return strURI;
    }
    /**
     * get the list of URI.
     */
    public ArrayList getItems()
    {
        // Always a one-element list; its element is null if the field was never edited.
        ArrayList list=new ArrayList(1);
        list.add(getUri());
        return list;
    }
    /**
     * accepts any string as a valid uri.
     */
    private boolean isValidURI(String s)
    {
        return true;
    }
    /* (non-Javadoc)
     * @see com.ibm.voicetools.transcription.IManifestContributor#getSourcePath()
     */
    public String getSourcePath()
    {
        return getUri();
    }

    /* (non-Javadoc)
     * @see com.ibm.voicetools.transcription.IManifestContributor#getSourceType()
     */
    public int getSourceType()
    {
        // Differs from ImportManifestPage (0) and FileSelectionPage (1) so callers can tell the
        // three sources apart.
        return 3;
    }

    /* (non-Javadoc)
     * @see com.ibm.voicetools.transcription.IManifestContributor#isManifestSource()
     */
    public boolean isManifestSource()
    {
        // The URI is reported as a plain source, not as a manifest file.
        return false;
    }

}
