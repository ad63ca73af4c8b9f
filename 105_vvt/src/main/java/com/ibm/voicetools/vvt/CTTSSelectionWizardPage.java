/*
 * Wizard page that gathers what a text-to-speech run needs: an audio file picked through a
 * resource dialog, a host name, a phrase typed into a text viewer, and optionally a script file
 * chosen with a mode radio button. Each text field's Modify event, the script radio's Selection
 * event and every text-viewer change call validateFields. That method copies the current inputs
 * into public static fields and reports whether they are complete. Because those statics outlive
 * any one page, the constructor clears the audio file choice. finish saves the validated host in
 * the plugin preference store, and createControl reads it back when the page is built.
 */
package com.ibm.voicetools.vvt;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * CTTSSelectionWizardPage
 *
 */
public class CTTSSelectionWizardPage  extends WizardNewFileCreationPage implements ITextListener
{
    private Button commandLineModeButton;
    private Button scriptModeButton;
    
    private Label hostnameLabel;
    private Label audioFileLabel, phraseLabel;
    Text audioFileLocation;    
    private Button audioFileBrowseButton;
    
    private Text scriptFileLocation;
    private Text hostname;

    private Text phraseText;        

    /**
     * Static, so the last validated mode carries over into the next page instance and sets the
     * initial radio selection in createControl.
     */
    public static boolean scriptMode = false;

    /**
     * Written by validateFields on every validation (audioFileName by the Browse handler), so they
     * hold the trimmed inputs from the most recent check, even one that failed.
     */
    public static String totalText, host, audioFileName, scriptFileName;

	/**
	 * Replaced only when a resource dialog is confirmed; a cancelled browse leaves it as it was,
	 * so browsePressed then returns the previously chosen file's location.
	 */
	public static IFile newFile = null;

    private TextViewer tv;

    //constructor
    protected CTTSSelectionWizardPage(String name, IStructuredSelection selection)
    {
        super(name, selection);
        // Clears the static audio choice and created file, which would otherwise carry over from
        // an earlier page; scriptMode is not reset here, so the mode radios start as last
        // validated.
        audioFileName = null;
        newFile = null;
        // The page starts incomplete and stays so until a validation passes.
        setPageComplete(false);
    }


    //Tools
    
    //Create label
    //parent, name
    protected Label createLabel(Composite parent, String name)
    {
        Label label = new Label(parent, SWT.NONE );
        // A null name leaves the label without text but still takes its grid cell.
        if (name != null)
            label.setText(name);
            
        GridData data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;
        data.grabExcessHorizontalSpace = false;
        label.setLayoutData(data);
        return label;
    }
    
	//create push button
	//parent, label
    private Button createPushButton(Composite parent, String label)
    {
        Button actionButton = new Button(parent, SWT.PUSH);
        actionButton.setText(label);
        // Registers the page itself, so handleEvent revalidates on every press; this listener is
        // added before any listener the caller attaches later, so it runs first.
        actionButton.addListener(SWT.Selection, this);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        actionButton.setLayoutData(data);
        return actionButton;
    }
    
    //create button group
    private Composite createButtonGroup(Composite parent) {
        Composite buttonGroup = new Composite(parent,SWT.LEFT);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        buttonGroup.setLayout(layout);
        parent.setData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING));
        return buttonGroup;
    }
    
    //create radio button
	//parent, label
	private Button createRadioButton(Composite parent, String label)  {
		Button button = new Button(parent, SWT.RADIO | SWT.LEFT);
		button.setText(label);
		button.setLayoutData(new GridData());
		return button;
	}

    //create composite with columns.  Columns are just layout
    //that compose into a unit
    private Composite createComposite(Composite parent, int numColumns) {
        Composite composite = new Composite(parent, SWT.NONE);
        
        GridLayout layout = new GridLayout();
        layout.numColumns = numColumns;
        layout.verticalSpacing = 2;
        composite.setLayout(layout);
        
        GridData data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        composite.setLayoutData(data);
        
        return composite;
    }
	
	//tab to next item (a control actually)
    private void tabForward(Composite composite) {
        // An empty label whose only job is to fill one grid cell, pushing the next control into
        // the following cell; in the two-column audio row, label plus spacer fill row one, so the
        // text field and Browse button share row two.
        Control text = new Label(composite, SWT.LEFT);
        GridData data = new GridData();
        data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;
        data.grabExcessHorizontalSpace = false;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        text.setLayoutData(data);
    }
    
    private Text createTextField(Composite parent) {
        Text nameField = new Text(parent, SWT.SINGLE | SWT.BORDER);
        // Every keystroke, and every programmatic setText, fires Modify into handleEvent, so the
        // page's completion state follows the field.
        nameField.addListener(SWT.Modify, this);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        // Preferred width of 300 pixels; grabExcessHorizontalSpace still lets the field widen with
        // the page.
        data.widthHint=300;
        nameField.setLayoutData(data);
        
        return nameField;
    }

    private Composite createGroup(Composite parent, String groupName) {
    	// The group keeps the default one-column layout; callers place a two-column composite
    	// inside it.
    	Group group = new Group(parent, SWT.SHADOW_NONE);
    	group.setText(groupName);
    	GridLayout layout = new GridLayout();
        group.setLayout(layout);
        GridData data = new GridData();       	
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        group.setLayoutData(data);
    	
        return group;
    }



    //This method is called by the framework
    /**
     * @see DialogPage#createControl(Composite)
     */    
    public void createControl(Composite parent) 
    {
		//This is the top level composite
        Composite myComposite = new Composite(parent,SWT.NONE);
        GridLayout layout = new GridLayout();
        myComposite.setLayout(layout);
        GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
        data.horizontalAlignment = GridData.FILL;
        myComposite.setLayoutData(data);
        
//////////////////////////////////////////////////////////////////////////
        
        //That's the composite for the "audio file location" row
        Composite composite = createComposite(myComposite,2);
		
//////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////
//     The Audio File (label, text, Browse)
//////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////
		audioFileLabel  =
		    createLabel(composite,VVTToolsPlugin.getResourceString("CTTSApp.audioFileLocation"));
		audioFileLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTTSApp.audioFileInfo"));
						
		tabForward(composite);
		
		audioFileLocation = createTextField(composite);
		audioFileLocation.setToolTipText(VVTToolsPlugin.getResourceString("CTTSApp.audioFileInfo"));
		// The field is read-only and filled only by the Browse handler, which keeps audioFileName
		// and the shown path in step; the background is set to the system white rather than left
		// at the read-only default.
		audioFileLocation.setEditable(false);
		audioFileLocation.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
						
		audioFileBrowseButton = createPushButton(composite,VVTToolsPlugin.getResourceString("VVTTools.browseButton"));
		audioFileBrowseButton.setToolTipText(VVTToolsPlugin.getResourceString("CTTSApp.audioFileBrowse"));
        audioFileBrowseButton.addSelectionListener(new SelectionAdapter() { 
				public void widgetSelected(SelectionEvent e)  {
	    		// audioFileName is assigned before setText because setText fires Modify and the
	    		// resulting validation reads the static name; a cancelled dialog with no earlier
	    		// choice yields the empty string, which fails validation.
	    		audioFileName = browsePressed(audioFileLocation, VVTToolsPlugin.getResourceString("CTTSApp.chooseAudioFile"));
				audioFileLocation.setText(audioFileName);
    	     }
        });

			
//////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////
// Server Connection (hostname)
//////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////
		
		tabForward(composite);
		
		composite = createComposite(createGroup(myComposite,VVTToolsPlugin.getResourceString("VVTTools.serverConnection")),2);
		
		hostnameLabel = createLabel(composite, VVTToolsPlugin.getResourceString("VVTTools.hostname"));
		hostnameLabel.setToolTipText(VVTToolsPlugin.getResourceString("VVTTools.hostname.tooltip"));
		hostname  = createTextField(composite);
		hostname.setToolTipText(VVTToolsPlugin.getResourceString("VVTTools.hostname.tooltip"));

//////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////
// Mode: the phrase below, or a script file of phrases
//////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////

		composite = createComposite(createGroup(myComposite,VVTToolsPlugin.getResourceString("CTTSApp.mode")),2);
		commandLineModeButton = createRadioButton(composite, VVTToolsPlugin.getResourceString("CTTSApp.commandLineMode"));
		// The two radios are set from the static scriptMode, so exactly one starts selected.
		commandLineModeButton.setSelection(!scriptMode);
		scriptModeButton = createRadioButton(composite, VVTToolsPlugin.getResourceString("CTTSApp.scriptMode"));
		scriptModeButton.setSelection(scriptMode);
		// Only the script radio has the page as listener; SWT also sends Selection to a radio that
		// loses its selection, so switching to either mode revalidates.
		scriptModeButton.addListener(SWT.Selection, this);
		createLabel(composite, VVTToolsPlugin.getResourceString("CTTSApp.scriptFile"));
		// The script path is typed by hand and is only checked for emptiness, and only while
		// script mode is selected.
		scriptFileLocation = createTextField(composite);

//////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////
//     Phrase to process
//////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////
    
        composite = createComposite(myComposite,1);
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL|GridData.FILL_HORIZONTAL));
		phraseLabel = createLabel(composite,VVTToolsPlugin.getResourceString("CTTSApp.phrase"));
		phraseLabel.setToolTipText(VVTToolsPlugin.getResourceString("CTTSApp.phraseInfo"));

        tv = new TextViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        tv.getControl().setToolTipText(VVTToolsPlugin.getResourceString("CTTSApp.phraseInfo"));
        Document doc = new Document();
        // Pre-filled phrase; validateFields trims it to "test 1 2 3", so the phrase check passes
        // until the user empties the viewer.
        doc.set("test 1 2 3\n\n\n\n\n\n\n\n\n");
        tv.setDocument(doc);
        data = new GridData(GridData.FILL_BOTH | GridData.FILL_HORIZONTAL);
        tv.getControl().setLayoutData(data);
        // Viewer edits arrive through textChanged rather than Modify, so this listener is what
        // revalidates on phrase changes.
        tv.addTextListener(this);
        

////////////////////////////////////////////////////////////////////////        
        WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.telephony.doc.cttsapp");

       setControl(myComposite);
        	
    	// Load the hostname from the preference store
    	String hostVal = 
    	((AbstractUIPlugin)VVTToolsPlugin.getDefault())
    			.getPreferenceStore()
    				.getString("CTTS_HOSTNAME_VALUE").trim();
			// Setting the field fires Modify, so the page is validated once with the stored host;
			// an unset preference key gives the empty string, which leaves the page incomplete.
			hostname.setText(hostVal);
        
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextListener#textChanged(org.eclipse.jface.text.TextEvent)
	 */
	public void textChanged(TextEvent e) {
        // Each viewer edit recomputes completion from all fields, not just the phrase.
        setPageComplete(validateFields());
    }


	/**
	 * isScriptModeSelected
	 * @return whether script mode is selected
	 */
	public boolean isScriptModeSelected() {
		return scriptMode;
	}
	/**
	 * Shared target of the text fields' Modify events and the buttons' Selection events; it
	 * ignores which widget fired and revalidates everything.
	 */
	public void handleEvent(Event e) {

		setPageComplete(validateFields());

	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// Only toggles the page control; the superclass setVisible is not called.
		getControl().setVisible(visible);
	
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
	    // Computed from the widgets on every call instead of the flag stored by setPageComplete.
	    return validateFields();
	}
	
	public boolean finish() 
	{
	    boolean done = validateFields();
	    setPageComplete(done);		
	    // persist the host name in the preference store
	    ((AbstractUIPlugin)VVTToolsPlugin.getDefault()).getPreferenceStore().setValue("CTTS_HOSTNAME_VALUE", host);
	    
	    return done;
}

	public boolean validateFields() {
		// All four statics are refreshed before any check, so callers see current values whatever
		// the result.
		host = hostname.getText().trim();
		totalText = tv.getDocument().get().trim();
		scriptMode = scriptModeButton.getSelection();
		scriptFileName = scriptFileLocation.getText().trim();
		// Checks stop at the first gap: in script mode an empty script path fails before the
		// phrase, host or audio file are looked at; in phrase mode the script field is ignored.
		if (scriptMode && scriptFileName.equals(""))
			return false;
		if (totalText == null || totalText.equals(""))
			return false;
		if (host == null || host.equals(""))
			return false;
        // The audio path can only come from Browse, since its field is read-only.
        if (audioFileName == null || audioFileName.equals(""))
            return false;
		return true;
	}
	

    protected  String browsePressed(Text locationField, String msg) 
    {
        String sReturn = "";
        
        // Only an OK return from the resource dialog replaces newFile with the file it created.
        CTTSResourceDialog fileDialog = new CTTSResourceDialog(getShell(), msg);
        fileDialog.open();
        if (fileDialog.getReturnCode() == Window.OK)
        {
            newFile = fileDialog.getFileCreated();
        }

        // Returns the trimmed file-system location of newFile, which may belong to an earlier
        // browse if this one was cancelled, or the empty string if no file was chosen since
        // construction.
        if ( newFile != null )
        	sReturn = newFile.getLocation().toString().trim();
        return sReturn;
	}

}
