/*
 * Preference page that edits three stored settings: the default locale, picked from a read-only
 * combo of display labels, and two booleans shown as check boxes. createContents builds the
 * controls in three two-column composites, then fills them from the plugin's preference store.
 * Restore Defaults refills them from the store's default values, and OK writes them back.
 * VoiceToolkitLocale converts between the labels in the combo and the locale strings kept in the
 * store, and also yields the recognition engine locale that is stored alongside. A change of
 * locale is reported to the plugin at most once per save.
 */
package com.ibm.voicetools.ide;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class VoiceToolkitPreferencePage extends PreferencePage
		implements IWorkbenchPreferencePage, Listener {

	private static final int FAILED_VALUE = -1;

	protected Combo defaultLanguageCombo;
	protected Button aixCheckBox;
	protected Button confirmCheckBox;
	
	/**
	 * Built when the page object is created, from the plugin's resource bundle. It supplies the
	 * combo's labels and both directions of the mapping between labels and locales.
	 */
	private VoiceToolkitLocale voiceToolkitLocale = new VoiceToolkitLocale(VoiceToolkitPlugin.getResourceBundle());
	
	/**
	 * Display label of the locale last loaded or saved, not the locale code. storeValues compares
	 * the combo text against it to decide whether to notify the plugin.
	 */
	String originalLanguage;

	
/**
 * Creates a check box in the parent as a child of type of Button.BUTTON_CHECKBOX
 * with the text.
 */
protected Button createCheckBox(Composite parent, String text) {
	Button checkBox = new Button(parent, SWT.CHECK | SWT.LEFT);
	checkBox.setText(text);
	GridData gridData = new GridData(GridData.FILL);
	gridData.verticalAlignment = GridData.FILL;
	gridData.horizontalAlignment = GridData.FILL;
	checkBox.setLayoutData(gridData);
	return(checkBox);
}
/**
 * Creates a label followed by a text field holding the given initial text.
 */
private Text addLabelAndText(String name, String tooltip, Composite parent) {
	Label label = new Label(parent, SWT.LEFT);
	label.setText(name);

	Text text = new Text(parent, SWT.LEFT | SWT.BORDER);
	GridData gridData = new GridData();
	text.addListener(SWT.Modify, this);
	gridData.horizontalAlignment = GridData.FILL;
	gridData.grabExcessHorizontalSpace = true;
	gridData.verticalAlignment = GridData.CENTER;
	gridData.grabExcessVerticalSpace = false;
	text.setLayoutData(gridData);
	text.setText(tooltip);
	return text;
}
private Text createTextField(Composite parent) {
	Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
	text.addListener(SWT.Modify, this);

	GridData gridData = new GridData();
	gridData.horizontalAlignment = GridData.FILL;
	gridData.grabExcessHorizontalSpace = true;
	gridData.verticalAlignment = GridData.CENTER;
	gridData.grabExcessVerticalSpace = false;
	text.setLayoutData(gridData);
	return text;
}
/**
 * Creates a read-only drop-down combo box in the parent with the items.
 */
private Combo createCombo(Composite parent, String items[] ) {
	Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
	combo.setItems(items);
	GridData gridData = new GridData();
	gridData.horizontalAlignment = GridData.BEGINNING;
	combo.setLayoutData(gridData);
	return(combo);
}
private Composite createComposite(Composite parent, int numColumns) {
	Composite composite = new Composite(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	layout.numColumns = numColumns;
	composite.setLayout(layout);

	GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
	composite.setLayoutData(data);
	return composite;
}
protected Control createContents(Composite parent) {

	WorkbenchHelp.setHelp(parent, "com.ibm.voicetools.ide.doc.voice_toolkit_preference");

	// initialize the preference store from the plugin implementation class
	IPreferenceStore ePreference = ((AbstractUIPlugin)VoiceToolkitPlugin.getDefault()).getPreferenceStore();
	Composite p;

	p = createComposite(parent, 2);
	createLabel(p, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.localeMessage"));
	// Each tabForward fills one empty cell of the two-column grid. The first one ends the message
	// label's row, and the next two make a blank row before the following label.
	tabForward(p);
	tabForward(p);
	tabForward(p);
	createLabel(p, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.defaultLocale"));
	// Fills the rest of the label's row, so the combo starts the next row under the label.
	tabForward(p);
	int i;
	defaultLanguageCombo = new Combo(p, SWT.DROP_DOWN | SWT.READ_ONLY);
	int count = voiceToolkitLocale.getDisplayLabelCount();
	// The locale object hands out labels from an internal position, which must be reset before the
	// loop reads count labels one at a time.
	voiceToolkitLocale.resetToFirstDisplayLabel();
	for (i = 0; i < count; i++)
		defaultLanguageCombo.add(voiceToolkitLocale.getNextDisplayLabel());

	tabForward(p);
	tabForward(p);

	p = createComposite(parent, 2);
	createLabel(p, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.AIXMessage"));
	tabForward(p);
	aixCheckBox = createCheckBox(p, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.aixBuild"));
	tabForward(p);
	tabForward(p);

	p = createComposite(parent, 2);
	createLabel(p, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.UnknownWordsMessage"));
	tabForward(p);
	confirmCheckBox = createCheckBox(p, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.confirmUnknown"));

	// Values can be loaded only now, after the combo and both check boxes exist.
	initializeValues();

	// The controls live in the composites added to parent; the returned composite is one more
	// empty child.
	Composite c = new Composite(parent, SWT.NONE);

	return c;
}
/**
 * Creates a "push" button in the given parent with the give text and sizes
 * it properly so its large enough to insert the text in- all this provided by super
 */
private Button createPushButton(Composite parent, String label) {
	// The button is 14 dialog units high and at least 61 wide, or wider if its text needs more
	// room.
	int buttonHeight = convertVerticalDLUsToPixels(14);
	int buttonWidthHint = convertHorizontalDLUsToPixels(61);

	Button button = new Button(parent, SWT.PUSH);

	button.setText(label);
	button.addListener(SWT.Selection, this);

	GridData gridData = new GridData();
	gridData.horizontalAlignment = GridData.FILL;
	button.setLayoutData(gridData);

	gridData.heightHint = buttonHeight;
	int widthHint = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
	gridData.widthHint = Math.max(buttonWidthHint, widthHint);

	return button;
}
/**
 * Creates Label Widget 
 */
private Label createLabel(Composite parent, String text) {
	Label label = new Label(parent, SWT.LEFT);
	label.setText(text);

	GridData gridData = new GridData();
	gridData.horizontalAlignment = GridData.FILL;
	label.setLayoutData(gridData);

	return label;
}
public void handleEvent(Event event) {
	Widget source = event.widget;

}
public void init(IWorkbench workbench) {
}
private void initializeValues() {
	// set the current values into the preference controls
	IPreferenceStore ePreference = ((AbstractUIPlugin)VoiceToolkitPlugin.getDefault()).getPreferenceStore();

	String language = ePreference.getString("DEFAULT_LOCALE");
	language = getLanguageString(language);
	originalLanguage = language;
	// The stored locale is shown by its label. If that label is not among the items, indexOf gives
	// -1, which Combo.select ignores, leaving no selection.
	defaultLanguageCombo.select(defaultLanguageCombo.indexOf(language));

	aixCheckBox.setSelection(ePreference.getBoolean("AIX_BUILD"));
	confirmCheckBox.setSelection(ePreference.getBoolean("CONFIRM_UNKNOWN"));
}

protected String getLanguageString(String lang) {
	return voiceToolkitLocale.getDisplayLabelFromLocale(lang);
}

protected String getLocaleString(String lang) {
	return voiceToolkitLocale.getLocaleFromDisplayLabel(lang);
}
protected void performDefaults() {
	super.performDefaults();
	// Only the controls change here; nothing reaches the store until performOk. originalLanguage
	// still holds the label loaded when the page was built.
	initializeDefaults();
}
private void initializeDefaults() {
	// set the default values into the preference controls
	IPreferenceStore ePreference = ((AbstractUIPlugin)VoiceToolkitPlugin.getDefault()).getPreferenceStore();

	String language = ePreference.getDefaultString("DEFAULT_LOCALE");
	language = getLanguageString(language);
	defaultLanguageCombo.select(defaultLanguageCombo.indexOf(language));

	aixCheckBox.setSelection(ePreference.getDefaultBoolean("AIX_BUILD"));
	confirmCheckBox.setSelection(ePreference.getDefaultBoolean("CONFIRM_UNKNOWN"));
}
public boolean performOk() {
	// Always returns true, so the page never holds back OK.
	storeValues();
	return true;
}
private void storeValues() {
	
	// store the values of the preference controls into the preference store
	IPreferenceStore ePreference = ((AbstractUIPlugin)VoiceToolkitPlugin.getDefault()).getPreferenceStore();

	// default language used
	String language = defaultLanguageCombo.getText();
	// The combo shows display labels, so the text is turned into a locale code before storing.
	// That code, not the label, is what notifyLocale receives.
	language = getLocaleString(language);
	ePreference.setValue( "DEFAULT_LOCALE", language);
	if (!originalLanguage.equals(defaultLanguageCombo.getText())) {
		VoiceToolkitPlugin.notifyLocale(language);
		// Updating the saved label stops a later save with no change, for example after Apply,
		// from notifying again.
		originalLanguage = defaultLanguageCombo.getText();
	}
	// The engine locale is derived from the locale code, so both keys change together on each
	// save.
	language = voiceToolkitLocale.getEngineLocaleFromLocale(language);
	ePreference.setValue( "RECOENGINE_LOCALE", language);

	ePreference.setValue( "AIX_BUILD", aixCheckBox.getSelection());
	ePreference.setValue( "CONFIRM_UNKNOWN", confirmCheckBox.getSelection());
}
/**
 * Adds an empty label to fill one grid cell.
 */
private void tabForward(Composite parent) {
	Control spring = new Label(parent, SWT.LEFT);
	GridData gridData = new GridData();
	gridData = new GridData();
	gridData.horizontalAlignment = GridData.BEGINNING;
	gridData.grabExcessHorizontalSpace = false;
	gridData.verticalAlignment = GridData.CENTER;
	gridData.grabExcessVerticalSpace = false;
	spring.setLayoutData(gridData);
}
}
