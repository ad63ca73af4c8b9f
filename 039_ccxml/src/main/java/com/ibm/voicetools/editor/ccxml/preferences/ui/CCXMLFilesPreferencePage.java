package com.ibm.voicetools.editor.ccxml.preferences.ui;

import org.eclipse.wst.xml.ui.internal.preferences.EncodingSettings;
import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.preferences.CommonPreferenceNames;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.sed.preferences.ui.AbstractPreferencePage;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;

import java.net.URL;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

public class CCXMLFilesPreferencePage extends AbstractPreferencePage {
	// number of DTD choices, read from the resource bundle
	Integer num = new Integer(CCXMLResourceHandler.getString("CCXMLDTDNUM")); //$NON-NLS-1$
	/**
	 * This stays null until defaults are applied or stored values are loaded, and
	 * storeValuesForCreatingOrSavingGroup calls toString on it.
	 */
	Integer whichRadioButton; // which of the radio buttons is selected in GUI
	/**
	 * The array is sized once from num, and all indexing assumes indexes 0 to num-1, with the last
	 * index being the custom DTD choice.
	 */
	Button [] prefButtons = new Button[num.intValue()]; // radio buttons are stored here when they are made.
	Text customDTDPath; // used for storing and *retrieving a location specified by the user to certain DTD
	/**
	 * The selected index is stored under this key as a decimal string.
	 */
	static String RADIOSELECT = "CCXMLDTDValue"; // value for the preferences //$NON-NLS-1$
	String dtdString = null; // current text of the custom DTD path
	static String CUSTOM_DTD_PATH = "CCXMLCustomDTDPath"; //$NON-NLS-1$
	
	protected Combo fEndOfLineCode = null;
	protected EncodingSettings fEncodingSettings = null;

	
	/**
	 * The store is keyed by the same content type ID used by the annotations and colour pages.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.CCXML");
	}
	
	protected void doSavePreferenceStore() {
		CommonPreferencesPlugin.getDefault().savePreferenceStore("com.ibm.sed.manage.CCXML");
	}
	
	protected Control createContents(Composite parent) {
		
		Composite outerParent = (Composite) super.createContents(parent);
		createContentsForCreatingOrSavingGroup(outerParent);
		
		setSize(outerParent);
		// Preferences are loaded only after the controls exist, because the initialize methods
		// write into those controls.
		loadPreferences();
		return outerParent;
	}
	protected void createContentsForCreatingOrSavingGroup(Composite outerParent) {
		Group group;
		Composite composite;
		group = createGroup(outerParent, 2);
		group.setText(ResourceHandler.getString("Creating_or_saving_files"));
		
		composite = createComposite(group, 1);
		createLabel(composite, ResourceHandler.getString("End-of-line_code_desc")); //$NON-NLS-1$
		
		composite = createComposite(group, 2);
		GridData gd = (GridData) composite.getLayoutData();
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		
		createLabel(composite, ResourceHandler.getString("End-of-line_code")); //$NON-NLS-1$
		
		fEndOfLineCode = createDropDownBox(composite);
		fEndOfLineCode.add(CommonPreferenceNames.LF);
		fEndOfLineCode.add(CommonPreferenceNames.CR);
		fEndOfLineCode.add(CommonPreferenceNames.CRLF);
		fEndOfLineCode.add(CommonPreferenceNames.NO_TRANSLATION);
		
		WorkbenchHelp.setHelp(fEndOfLineCode, "com.ibm.voicetools.editor.ccxml.doc.ccxml_files_pref"); //$NON-NLS-1$

		// create group box pop up
		Group group2 = createGroup(outerParent, 1);
		group2.setText(CCXMLResourceHandler.getString("CCXMLPropertyPage.Document_Type_Definition")); //$NON-NLS-1$
		// number of DTD choices from the resource bundle
		Integer num = new Integer(CCXMLResourceHandler.getString("CCXMLDTDNUM"));
		// create container for radio buttons in group box data
		Composite composite2 = createComposite(group2, 1);
		// Create radio buttons
		for (int i = 0; i < num.intValue(); i++) {
			// Button i carries Integer i as its data, which DTDDialog reads back. Its label key is
			// built from the index, for example "CCXMLDTDDesc.0" and "CCXMLDTDDesc.1".
			prefButtons[i] = createRadioButton(composite2, i, CCXMLResourceHandler.getString("CCXMLDTDDesc."+Integer.toString(i)), new SelectionAdapter () {
				public void widgetSelected(SelectionEvent e) {
					DTDDialog(e);
				}
			});
		}
		// create blank line
		createComposite(group2, 1);
		// create layout data to dtd path textbox
		// create text box for file location of dtd.  When not editable, it is not available, else it is...
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// data is created so that the buttons are not necessarily in line with the text.
		data.horizontalIndent = 20;
		// The path box sits in the same composite as the radio buttons, indented 20 pixels.
		customDTDPath = new Text(composite2, SWT.BORDER | SWT.SINGLE);
		customDTDPath.setLayoutData(data);
		// Every edit revalidates the path and updates the page's valid state.
		customDTDPath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				customDTDDialog(e);
			}
		});
		WorkbenchHelp.setHelp(composite2, "com.ibm.voicetools.editor.ccxml.doc.ccxml_files_pref");
		
		customDTDPath.setToolTipText(CCXMLResourceHandler.getString("CCXMLDTDToolTip"));
		
	}

	protected void createContentsForCreatingGroup(Composite outerParent) {
		Group group;
		
		group = createGroup(outerParent, 1);
		group.setText(ResourceHandler.getString("Creating_files"));
		
		createLabel(createComposite(group, 1), ResourceHandler.getString("Encoding_desc"));
		
		fEncodingSettings = new EncodingSettings(group, ResourceHandler.getString("Encoding"));
		WorkbenchHelp.setHelp(fEncodingSettings, "com.ibm.voicetools.editor.ccxml.doc.ccxml_files_pref");
	}
	
	// DTDDialog just sets things enabled and diabled based on what is currently done
	final void DTDDialog(SelectionEvent e) {
		// The cast relies on createRadioButton having stored an Integer as the button data.
		whichRadioButton = (Integer) e.widget.getData();
		for (int i = 0; i < num.intValue(); i++) {
			// Selections are set by hand so that exactly one button matches whichRadioButton.
			if (i != whichRadioButton.intValue()) {
				(prefButtons[i]).setSelection(false);
			} else {
				(prefButtons[i]).setSelection(true);
			}
		}		
		
		// if the custom radio button isn't selected, the custom text appears grayed out
		if (whichRadioButton.intValue() < (num.intValue()-1)) {
			// Only the last index enables the path box; for example, with num 3, indexes 0 and 1
			// disable it and index 2 enables it.
			customDTDPath.setEnabled(false);
			customDTDPath.setEditable(false);
			setErrorMessage(null);
			setValid(true);
			updateApplyButton();
		} else {
			customDTDDialog(null);
			customDTDPath.setEnabled(true);
			customDTDPath.setEditable(true);		
		}
	}

	// Validates the custom DTD path when the text box is changed
	private void customDTDDialog(ModifyEvent e) {
		// If the text contains a colon, it must be a valid URL.
		boolean valid = true;
		// get the new string from the text box.

		dtdString = customDTDPath.getText();
		if (dtdString != null) {
			if (dtdString.length() > 0) {	
				// Only text containing a colon goes through java.net.URL, which rejects an unknown
				// or missing protocol. Empty text and text without a colon are accepted unchecked.
				if (dtdString.indexOf(":") != -1) {
					try {
						URL url = new URL(dtdString);
						valid = true;
						setErrorMessage(null);
					} catch(Exception exe) {
						valid = false;
						setErrorMessage(CCXMLResourceHandler.getString("CCXMLDTDError"));
					}
				} else {
					valid = true;
					setErrorMessage(null);	
				}
			} else {
				valid = true;
				setErrorMessage(null);
			}
		} else {
			// if string is null, no error message.
			valid = true;
			setErrorMessage(null);
		}
		// A false value here marks the page invalid, which keeps JFace from accepting OK until the
		// text is corrected.
		setValid(valid);
		updateApplyButton();
	}
	
	
	protected void performDefaults() {
		// This page's own controls are reset before the base defaults run.
		performDefaultsForCreatingOrSavingGroup();
		super.performDefaults();
	}
	
	protected void performDefaultsForCreatingOrSavingGroup() {
		/* end of line code */
		String text = getPreferenceStore().getDefaultString("endOfLineCode");//$NON-NLS-1$
		// An empty default means NO_TRANSLATION, which mirrors storeValuesForCreatingOrSavingGroup
		// storing NO_TRANSLATION as "".
		if (text.length() > 0)
			fEndOfLineCode.setText(text);
		else
			fEndOfLineCode.setText(CommonPreferenceNames.NO_TRANSLATION);		
		
		// initialize the radio button clicked
		whichRadioButton = new Integer(0);
		// Index 0 is the default choice, which requires num to be at least 1.
		prefButtons[0].setSelection(true);
		// set selections off for all other buttons	
		for(int i = 1; i < num.intValue(); i++) {
			prefButtons[i].setSelection(false);
		}

		// set the dtdString to the default Value (which is an empty string)
		customDTDPath.setText("");
		customDTDPath.setEnabled(false);
		customDTDPath.setEditable(false);		
		
	}
	
	protected void performDefaultsForCreatingGroup() {
		fEncodingSettings.resetToDefaultEncoding();
	}
	
	protected void initializeValues() {
		initializeValuesForCreatingOrSavingGroup();
	}

	protected void initializeValuesForCreatingOrSavingGroup() {
		/* end of line code */
		String text = getPreferenceStore().getString("endOfLineCode");//$NON-NLS-1$
		if (text.length() > 0)
			fEndOfLineCode.setText(text);
		else
			fEndOfLineCode.setText(CommonPreferenceNames.NO_TRANSLATION);

		// save the custom DTD string (even if it is empty
		dtdString = getPreferenceStore().getString(CUSTOM_DTD_PATH);
		
		// check for cached value of selected radio button
		String test = new String(getPreferenceStore().getString(RADIOSELECT));
		// An empty value means nothing has been stored yet, so index 0 is used. A non-numeric
		// value makes new Integer throw NumberFormatException.
		if (test.length() > 0) {
			whichRadioButton = new Integer(test);
			// if for some reason the source file has an erroneous value,
			// set otherwise as the last value of the buttons
			if (whichRadioButton.intValue() >= num.intValue()) {
				// Values at or above num are clamped to the last index; for example, num 3 with a
				// stored "5" gives 2.
				whichRadioButton = new Integer(num.intValue()-1);
			}
			// otherwise, the value was input correctly
		} else {
			whichRadioButton = new Integer(0);
		}
		// set dtdString to whatever was stored.
		if (dtdString.length() > 0) {
			// Setting the text fires the modify listener, so a stored path is revalidated as it
			// loads.
			customDTDPath.setText(dtdString);
		}
		// set the cached radio button to the selection
		// From here on, look at the button pressed, and see if the URL should be grayed out or not
		// The url should only be selectable if that button is on (which should be) the last one.
		if (whichRadioButton.intValue() < num.intValue()-1) {
			// Both branches select the stored button and differ only in whether the path box is
			// enabled.
			prefButtons[whichRadioButton.intValue()].setSelection(true);
			customDTDPath.setEnabled(false);
			customDTDPath.setEditable(false);
		} else {
			// Here, the value is the last button, so the custom path is editable
			prefButtons[whichRadioButton.intValue()].setSelection(true);
			customDTDPath.setEnabled(true);
			customDTDPath.setEditable(true);
		}		
	}

	protected void initializeValuesForCreatingGroup() {
		String tag = getPreferenceStore().getString("outputCodeset");//$NON-NLS-1$
		fEncodingSettings.setIANATag(tag);
	}
	
	protected void storeValues() {
		storeValuesForCreatingOrSavingGroup();
	}

	protected void storeValuesForCreatingOrSavingGroup() {
		/* end of line code */
		String text = fEndOfLineCode.getText();
		// NO_TRANSLATION is stored as "", the reverse of the mapping used when loading and
		// resetting.
		if (text.compareTo(CommonPreferenceNames.NO_TRANSLATION) == 0)
			getPreferenceStore().setValue("endOfLineCode", ""); //$NON-NLS-1$ //$NON-NLS-2$
		else
			getPreferenceStore().setValue("endOfLineCode", text); //$NON-NLS-1$
		// store the index of the selected radio button
		getPreferenceStore().setValue(RADIOSELECT, whichRadioButton.toString());
		
		if (customDTDPath.getText().length()>0) {
			getPreferenceStore().setValue(CUSTOM_DTD_PATH, customDTDPath.getText());
		} else {
			getPreferenceStore().setValue(CUSTOM_DTD_PATH, "");
		}
	}

	protected void storeValuesForCreatingGroup() {
		getPreferenceStore().setValue("outputCodeset", fEncodingSettings.getIANATag());//$NON-NLS-1$
	}
	
	public boolean performOk() {
		boolean ok = super.performOk();
		// The store is written to disk whatever the base performOk returned.
		doSavePreferenceStore();
		
		return ok;
	} 
	
	/**
	 * Creates and returns a button with the given label and selection.
	 * 
	 * @param text
	 *            the text for the button
	 * @param listener
	 *            a selection adapter or <code>null</code> if no listener
	 *            is to be installed
	 * @return the radio button
	 */
	protected Button createRadioButton(Composite parent, int data_value, String text, SelectionAdapter listener) {
		Button button = new Button(parent, SWT.RADIO);
		if (text != null) {
			button.setText(text);
		}
		if (listener != null) {
			button.addSelectionListener(listener);
		}
		// save the data value
		Integer data = new Integer(data_value);
		// The index is boxed as an Integer so DTDDialog can cast the button data back.
		button.setData(data);
		return button;
	}	
}
