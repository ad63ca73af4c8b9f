/*
 * Collects FTP connection details for reading remote log files, checks them as the user types, and
 * opens a list of the log files on OK. createDialogArea builds the fields and then calls
 * initializeValues to fill them from the plugin preference store and the Equinox secure storage.
 * Each field edit, key press and checkbox change calls validInput, and OK is enabled only while it
 * passes. On OK, saveValuesEntered normalizes the input into the package fields and writes it back
 * to the preferences, and okPressed hands those fields to ListLogFilesDialog.
 */
package com.ibm.wpstools.portletlogviewer;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

public class RemoteServerDialog extends ToolsBasicDialog implements Listener{
	private TableItem ti = null;
	private Text hostname = null;
	private Text username = null;
	private Text password = null;
	private Text path = null;
	private Text port = null;
	/**
	 * Package-visible, like downloadCopy, so the selection listeners in this package can read and
	 * toggle them.
	 */
	Text downloadDir = null;
	private Button savePassword = null;
	Button downloadCopy= null;
	public Button downloadBrowse = null;
	private Shell ourShell;
	/**
	 * Fields from source through displayLocation are filled by saveValuesEntered and passed on to
	 * ListLogFilesDialog in okPressed; until the first OK they keep Java defaults.
	 */
	int source;
	int portValue;
	String host;
	String user;
	String pwd;
	String downloadDirectory;
	String pathStr;
	String location;
	String displayLocation;
	boolean downloadData;
	boolean savepwd;
	/**Contains the string representing the title of the dialog.*/
	public static String RemoteServerTitle = PortletLogViewerPlugin.getResourceString("FTPWindow.title");
   
	/**
	 * The parent shell is kept so the error dialogs in okPressed open over it.
	 */
	RemoteServerDialog(Shell parentShell) {
		super(parentShell, RemoteServerTitle, parentShell.getImage());
		ourShell = parentShell;
	}
    /**
	 * createComposite
	 * 
	 * Create a composite with the specified number of columns
	 * 
	 * @param parent
	 *            Parent composite
	 * @param numColumns
	 *            Number of columns for the new composite
	 * 
	 * @return Composite that fills its cell horizontally and vertically
	 */
	private Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.verticalSpacing = 2;
		composite.setLayout(layout);

		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(gridData);

		return composite;
	}
	
	//Create the Dialog area
	protected Control createDialogArea(Composite parentComposite) {
		
	  // create a composite with 1 column holding the groups
      Composite composite = (Composite) super.createDialogArea(parentComposite);

      // The base dialog area is laid out as one column, so the server group stacks above the
      // options group.
      GridLayout gridLayout2 = new GridLayout();
      gridLayout2.numColumns = 1;
      gridLayout2.verticalSpacing = 5;
      composite.setLayout(gridLayout2);

      GridData gridData = new GridData();
      gridData.verticalAlignment = GridData.FILL;
      gridData.horizontalAlignment = GridData.FILL;
      gridData.widthHint = 350;
      composite.setLayoutData(gridData);
      
	  //Create the Server Information Group
      Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
       GridLayout gridLayout = new GridLayout();
       gridLayout.numColumns = 3;
       gridLayout.verticalSpacing = 2;
       group.setLayout(gridLayout);
       gridData = new GridData(GridData.FILL_BOTH);
       group.setLayoutData(gridData);
       group.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.group"));
       
       // Label and field rows get their own 3-column composite spanning the group; each label
       // takes one column and each text field spans the other two, so a row holds one label and
       // one field.
       Composite information = new Composite(group, SWT.NONE);
       gridLayout = new GridLayout();
       gridLayout.numColumns = 3;
       gridLayout.verticalSpacing = 13;
       information.setLayout(gridLayout);
       gridData = new GridData(GridData.FILL_BOTH);
       gridData.horizontalSpan = 3;
       information.setLayoutData(gridData);
	
	  // Create the "Host name:" field
       Label label = new Label(information, SWT.LEFT);
      label.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.hostname"));
      label.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.hostname.tooltip"));
      hostname = new Text(information, SWT.BORDER);
      gridData = new GridData(GridData.FILL_HORIZONTAL);
      gridData.horizontalSpan = 2;
      hostname.setLayoutData(gridData);
      // KeyDown events go to handleEvent, which rechecks OK in addition to the modify listener
      // below.
      hostname.addListener(SWT.KeyDown, this);
      hostname.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.hostname.tooltip"));
      //only enable the button when the input is valid
      hostname.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			setOKButtonEnabled(validInput());
		}
	});
      
      
      // create "Port" label and text
      label = new Label(information, SWT.LEFT);
      label.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.port"));
      label.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.port.tooltip"));
         port = new Text(information, SWT.BORDER);
         gridData = new GridData(GridData.FILL_HORIZONTAL);
         gridData.horizontalSpan = 2;
         port.setLayoutData(gridData);
         port.addListener(SWT.KeyDown, this);
         // Five digits can still reach 99999; validInput rejects anything from 65536 up.
         port.setTextLimit(5);
       // Rejects any insertion that holds a non-digit, pasted text included; a deletion carries
       // empty text, so the loop never runs and it passes.
       port.addVerifyListener(new VerifyListener(){
             public void verifyText(VerifyEvent event){
                    boolean allchar = true;
                    for (int i=0; i<event.text.length(); i++){
                           if (!Character.isDigit(event.text.charAt(i))){
                                  allchar = false;
                           }
                    }
                    event.doit = allchar;
             }
       }
       );   
       port.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.port.tooltip"));
      //only enable the button when the input is valid
      port.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			setOKButtonEnabled(validInput());
		}
	});
 
        
         //create the "Path" field
         label = new Label(information, SWT.LEFT);
     label.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.path"));
     label.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.path.tooltip"));
     path = new Text(information, SWT.BORDER);
     gridData = new GridData(GridData.FILL_HORIZONTAL);
         gridData.horizontalSpan = 2;
     path.setLayoutData(gridData);
     path.addListener(SWT.KeyDown, this);
     path.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.path.tooltip"));
        //only enable the button when the input is valid
    path.addModifyListener(new ModifyListener() {
	public void modifyText(ModifyEvent e) {
	setOKButtonEnabled(validInput());
	}
       	});
      
      // create "Username" field
        label = new Label(information, SWT.LEFT);
     label.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.username"));
     label.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.username.tooltip"));
     username = new Text(information, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
         gridData.horizontalSpan = 2;
     username.setLayoutData(gridData);
     username.addListener(SWT.KeyDown, this);
     username.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.username.tooltip"));
	      //only enable the button when the input is valid
    username.addModifyListener(new ModifyListener() {
	public void modifyText(ModifyEvent e) {
		setOKButtonEnabled(validInput());
	}
    });

    // The password row sits in a second 3-column composite with no span, so its text field is only
    // one column wide.
    Composite passwords = new Composite(group, SWT.NONE);
    gridLayout = new GridLayout();
    gridLayout.numColumns = 3;
    gridLayout.verticalSpacing = 2;
    passwords.setLayout(gridLayout);
    gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalSpan = 3;
    passwords.setLayoutData(gridData);
    // create "Password" field
    label = new Label(passwords, SWT.LEFT);
    label.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.password"));
    label.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.password.tooltip"));
        // The text is kept as typed: validInput checks it trimmed, but saveValuesEntered stores it
        // untrimmed.
        password = new Text(passwords, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        password.setLayoutData(gridData);
        password.addListener(SWT.KeyDown, this);
         password.setEchoChar('*');
     password.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.password.tooltip"));
       //only enable the button when the input is valid
    password.addModifyListener(new ModifyListener() {
	public void modifyText(ModifyEvent e) {
		setOKButtonEnabled(validInput());
	}
    });
    
    // Grid trace: label in column 1, password in column 2 and the first spacer in column 3 end the
    // row; the second spacer takes column 1 of the next row, so the checkbox lands under the
    // password field.
    tabForward(passwords);
    tabForward(passwords);
    
       //create the SavePassword checkbox
        savePassword = new Button(passwords, SWT.CHECK);
        savePassword.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.savePassword"));
        savePassword.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.savePassword.tooltip"));
         gridData = new GridData();
       savePassword.setLayoutData(gridData);
       // validInput does not read this checkbox; its value matters only when saveValuesEntered
       // stores or removes the password.
       savePassword.addSelectionListener(new SavePasswordSelectionListener(this));
       
       /*------  make Optional box  -----*/
       Group optInfo = new Group(composite, SWT.SHADOW_ETCHED_IN);
	       
	       gridLayout = new GridLayout();
	       gridLayout.numColumns = 1;
	       gridLayout.verticalSpacing = 13;
	       optInfo.setLayout(gridLayout);
	       gridData = new GridData(GridData.FILL_BOTH);
	       optInfo.setLayoutData(gridData);
	       optInfo.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.optionsGroup"));
       
       //create the downloadCopy checkbox in the optInfo group
        downloadCopy = new Button(optInfo, SWT.CHECK);
        downloadCopy.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.downloadCopy"));
        downloadCopy.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.downloadCopy.tooltip"));
         gridData = new GridData();
         gridData.horizontalAlignment = GridData.BEGINNING;
         gridData.horizontalSpan = 2;
       downloadCopy.setLayoutData(gridData);
       downloadCopy.addSelectionListener(new DownloadCopySelectionListener(this));
       //create the downloadDir label group
       Composite downloadDirGroup = createComposite(optInfo,2);
       
       // create "DownloadDir:" label
        label = new Label(downloadDirGroup, SWT.LEFT);
        label.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.downloadDir"));
        label.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.downloadDir.tooltip"));
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
         gridData.horizontalSpan = 1;
         gridData.widthHint = 250;
        label.setLayoutData(gridData);
        // With two columns, the label takes column 1 and this spacer takes column 2, so the folder
        // field and Browse button share the next row.
        tabForward(downloadDirGroup);
        
       //Create the downloadDir field
	     downloadDir = new Text(downloadDirGroup, SWT.BORDER | SWT.H_SCROLL);
	      gridData = new GridData();
	      gridData.widthHint = 200;
	      gridData.grabExcessHorizontalSpace = true;
	     gridData.horizontalSpan = 1;
	     downloadDir.setLayoutData(gridData);
	      // Starts read-only and disabled; initializeValues then sets both to match the saved
	      // checkbox state.
	      downloadDir.setEditable(false);
	      downloadDir.setEnabled(false);
	      downloadDir.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.downloadDir.tooltip"));
	      
	      //create "browse" button for downloadDir
	      downloadBrowse = new Button(downloadDirGroup, SWT.PUSH);
	      gridData = new GridData();
	      gridData.horizontalAlignment = GridData.END;
	     gridData.horizontalSpan = 1;
	      downloadBrowse.setLayoutData(gridData);
                downloadBrowse.setEnabled(false);
                downloadBrowse.setText(PortletLogViewerPlugin.getResourceString("FTPWindow.downloadDirChoose"));
                
                downloadBrowse.setToolTipText(PortletLogViewerPlugin.getResourceString("FTPWindow.downloadDirChoose.tooltip"));
                       downloadBrowse.addSelectionListener( new DownloadBrowseSelectionListener(this));
                       
        WorkbenchHelp.setHelp(composite,"com.ibm.wpstools.logviewer.doc.viewer_add_ftp");
		// Runs after every widget it writes to exists; each setText on a field with a modify
		// listener fires it, so OK is rechecked as values load.
		initializeValues();
	  	  
		return composite;
	  
}
	
	public void initializeValues() {
		//initialize values
		IPreferenceStore store = PortletLogViewerPlugin.getDefault()
		.getPreferenceStore();
		
		// IPreferenceStore returns an empty string for an unset key, so a first run shows blank
		// fields.
		hostname.setText(store.getString("REMOTE_SERVER"));
		username.setText(store.getString("USERNAME"));
		// a password saved in the preferences by an earlier version is read until the next save moves it
		try {
			password.setText(SecurePreferencesFactory.getDefault().node("com.ibm.wpstools.portletlogviewer")
				.get("PASSWORD", store.getString("PASSWORD")));
		} catch (Exception e) { // the secure storage cannot be read: the password is typed again
		}
		// An unset boolean reads as false, so both checkboxes start cleared on a first run.
		savePassword.setSelection(store.getBoolean("SAVE_PASSWORD"));
		String portField = store.getString("PORT");
		// A blank stored port, as on a first run, falls back to 21, the standard FTP control port.
		if (portField.trim().length()>0)
			port.setText(portField);
		else port.setText("21");
		path.setText(store.getString("REMOTE_PATH"));
		downloadDir.setText(store.getString("DOWNLOAD_PATH"));
		downloadCopy.setSelection(store.getBoolean("DOWNLOAD_DATA"));
		
		// SWT does not fire selection events for setSelection, so the widgets that depend on the
		// checkbox are matched to the loaded state here.
		downloadBrowse.setEnabled(downloadCopy.getSelection());
		downloadDir.setEnabled(downloadCopy.getSelection());
		downloadDir.setEditable(downloadCopy.getSelection());
		
		setOKButtonEnabled(validInput());
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setText(PortletLogViewerPlugin.getResourceString("Button.Run"));
		getButton(IDialogConstants.CANCEL_ID).setText(PortletLogViewerPlugin.getResourceString("Button.Exit"));
		// JFace builds the dialog area before the button bar, so the check run in initializeValues
		// comes before the OK button exists; it is repeated here once it does.
		setOKButtonEnabled(validInput());
	}
	
	/**
	 * Adds an empty label that fills one grid cell, used to skip a column so the next control
	 * starts in the intended cell.
	 */
	private void tabForward(Composite bucket) {
		 // empty spacer label filling one grid cell
	        Label tab2 = new Label(bucket, SWT.NONE);
	        GridData gridData2 = new GridData();
	        gridData2 = new GridData();
	        gridData2.horizontalAlignment = GridData.BEGINNING;
	        gridData2.grabExcessHorizontalSpace = false;
	        gridData2.verticalAlignment = GridData.CENTER;
	        gridData2.grabExcessVerticalSpace = false;
	        tab2.setLayoutData(gridData2);       
	}
	
	 /**
	  * Shows a wait cursor, checks and saves the input, and opens the log file list;
	  * super.okPressed is never called, so this method does not close the dialog.
	  */
	 protected void okPressed() {
		 
		  Cursor cursor = getShell().getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
			getShell().setCursor(cursor);
		 
		 // saveValuesEntered needs a non-blank path, which this check guarantees before it runs.
		 if (validInput()){
			 try{//open the list of log files
				 saveValuesEntered(); 
				 ListLogFilesDialog viewer = new ListLogFilesDialog(getShell() , 
						source,
						portValue,
						host,
						user,
						pwd,
						downloadDirectory,
						pathStr,
						location,
						 displayLocation,
						 downloadData);
				// The cursor is reset before open, so the wait cursor is not left on while the
				// file list is shown.
				getShell().setCursor(null);
				viewer.open();
			 }
			 catch(Exception edev){
				 getShell().setCursor(null);
				 MessageDialog.openError(ourShell, PortletLogViewerPlugin.getResourceString("errorMessageTitle"), edev.toString());
			 }
		 }else{//entered information was invalid
			 getShell().setCursor(null);
			 MessageDialog.openError(ourShell, PortletLogViewerPlugin.getResourceString("errorMessageTitle"), PortletLogViewerPlugin.getResourceString("invalidInput.errorMessage"));
		 }
		 // Every branch ends here with the normal cursor restored.
		 getShell().setCursor(null);
	}

  /** The selection listeners of this dialog's buttons enable OK as the input changes. */
  public void setOKButtonEnabled(boolean enabled) {
	  super.setOKButtonEnabled(enabled);
  }

  public void setDir(String dir) {
		downloadDir.setText(dir);
	}
  
  /**
   * Copies the widgets into the package fields used by okPressed, builds the FTP URLs and writes
   * the settings back; the path must be non-blank, because charAt(0) on an empty string throws.
   */
  public void saveValuesEntered(){
	  source = LogSource.SOURCE_FTP;
	  host = hostname.getText().trim();
	  downloadDirectory = downloadDir.getText().trim();
	  downloadData = downloadCopy.getSelection();
	  savepwd = savePassword.getSelection();
		 // put a default in case the port is blank
		  portValue = 0;
		  try{
			  // Parses the untrimmed text; text that does not parse falls back to 21, so "" gives
			  // 21 while "2121" gives 2121.
			  portValue = Integer.valueOf(port.getText()).intValue();
		  }catch(NumberFormatException nfe){//just set a default
			  portValue = 21;
		  }
	  user = username.getText().trim();
	  pwd = password.getText();
	  
	  //make sure the pathStr have the format of / dir1 / dir2 / dir3..../....../dir5 /  as necessary
	  pathStr = path.getText().trim();
	  
	  // Capacity leaves room for a leading and a trailing slash added below.
	  StringBuffer temp = new StringBuffer(pathStr.length() + 2);
	  
	  // Worked trace: "logs\app" gets a leading "/", its backslash becomes "/" and a trailing "/"
	  // is added, giving "/logs/app/"; "/logs/" passes through unchanged.
	  if ((pathStr.charAt(0) != '\\') && (pathStr.charAt(0) != '/'))
		  temp.append("/");
	  
	  for (int i = 0; i < pathStr.length(); i ++){
		   if (pathStr.charAt(i) == '\\')
			   temp.append("/");
		   else
			   temp.append(pathStr.charAt(i));
	   }//for
	  
	  if (temp.charAt(temp.length()-1) != '/'){
		  temp.append('/');
	  }
	  
	  pathStr = temp.toString();
	  location = "ftp://"+user+":"+pwd+"@"+host+":"+portValue+pathStr;
	  displayLocation = "ftp://"+user+":xxx@"+host+":"+portValue+pathStr;
	  
	  IPreferenceStore store = PortletLogViewerPlugin.getDefault().getPreferenceStore();
	  store.setValue("REMOTE_SERVER", host);
	  store.setValue("USERNAME", user);
	  // the password is kept encrypted in the secure storage, never in the preferences
	  try {
	  ISecurePreferences secure = SecurePreferencesFactory.getDefault().node("com.ibm.wpstools.portletlogviewer");
	  // A ticked box stores the password with encryption requested, an unticked one removes any
	  // saved copy, and flush writes the change out.
	  if (savepwd)
      	secure.put("PASSWORD", pwd, true);
      else //blank it out if it was previously saved
      	secure.remove("PASSWORD");
	  secure.flush();
	  } catch (Exception e) { // no secure storage to keep it in: the password is not saved
	  }
	  // The plain preference key is cleared on every save, whether or not the secure storage
	  // worked.
	  store.setValue("PASSWORD", "");
      store.setValue("SAVE_PASSWORD", savepwd);
      // The port is saved as typed rather than as parsed, so a blank port is saved blank and
      // reloads as 21.
      store.setValue("PORT", port.getText().trim());
      // The normalized path is saved, so it reloads with its slashes already fixed.
      store.setValue("REMOTE_PATH", pathStr);
	  store.setValue("DOWNLOAD_DATA", downloadData);
	  store.setValue("DOWNLOAD_PATH", downloadDirectory);
  }
  
  /**
   * Receives the KeyDown events registered on each text field and reruns the same check as the
   * modify listeners.
   */
  public void handleEvent(Event event) {
	    //ensure buttons are set correctly
	    setOKButtonEnabled(validInput());
	  }
  
	/**
	 * Returns true only when host, path, user and password are non-blank, the port parses below
	 * 65536, and a folder is set whenever download-copy is ticked; any exception leaves it false.
	 */
	final boolean validInput() {
		boolean validInput = false;
		// Integer.valueOf throws on a blank port, so "" reaches the catch and gives false, while
		// "70000" parses but fails the 65536 bound.
		try {
			// Is the port OK
			boolean badport = false;
			String validateport = port.getText().trim ();
            if (validateport.trim().length() > 0 
			    && (Integer.valueOf(validateport).intValue() < 65536))
				badport = true;
			// look for empty values in the required fields
			if (!hostname.getText().trim().equals("") 
			    &&!path.getText().trim().equals("")
			    &&!username.getText().trim().equals("")
			    &&!password.getText().trim().equals("")
			    && (Integer.valueOf(port.getText().trim()).intValue() < 65536)
			    && (!downloadCopy.getSelection()||(downloadCopy.getSelection() && !downloadDir.getText().trim().equals("")))) {
				validInput = true;
			}
		} catch (Exception e) {
			// Ignore exception - invalid input
		}
		return validInput;
	}
}
