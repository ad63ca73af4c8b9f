/*
 * Builds a preference page where the user picks one of a fixed set of DTD/schema choices, read
 * from resource strings, with radio buttons, or, with the last button, types or browses for a
 * custom DTD location. createContents builds the widgets and then loads the stored values.
 * Selection and text listeners keep the custom text box and browse button enabled only for the
 * last button, and check the typed location as a URL. whichRadioButton and dtdString carry the
 * current choice between the listeners and storeValuesForCreatingDTD, which writes both under two
 * keys in the SSE UI plugin's preference store; performOk then saves that store to disk.
 */
package com.ibm.voicetools.editor.lxml.preferences.ui;

import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import com.ibm.sse.editor.preferences.PreferenceKeyGenerator;
import org.eclipse.wst.sse.ui.internal.preferences.ui.AbstractPreferencePage;
import org.eclipse.wst.xml.ui.internal.preferences.EncodingSettings;
import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;
import com.ibm.voicetools.model.lxml.contenttype.IContentTypeIdentifierForLXML;

import java.net.URL;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class creates the LXML files preference page.
 * 
 */
public class LXMLFilesPreferencePage extends AbstractPreferencePage {
	/**
	 * numbder of pre constructed DTD/schema stored in .propoerties file
	 */
	Integer num = new Integer(LXMLResourceHandler.getString("LXMLDTDNUM")); //$NON-NLS-1$

	/**
	 * which radio button is selected
	 */
	Integer whichRadioButton;

	/**
	 * radio button array
	 */
	Button[] prefButtons = new Button[num.intValue()];

	/**
	 * text box for custom DTD path
	 */
	Text customDTDPath;

	/**
	 * preference key for custom DTD path
	 */
	String customKey = PreferenceKeyGenerator.generateKey("LXMLCustomDTDPath", IContentTypeIdentifierForLXML.ContentTypeID_LXML); //$NON-NLS-1$

	/**
	 * preference key for radio button
	 */
	String valueKey = PreferenceKeyGenerator.generateKey("LXMLDTDValue", IContentTypeIdentifierForLXML.ContentTypeID_LXML); //$NON-NLS-1$

	/**
	 * DTD path
	 */
	String dtdString = null;

	/**
	 * the end of line code when saving
	 */
	protected Combo fEndOfLineCode = null;

	/**
	 * the encoding settings composite
	 */
	protected EncodingSettings fEncodingSettings = null;

	/**
	 * the list of names and their corresponding EOL codes
	 */
	private Vector fEOLCodes = null;

	/**
	 * Enabled and disabled together with customDTDPath, so browsing is possible only while the
	 * last radio button is selected.
	 */
	private Button customDTDBrowseButton;

	/**
	 * LXMLFilesPreferencePage constructor
	 */
	public LXMLFilesPreferencePage() {
		super();
	}

	/**
	 * @see com.ibm.sse.editor.preferences.ui.AbstractPreferencePage#getModelPreferences()
	 */
	protected Preferences getModelPreferences() {
		// Model preferences, the preference store and the save in doSavePreferenceStore all go to
		// the SSE UI plugin, so this page keeps no store of its own.
		return SSEUIPlugin.getDefault().getPluginPreferences();
	}

	/**
	 * @see com.ibm.sse.editor.preferences.ui.AbstractPreferencePage#doSavePreferenceStore()
	 */
	protected void doSavePreferenceStore() {
		SSEUIPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * @see IWorkbenchPreferencePage#getPreferenceStore()
	 */
	public IPreferenceStore getPreferenceStore() {
		return SSEUIPlugin.getDefault().getPreferenceStore();
	}

	protected Control createContents(Composite parent) {
		// The superclass builds the base composite, and the DTD group is added to it below.
		Composite composite = (Composite) super.createContents(parent);
		WorkbenchHelp.setHelp(composite, "com.ibm.sse.editor.xml.webx0060"); //$NON-NLS-1$
		createContentsForCreatingOrSavingGroup(composite);
		setSize(composite);
		// Runs after the widgets are built because the initialize methods below write the stored
		// choice straight into prefButtons, customDTDPath and customDTDBrowseButton.
		loadPreferences();
		return composite;
	}

	/**
	 * creates the DTD portion
	 * 
	 * @param composite
	 *            org.eclipse.swt.widgets.Composite
	 */
	protected void createContentsForCreatingOrSavingGroup(Composite composite) {
		Group group = createGroup(composite, 1);
		group.setText(LXMLResourceHandler.getString("LXMLPropertyPage.Document_Type_Definition")); //$NON-NLS-1$

		// Reads the same count resource as the field num; the loop fills the field array
		// prefButtons, which was sized from that field.
		final Integer num = new Integer(LXMLResourceHandler.getString("LXMLDTDNUM")); //$NON-NLS-1$

		// create the radio buttons
		Composite radioButtons = createComposite(group, 1);
		for (int i = 0; i < num.intValue(); i++) {
			// Button i is labelled by resource key LXMLDTDDesc.i, so with a count of 3 the keys
			// LXMLDTDDesc.0 to LXMLDTDDesc.2 must exist, and the last of them is the custom
			// choice.
			prefButtons[i] = createRadioButton(radioButtons, LXMLResourceHandler.getString("LXMLDTDDesc." + Integer.toString(i))); //$NON-NLS-1$

			prefButtons[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					DTDDialog(event);
				}
			});
		}// for

		// create the custom DTD textbox
		Composite wrapper = createComposite(group, 2);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);

		customDTDPath = new Text(wrapper, SWT.SINGLE | SWT.BORDER);
		customDTDPath.setLayoutData(gd);
		// Each edit re-checks the text, which can mark the page invalid and block Apply.
		customDTDPath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				customDTDDialog(event);
			}
		});

		customDTDPath.setToolTipText(LXMLResourceHandler.getString("LXMLDTDToolTip")); //$NON-NLS-1$

		WorkbenchHelp.setHelp(radioButtons, "com.ibm.voicetools.editor.lexicon.doc.lxml_files_pref"); //$NON-NLS-1$

		// create browse button
		customDTDBrowseButton = new Button(wrapper, SWT.PUSH);
		GridData bgd = new GridData();
		customDTDBrowseButton.setLayoutData(bgd);
		customDTDBrowseButton.setText(LXMLResourceHandler.getString("LXMLCustomDTDButtonText")); //$NON-NLS-1$
		customDTDBrowseButton.setToolTipText(LXMLResourceHandler.getString("LXMLCustomDTDButtonToolTip")); //$NON-NLS-1$
		customDTDBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				browseForCustomDTD();
			}
		});

	}

	protected void browseForCustomDTD() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		String[] extensionFiters = { "*.dtd" }; //$NON-NLS-1$
		fileDialog.setFilterExtensions(extensionFiters);
		String returnFile = fileDialog.open();
		if (returnFile != null) {
			String protocolURL = "file:///" + returnFile; //$NON-NLS-1$
			customDTDPath.setText(protocolURL);
			customDTDDialog(protocolURL);
		}
	}

	/**
	 * Finds which radio button is selected, defaulting to 0 when none is, and records it in
	 * whichRadioButton. Only the last index, num - 1, enables the custom path and the browse
	 * button: with num 3, index 2 enables them and 0 or 1 disables them.
	 */
	final void DTDDialog(SelectionEvent event) {
		whichRadioButton = new Integer(0);
		for (int i = 0; i < num.intValue(); i++) {
			if (prefButtons[i].getSelection()) {
				prefButtons[i].setSelection(true);
				whichRadioButton = new Integer(i);
			} else
				prefButtons[i].setSelection(false);
		}// for
		if (whichRadioButton.intValue() < num.intValue() - 1) {
			customDTDPath.setEnabled(false);
			customDTDBrowseButton.setEnabled(false);
			customDTDPath.setEditable(false);
		} else {
			customDTDPath.setEnabled(true);
			customDTDBrowseButton.setEnabled(true);
			customDTDPath.setEditable(true);
		}
	}

	private void customDTDDialog(ModifyEvent event) {
		customDTDDialog(customDTDPath.getText());
	}

	private void customDTDDialog(String dtdURLString) {
		dtdString = dtdURLString;
		boolean validDTD = true;
		if (dtdString != null) {
			if (dtdString.length() > 0 && dtdString.indexOf(":") != -1) {
				try {
					new URL(dtdString);
					validDTD = true;
					// NO OP if DTD is a valid URL
					setErrorMessage(null);
				} catch (Exception e) {
					validDTD = false;
					setErrorMessage(LXMLResourceHandler.getString("LXMLDTDError")); //$NON-NLS-1$
				} // Exception
			} else {
				validDTD = true;
				setErrorMessage(null);
			} // if
		} else {
			validDTD = true;
			setErrorMessage(null);
		} // if
		setValid(validDTD);
		// Refreshes Apply so that it follows the validity just set.
		updateApplyButton();
	}

	/**
	 * @see com.ibm.sse.editor.preferences.ui.AbstractPreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// The DTD controls are reset before the superclass defaults run.
		performDefaultsForDTD();
		super.performDefaults();
	}

	/**
	 * creates the default DTD (the first radio button)
	 */
	protected void performDefaultsForDTD() {
		// Defaults to the first choice and an empty, locked custom path.
		whichRadioButton = new Integer(0);
		prefButtons[0].setSelection(true);
		for (int i = 1; i < num.intValue(); i++)
			prefButtons[i].setSelection(false);
		customDTDPath.setText(""); //$NON-NLS-1$
		customDTDPath.setEnabled(false);
		customDTDBrowseButton.setEnabled(false);
		customDTDPath.setEditable(false);
	}

	/**
	 * @see com.ibm.sse.editor.preferences.ui.AbstractPreferencePage#initializeValues()
	 */
	protected void initializeValues() {
		initializeValuesForDTD();
	}

	/**
	 * inial DTD correct radio button and text box info
	 */
	protected void initializeValuesForDTD() {
		// set the values from the preference store
		dtdString = getPreferenceStore().getString(customKey);
		// getString yields an empty string when the key is unset, which selects index 0. Otherwise
		// the stored index is parsed, and a non-numeric value throws NumberFormatException.
		String value = new String(getPreferenceStore().getString(valueKey));
		if (value.length() > 0) {
			whichRadioButton = new Integer(value);
			// An index past the end is clamped to the last, custom choice: with num 3, a stored 5
			// becomes 2.
			if (whichRadioButton.intValue() >= num.intValue())
				whichRadioButton = new Integer(num.intValue() - 1);
		} else
			whichRadioButton = new Integer(0);
		// The stored custom path is shown even when a predefined choice keeps the text box
		// disabled.
		if (dtdString.length() > 0)
			customDTDPath.setText(dtdString);
		if (whichRadioButton.intValue() < num.intValue() - 1) {
			prefButtons[whichRadioButton.intValue()].setSelection(true);
			customDTDPath.setEnabled(false);
			customDTDBrowseButton.setEnabled(false);
			customDTDPath.setEditable(false);
		} else {
			prefButtons[whichRadioButton.intValue()].setSelection(true);
			customDTDPath.setEnabled(true);
			customDTDBrowseButton.setEnabled(true);
			customDTDPath.setEditable(true);
		}
	}

	/**
	 * @see com.ibm.sse.editor.preferences.ui.AbstractPreferencePage#storeValues()
	 */
	protected void storeValues() {
		// save the values
		storeValuesForCreatingDTD();
	}

	/**
	 * store the correspnding DTD radio button and text box values
	 */
	protected void storeValuesForCreatingDTD() {
		// The index is written as decimal text, the form initializeValuesForDTD parses back. If
		// the box is empty the custom key is cleared; otherwise dtdString, set by the last text
		// check, is saved.
		getPreferenceStore().setValue(valueKey, whichRadioButton.toString());
		if (customDTDPath.getText().length() > 0)
			getPreferenceStore().setValue(customKey, dtdString);
		else
			getPreferenceStore().setValue(customKey, ""); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// The store is saved to disk whatever the superclass returns, and that result is passed
		// on.
		boolean ok = super.performOk();
		// save preference store (for this plugin) to disk
		doSavePreferenceStore();
		return ok;
	}
}
