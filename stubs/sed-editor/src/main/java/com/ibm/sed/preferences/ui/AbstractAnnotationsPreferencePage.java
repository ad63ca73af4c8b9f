/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences.ui;

import com.ibm.sed.preferences.CommonPreferencesPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Base of the annotation pages: for each annotation type of getAnnotationColorListModelArray()
 * (label, color key, show key, overview ruler key) a check box for the show key and one for the
 * overview ruler key, in the preferences of the content type; a validation aware page adds an
 * "analyze while typing" box that its subclass stores.
 */
public abstract class AbstractAnnotationsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	protected Button fAnalyzeWhileTyping;
	private Button[][] boxes;

	protected abstract String[][] getAnnotationColorListModelArray();

	protected abstract String getContentTypeID();

	protected boolean isValidationAware() {
		return false;
	}

	protected void performSaveValidationGroup() {
	}

	protected void performValidationGroupDefaults() {
	}

	public void init(IWorkbench workbench) {
	}

	protected IPreferenceStore doGetPreferenceStore() {
		return CommonPreferencesPlugin.getDefault().getPreferenceStore(getContentTypeID());
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout(2, false));
		String[][] model = getAnnotationColorListModelArray();
		boxes = new Button[model.length][2];
		for (int i = 0; i < model.length; i++) {
			for (int j = 0; j < 2; j++) {
				boxes[i][j] = new Button(composite, SWT.CHECK);
				boxes[i][j].setText(model[i][0] + (j == 0 ? "" : " (overview ruler)"));
				boxes[i][j].setSelection(getPreferenceStore().getBoolean(model[i][2 + j]));
			}
		}
		if (isValidationAware()) {
			fAnalyzeWhileTyping = new Button(composite, SWT.CHECK);
			fAnalyzeWhileTyping.setText("Analyze while typing");
			fAnalyzeWhileTyping.setSelection("validation_content_model".equals(getPreferenceStore().getString("editorValidationMethod")));
		}
		return composite;
	}

	protected void performDefaults() {
		String[][] model = getAnnotationColorListModelArray();
		for (int i = 0; i < model.length; i++) {
			for (int j = 0; j < 2; j++)
				boxes[i][j].setSelection(getPreferenceStore().getDefaultBoolean(model[i][2 + j]));
		}
		if (isValidationAware())
			performValidationGroupDefaults();
		super.performDefaults();
	}

	public boolean performOk() {
		String[][] model = getAnnotationColorListModelArray();
		for (int i = 0; i < model.length; i++) {
			for (int j = 0; j < 2; j++)
				getPreferenceStore().setValue(model[i][2 + j], boxes[i][j].getSelection());
		}
		if (isValidationAware())
			performSaveValidationGroup();
		CommonPreferencesPlugin.getDefault().savePreferenceStore(getContentTypeID());
		return true;
	}
}
