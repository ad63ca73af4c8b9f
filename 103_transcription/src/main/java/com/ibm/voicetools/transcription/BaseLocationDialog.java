/*
 * Dialog that edits a base location string and classifies it as a filesystem directory, a jar or
 * zip archive, or a URI. createDialogArea builds a text field, three radio buttons and a Browse
 * button, then guesses the type from the incoming string. Both the radio buttons and setBaseType
 * go through setSelectedType, which records the type and disables Browse only for URI. Browse
 * opens a directory chooser or an archive chooser according to the current type and writes the
 * choice into the text field. okPressed copies that field back into baseLocationString, which
 * getBaseLocation returns.
 */
package com.ibm.voicetools.transcription;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for selecting a base location string.
 *
 */

public class BaseLocationDialog extends ToolsBasicDialog {

	private Button buttonBrowse = null;
	private Button buttonJar = null;
	private Button buttonURI = null;
	private Button buttonFileSys = null;
	private Text baseLocation = null;

	public static final int BASE_LOCATION_TYPE_FILESYSTEM = 0;	
	public static final int BASE_LOCATION_TYPE_URI = 1;	
	public static final int BASE_LOCATION_TYPE_JARFILE = 2;	

	private final int BROWSE_BUTTON_ID = 1025;	
	private final int BASE_LOC_TEXT_ID = 1027;	

	/**
	 * Holds the constructor's string until OK is pressed, then the text field's contents;
	 * setBaseLocation also replaces it.
	 */
	private String baseLocationString = null;
	/**
	 * Defaults to JARFILE, but when the dialog opens without a string no radio button is selected,
	 * while Browse stays enabled.
	 */
	private int baseLocationType = BASE_LOCATION_TYPE_JARFILE;

	
	/**
	 * BaseLocationDialog constructor.
	 * @param parent org.eclipse.swt.widgets.Shell
	 */
	public BaseLocationDialog(Shell parent, String baseLoc) {
		super(parent, TranscriptionPlugin.getResourceString("TranscriptionEditor.DirectoryDialog.title"));
		baseLocationString = baseLoc;
	}

	/** 
	*   Creates a Dialog area
	*/
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		Composite comp = null;
		
		// Spacer
		 createSpacer(createComposite(container, 10, 1));
		
		comp = createComposite(container, 1, 2);		
		createLabel(comp, TranscriptionPlugin.getResourceString("TranscriptionEditor.BaseLocation"));
		baseLocation = createTextField(comp, BASE_LOC_TEXT_ID, "", 700, null, 350);
		
		// Spacer
		createSpacer(createComposite(container, 15, 1));

		
		// Three columns place the three radio buttons on one row.
		Group modeGroup = new Group(container, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		modeGroup.setLayout(layout);
		modeGroup.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false));		

		buttonFileSys = new Button(modeGroup, SWT.RADIO);
		buttonFileSys.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.BaseLocationType.Filesystem"));
		buttonFileSys.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setSelectedType(BASE_LOCATION_TYPE_FILESYSTEM);
			}
		});
		buttonFileSys.setToolTipText(TranscriptionPlugin.getResourceString("TranscriptionEditor.FileSysButton.tooltip"));

		buttonJar = new Button(modeGroup, SWT.RADIO);
		buttonJar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setSelectedType(BASE_LOCATION_TYPE_JARFILE);
			}
		});		
		buttonJar.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.BaseLocationType.JarFile"));
		buttonJar.setToolTipText(TranscriptionPlugin.getResourceString("TranscriptionEditor.JarButton.tooltip"));
		
		buttonURI = new Button(modeGroup, SWT.RADIO);
		buttonURI.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setSelectedType(BASE_LOCATION_TYPE_URI);
			}
		});		
		buttonURI.setToolTipText(TranscriptionPlugin.getResourceString("TranscriptionEditor.URIButton.tooltip"));
		buttonURI.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.BaseLocationType.URI"));

		// Browse does nothing for URI; updateButtons afterwards reapplies the enabled state for
		// the current type.
		class browseSelecter extends SelectionAdapter {
			public void widgetSelected(SelectionEvent event) {
				if (getBaseType() == BASE_LOCATION_TYPE_FILESYSTEM )
					doDirectoryBrowse();
				else if (getBaseType() == BASE_LOCATION_TYPE_JARFILE )
					doJarBrowse();
				
				updateButtons();
			}
		}

		comp = createComposite(container, 1, 3);
		buttonBrowse = createPushButton(comp, BROWSE_BUTTON_ID, TranscriptionPlugin.getResourceString("TranscriptionEditor.BrowseButton.label"), new browseSelecter(), 1); 		
		buttonBrowse.setToolTipText(TranscriptionPlugin.getResourceString("TranscriptionEditor.BrowseButton.tooltip"));

		// Set buttons to reflect the location type
		if (baseLocationString != null) {
			
				setBaseLocation(baseLocationString);				
				if (baseLocationString.endsWith(".jar")) 
					setBaseType(BASE_LOCATION_TYPE_JARFILE);
				else if (baseLocationString.indexOf(':') > 2) 
					setBaseType(BASE_LOCATION_TYPE_URI);
				else 
					setBaseType(BASE_LOCATION_TYPE_FILESYSTEM);
				
		}
		
		// Enable, disable buttons
		updateButtons();

		
		return container;		
	}
	
	/**
	 * Opens a directory chooser; a cancelled chooser returns null and leaves the location
	 * unchanged.
	 */
	protected void doDirectoryBrowse() {
			
			DirectoryDialog dlg = new DirectoryDialog(getShell());
			dlg.setText(TranscriptionPlugin.getResourceString("TranscriptionEditor.DirectoryDialog.title"));
			dlg.setMessage(TranscriptionPlugin.getResourceString("TranscriptionEditor.DirectoryDialog.message"));
			
			String path = dlg.open();
			if (path != null) {
				setBaseLocation(path);
			}		
	}
	

	/**
	 * Lets the user pick an archive; the first filter shows both .jar and .zip files, and the
	 * other two narrow the list to one kind.
	 */
	private void doJarBrowse() {
		String [] nameFilters;
		String [] extensionFilters;
		
		FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
		
		// file type filters
		nameFilters = new String[3];
		nameFilters[0] = "Archive Files (*.jar;*.zip)";	
		nameFilters[1] = "Jar Files (*.jar)";	
		nameFilters[2] = "Zip Files (*.zip)";	
		extensionFilters = new String[3];
		extensionFilters[0] = "*.jar;*.zip";	
		extensionFilters[1] = "*.jar";	
		extensionFilters[2] = "*.zip";	
		dlg.setFilterNames(nameFilters);
		dlg.setFilterExtensions(extensionFilters);
		
		String path = dlg.open();
		if (path != null) {
			setBaseLocation(path);
		}
	}
	
	/**
	 * Only Browse depends on the type: it is disabled for URI and enabled for filesystem and jar.
	 */
	private void updateButtons() {
		
		boolean uriFlag = (getBaseType() == BASE_LOCATION_TYPE_URI);
		buttonBrowse.setEnabled(!uriFlag);
	}

	public String getBaseLocation() {
		return baseLocationString;
	}

	/**
	 * The null check lets this be called before createDialogArea has built the text field; the
	 * string is stored either way.
	 */
	public void setBaseLocation(String baseLoc) {
		baseLocationString = baseLoc;
		if (baseLocation != null)
			baseLocation.setText(baseLoc);
	}
		
	private int getBaseType() {
		return baseLocationType;
	}
	
	/**
	 * Selects the matching radio button in code, then applies the same handling as a user click.
	 * An unknown type selects no button but is still stored.
	 */
	private void setBaseType(int type) {
		
		switch (type) {
		case BASE_LOCATION_TYPE_FILESYSTEM :
			buttonFileSys.setSelection(true);
			break;
		case BASE_LOCATION_TYPE_URI :
			buttonURI.setSelection(true);
			break;
		case BASE_LOCATION_TYPE_JARFILE :
			buttonJar.setSelection(true);
			break;
		}
		setSelectedType(type);
	}
	
	/**
	 * Called by the radio listeners and by setBaseType; records the type that the browse handler
	 * and updateButtons read.
	 */
	private void setSelectedType(int type) {
		
		switch (type) {
		case BASE_LOCATION_TYPE_FILESYSTEM :
			buttonBrowse.setEnabled(true);
			break; 
		case BASE_LOCATION_TYPE_URI :
			buttonBrowse.setEnabled(false);
			break; 
		case BASE_LOCATION_TYPE_JARFILE :
			buttonBrowse.setEnabled(true);
			break; 
		};
		
		baseLocationType = type;
		
	}
	
	/**
	 * The text is read before super.okPressed closes the dialog and disposes the field, so
	 * getBaseLocation still returns it afterwards.
	 */
	protected void okPressed() {
		
		baseLocationString = baseLocation.getText();
		super.okPressed();
	}

	
}
