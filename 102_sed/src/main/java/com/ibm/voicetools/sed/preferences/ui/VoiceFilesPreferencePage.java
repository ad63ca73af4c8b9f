/*
 * Provides a preference page for the end-of-line code used when creating or saving files. Its
 * preference store is fetched from CommonPreferencesPlugin by content-type id. createContents
 * builds the inherited base, adds a group with a drop-down of LF, CR, CRLF and a no-translation
 * choice, then sizes the page and loads preferences. The "endOfLineCode" key holds an empty string
 * for no translation: loading maps an empty value to the NO_TRANSLATION entry, and storing maps
 * that entry back to an empty string. performOk runs the superclass first and then saves the store
 * for the same content-type id.
 */
package com.ibm.voicetools.sed.preferences.ui;

import org.eclipse.wst.xml.ui.internal.preferences.EncodingSettings;
import com.ibm.sed.preferences.CommonPreferenceNames;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.sed.preferences.ui.AbstractPreferencePage;
import com.ibm.voicetools.sed.edit.nls.VoiceResourceHandler;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class VoiceFilesPreferencePage extends AbstractPreferencePage {
	private final static String copyright = "(c) Copyright Acme Software 2001.";//$NON-NLS-1$

	/**
	 * Null until createContentsForCreatingOrSavingGroup runs, so the default, load and store
	 * methods that use it depend on createContents having built the page.
	 */
	protected Combo fEndOfLineCode = null;
	protected EncodingSettings fEncodingSettings = null;

	protected IPreferenceStore doGetPreferenceStore() {
		// Reading and saving use the same editorUniqueGetContentTypeId value, so the store that is
		// edited is the one that gets saved.
		return CommonPreferencesPlugin.getDefault().getPreferenceStore(editorUniqueGetContentTypeId());
	}

	protected void doSavePreferenceStore(){
		CommonPreferencesPlugin.getDefault().savePreferenceStore(editorUniqueGetContentTypeId());
	}

	protected Control createContents(Composite parent) {
		Composite base = (Composite) super.createContents(parent);
		// The combo is created here, before setSize and loadPreferences run on the base composite.
		createContentsForCreatingOrSavingGroup(base);

		setSize(base);
		loadPreferences();

		return base;
	}

	protected void createContentsForCreatingOrSavingGroup(Composite base) {
		// The two-column group puts the description label in a one-column composite, and the next
		// composite spans both columns.
		Group group = createGroup(base, 2);
		group.setText(VoiceResourceHandler.getString("Creating_or_saving_files")); //$NON-NLS-1$

		createLabel(createComposite(group, 1), VoiceResourceHandler.getString("End-of-line_code_desc")); //$NON-NLS-1$

		Composite composite = createComposite(group, 2);
		((GridData) composite.getLayoutData()).horizontalSpan = 2;
		((GridData) composite.getLayoutData()).grabExcessHorizontalSpace = true;
		createLabel(composite, VoiceResourceHandler.getString("End-of-line_code")); //$NON-NLS-1$
		fEndOfLineCode = createDropDownBox(composite);
		fEndOfLineCode.add(CommonPreferenceNames.LF);
		fEndOfLineCode.add(CommonPreferenceNames.CR);
		fEndOfLineCode.add(CommonPreferenceNames.CRLF);
		fEndOfLineCode.add(CommonPreferenceNames.NO_TRANSLATION);
	}

	protected void createContentsForCreatingGroup(Composite base) {
		Group group = createGroup(base, 1);
		group.setText(VoiceResourceHandler.getString("Creating_files")); //$NON-NLS-1$

		createLabel(createComposite(group, 1), VoiceResourceHandler.getString("Encoding_desc")); //$NON-NLS-1$

		fEncodingSettings = new EncodingSettings(group, VoiceResourceHandler.getString("Encoding")); //$NON-NLS-1$
	}

	protected void performDefaults() {
		// The combo is reset from the store's default before the superclass performs its own
		// defaults.
		performDefaultsForCreatingOrSavingGroup();
		super.performDefaults();
	}

	protected void performDefaultsForCreatingOrSavingGroup() {
		String code = getPreferenceStore().getDefaultString("endOfLineCode"); //$NON-NLS-1$
		// An empty default, "", is shown as the NO_TRANSLATION entry instead of a blank combo.
		if (code.length() > 0) {
			fEndOfLineCode.setText(code);
		} else {
			fEndOfLineCode.setText(CommonPreferenceNames.NO_TRANSLATION);
		}
	}

	protected void performDefaultsForCreatingGroup() {
		fEncodingSettings.resetToDefaultEncoding();

	}

	protected void initializeValues() {
		initializeValuesForCreatingOrSavingGroup();
	}

	protected void initializeValuesForCreatingOrSavingGroup() {
		String code = getPreferenceStore().getString("endOfLineCode"); //$NON-NLS-1$
		if (code.length() > 0) {
			fEndOfLineCode.setText(code);
		} else {
			fEndOfLineCode.setText(CommonPreferenceNames.NO_TRANSLATION);
		}
	}

	protected void initializeValuesForCreatingGroup() {
		String codeset = getPreferenceStore().getString("outputCodeset"); //$NON-NLS-1$
		fEncodingSettings.setEncoding(codeset);
	}

	protected void storeValues() {
		storeValuesForCreatingOrSavingGroup();
	}

	protected void storeValuesForCreatingOrSavingGroup() {
		String code = fEndOfLineCode.getText();
		// compareTo returning 0 means an exact text match. Choosing NO_TRANSLATION stores "",
		// while choosing CRLF stores the CommonPreferenceNames.CRLF text as shown in the combo.
		if (code.compareTo(CommonPreferenceNames.NO_TRANSLATION) == 0) {
			getPreferenceStore().setValue("endOfLineCode", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			getPreferenceStore().setValue("endOfLineCode", code); //$NON-NLS-1$
		}
	}

	protected void storeValuesForCreatingGroup() {
		getPreferenceStore().setValue("outputCodeset", fEncodingSettings.getEncoding()); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * Method declared on IPreferencePage
	 */
	public boolean performOk() {
		// The store is saved after the superclass has run, and the superclass result is passed
		// through unchanged.
		boolean ok = super.performOk();
		doSavePreferenceStore();
		return ok;
	}

/**
 * Returns the unique ID of the content type of the content to be edited by the receiver.
 */
protected String editorUniqueGetContentTypeId() {
	return ""; //$NON-NLS-1$
}
}
