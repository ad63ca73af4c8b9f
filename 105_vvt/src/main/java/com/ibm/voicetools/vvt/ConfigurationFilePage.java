/*
 * Wizard page with a single location field and a Browse button for picking a configuration file.
 * Typing or browsing fires handleEvent, which marks the page complete whenever the trimmed
 * location is non-empty, and isPageComplete applies the same test on demand. finish repeats that
 * check and, if it passes, opens a ConfigurationFileModifyDialog on the chosen path so the file
 * can be edited and saved.
 */
package com.ibm.voicetools.vvt;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * ConfigurationFilePage
 *
 */

public class ConfigurationFilePage extends WizardNewFileCreationPage
{
    private Button configFileBrowseButton;
    Text configFileLocation;    
    private Text configFile;
    private String phraseText;
    private Composite composite;
    private Composite buttonComposite;
    private String cttsCommand;
    private String filename;
    private String shortfilename;
    private String logFile;
    public IFile configFileHandle;
    
    //constructor
    //pageName, selection
    public ConfigurationFilePage(String pageName, IStructuredSelection selection)
    {
        super(pageName, selection);
        setPageComplete(false);
    }
    
    private Text createTextField(Composite parent) {
        Text nameField = new Text(parent, SWT.SINGLE | SWT.BORDER);
        // Modify events go to handleEvent, so every edit or setText re-runs validateFileName.
        nameField.addListener(SWT.Modify, this);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        nameField.setLayoutData(data);
        
        return nameField;
    }
    
    
	//create push button
	//parent,label
	private Button createPushButton(Composite parent, String label) {
		Button actionButton = new Button(parent, SWT.PUSH);
		actionButton.setText(label);
		// The page itself listens for presses, so Browse revalidates before its own selection
		// listener updates the field.
		actionButton.addListener(SWT.Selection,this);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		actionButton.setLayoutData(data);
		return actionButton;
	}
	
	//tab to next item (a control actually)
    private void tabForward(Composite composite) {
        // An empty label that only fills one grid cell, moving the next control into the following
        // cell.
        Control text = new Label(composite, SWT.LEFT);
        GridData data = new GridData();
        data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;
        data.grabExcessHorizontalSpace = false;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        text.setLayoutData(data);
    }
    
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
    
	//create label
	//par, name
	protected Label createLabel(Composite par, String name) {
		Label label = new Label(par, SWT.NONE);
		if (name != null)
			label.setText(name);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = false;
		label.setLayoutData(data);
		return label;
	}
	
	/*  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) 
	{
		Composite myComposite = new Composite(parent,SWT.NONE);
        GridLayout layout = new GridLayout();
        myComposite.setLayout(layout);
        GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL);
        data.horizontalAlignment = GridData.FILL;
        myComposite.setLayoutData(data);
        
        //That's the composite for the "config file location" row
        Composite composite = createComposite(myComposite,2);
		// Replaces the layout data set in createComposite so the row stretches horizontally.
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL|GridData.FILL_HORIZONTAL));
		
		createLabel(composite,VVTToolsPlugin.getResourceString("VVTTools.configFileLocation"));
		// With two columns, label plus spacer fill row one, putting the text field and Browse
		// button on row two; the later spacer starts an empty third row.
		tabForward(composite);
		
		configFileLocation = createTextField(composite);
		configFileBrowseButton  = 
				createPushButton(composite,VVTToolsPlugin.getResourceString("VVTTools.browseButton"));
    	configFileBrowseButton.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// browsePressed returns the current text when the dialog is cancelled,
							// so this setText then leaves the location unchanged.
							configFileLocation.setText(browsePressed(configFileLocation, VVTToolsPlugin.getResourceString("VVTTools.chooseConfigFile")));
						}
		});

		tabForward(composite);

        WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.vvt.doc.configapp");
   
        setControl(myComposite);
        
        return;
	}
	
	public void setVisible(boolean visible) {
		getControl().setVisible(visible);
		// Focus moves to the location field each time the page is shown.
		if (visible)
		  configFileLocation.setFocus();
	}

	public boolean isPageComplete() {
	    return validateFileName();
	}
    
	public boolean finish() 
	{ 
	    boolean bReturn = validateFileName();
	    if (bReturn)
	    {
	    	// The editor dialog opens only for a non-empty location; the path is not checked for
	    	// existence, so a missing file reaches the dialog, which logs the read failure and
	    	// shows an empty editor.
	    	okPressed();
	    }
	    	    
	    setPageComplete(bReturn); 
	    return bReturn;
	} 
	
	protected void okPressed()
	{
       		//create and show the config file dialog
        	Shell dialogShell = new Shell();
        	ConfigurationFileModifyDialog configFileDialog = 
        		new ConfigurationFileModifyDialog(dialogShell, configFileLocation.getText().trim());
        	configFileDialog.open();        
        	dialogShell.dispose();
	}
	
    public boolean validateFileName() 
    {
        // check that a file name was entered
        boolean result = true;

    	String tempString;
    	
  		tempString = configFileLocation.getText().trim();
	    // Only emptiness is tested: "  " trims to "" and fails, while any non-blank path passes
	    // whether or not the file exists.
	    if (tempString == null || tempString.length() == 0)
	    {
  			result = false;
	    }
        return result;
    }

    /* (non-Javadoc)
	* @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	*/

    public void handleEvent(Event event)
    {
    	// Listener for Modify on the field and Selection on Browse; the event's source is not
    	// inspected.
    	setPageComplete(validateFileName());
    }
    
    protected  String browsePressed(Text locationField, String msg) 
    {
        String dir = "";
    	        
        File input = new File(locationField.getText());
        // A typed path that does not exist is dropped, so the file dialog is not pre-filled with
        // it.
        if (!input.exists()) 
        {
            input = null;
        }
        File path = getFile(input, msg);
            
        if (path == null) 
        {
            // On cancel the field's existing text is returned, so the caller writes it back
            // unchanged.
            return locationField.getText();
        }        
        dir = path.getAbsolutePath();
        return dir;
	}
    
       
    private File getFile(File input, String msg) {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        fileDialog.setText(msg);
        if (input != null) {
            // Pre-fills the dialog with the existing path.
            fileDialog.setFileName(input.getPath());
        }
        final String[] extensions = {"*.*"};
        // The *.* filter shows every file.
        fileDialog.setFilterExtensions(extensions);
        
        String filename = fileDialog.open();
        if (filename != null) {
            filename = filename.trim();
            // A selection that is blank after trimming counts as none and yields null, the same as
            // cancel.
            if (filename.length() > 0) {
                return new File(filename);
            }
        }
        return null;
    }


}
