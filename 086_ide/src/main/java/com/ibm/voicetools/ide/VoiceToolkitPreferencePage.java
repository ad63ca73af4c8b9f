package com.ibm.voicetools.ide;

import java.io.File;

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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This preference page listens to its own widgets. It offers the default locale, the AIX build
 * flag, the ECMAScript interpreter path and the unknown-word confirmation option.
 */
public class VoiceToolkitPreferencePage extends PreferencePage
	implements IWorkbenchPreferencePage, Listener 
{

	private static final int FAILED_VALUE = -1;
	String originalLanguage;
	protected Combo defaultLanguageCombo;
	protected Button aixCheckBox;
	protected Button confirmCheckBox;
	
	/**
	 * This is a separate locale helper from the plugin's shared one, built from the same bundle
	 * when the page is constructed.
	 */
	private VoiceToolkitLocale voiceToolkitLocale = new VoiceToolkitLocale(VoiceToolkitPlugin.getResourceBundle());

	protected Text ecmaInterpreterText;
	protected Button ecmaInterpreterButton;
	

	/**
	 * Creates a check box.
	 */
	protected Button createCheckBox(Composite group, String label) {
		Button button = new Button(group, SWT.CHECK | SWT.LEFT);
		button.setText(label);

		GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		button.setLayoutData(data);

		return button;
	}
	/**
	 * Creates a label and field for a specified constructor attribute.
	 */
	private Text addLabelAndText(String labelText, String value, Composite parent) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(labelText);

		Text text = new Text(parent, SWT.LEFT | SWT.BORDER);
		GridData data1 = new GridData();
		// Every labelled text field reports Modify events to this page's handleEvent.
		text.addListener(SWT.Modify, this);
		data1.horizontalAlignment = GridData.FILL;
		data1.grabExcessHorizontalSpace = true;
		data1.verticalAlignment = GridData.CENTER;
		data1.grabExcessVerticalSpace = false;
		text.setLayoutData(data1);
		text.setText(value);

		return text;
	}
	/**
	 * Creates a single-line text field.
	 */
	private Text createTextField(Composite parent) {
		// Create text field
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.addListener(SWT.Modify, this);
		
		GridData data1 = new GridData();
		data1.horizontalAlignment = GridData.FILL;
		data1.grabExcessHorizontalSpace = true;
		data1.verticalAlignment = GridData.CENTER;
		data1.grabExcessVerticalSpace = false;
		
		text.setLayoutData(data1);

		return text;
	}
	/**
	 * Creates a combo for the specified items.
	 */
	private Combo createCombo(Composite parent, String[] items) {
		int style = SWT.SINGLE | SWT.READ_ONLY;
		Combo combo = new Combo(parent, style);
		combo.setItems(items);

		GridData data1 = new GridData();
		data1.horizontalAlignment = GridData.BEGINNING;
		combo.setLayoutData(data1);

		return combo;
	}
	/**
	 * Creates a composite with 'ncol' number of columns in the specified parent composite.
	 *
	 * @param parent the parent composite
	 * @param ncol the number of columns
	 */
	private Composite createComposite(Composite parent, int ncol) {
		GridData data;

		Composite g = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = ncol;
		g.setLayout(layout);
		data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
		g.setLayoutData(data);
		return g;
	}
	/**
	 * Creates a group of preference controls on demand.
	 */
	protected Group createGroup(Composite parent, int span) {
		Group group = new Group(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = span;
		group.setLayout(layout);

		GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		data.horizontalIndent = 0;
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;

		group.setLayoutData(data);
		return group;
	}
	/* (non-Javadoc)
	 * Method declared on PreferencePage.
	 */
	protected Control createContents(Composite pageArea) {
		// Establish context-sensitive help for the preference page
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageArea, VoiceToolkitPlugin.IDE_PREFIX + "voice_toolkit_preference");	 //$NON-NLS-1$

		// Each section is a two-column grid and every label, spacer and control takes one cell.
		Composite panel = createComposite(pageArea, 2);
		createLabel(panel, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.localeMessage"));
		tabForward(panel);
		createLabel(panel, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.defaultLocale"));
		// The label cursor is reset before exactly count labels are read, so the combo items follow
		// the order the locale object gives them.
		String[] labels = new String[voiceToolkitLocale.getDisplayLabelCount()];
		voiceToolkitLocale.resetToFirstDisplayLabel();
		for (int i = 0; i < labels.length; i++)
			labels[i] = voiceToolkitLocale.getNextDisplayLabel();
		defaultLanguageCombo = createCombo(panel, labels);

		panel = createComposite(pageArea, 2);
		createLabel(panel, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.AIXMessage"));
		tabForward(panel);
		aixCheckBox = createCheckBox(panel, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.aixBuild"));

		panel = createComposite(pageArea, 3);
		ecmaInterpreterText = addLabelAndText(VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.ecmaInterpreter"), "", panel);
		ecmaInterpreterButton = createPushButton(panel, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.browse"));

		panel = createComposite(pageArea, 2);
		createLabel(panel, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.UnknownWordsMessage"));

		// The panel has two columns: the label fills the first cell and this spacer the second, so
		// the check box starts a new row.
		tabForward(panel);
		confirmCheckBox = createCheckBox(panel, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.confirmUnknown"));
		
		// This must follow the check box creation because it sets the check box selection.
		initializeValues();

		// The controls already live in panel, a child of pageArea. This separate empty composite
		// is what gets returned.
		return new Composite(pageArea, SWT.NULL);
	}
	/**
	 * Utility method that creates a push button instance
	 * and sets the default layout data.
	 *
	 * @param parent  the parent for the new button
	 * @param label  the label for the new button
	 * @return the newly-created button
	 */
	private Button createPushButton(Composite parent, String label) {
		// The width is the larger of 61 dialog units and the label's preferred width, so longer
		// translated labels are not clipped.
		int buttonHeight = convertVerticalDLUsToPixels(14);
		int buttonWidth = convertHorizontalDLUsToPixels(61);
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.addListener(SWT.Selection, this);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		button.setLayoutData(data);

		// The hints are set on the same GridData object after setLayoutData, so they still take
		// effect.
		data.heightHint = buttonHeight;
		data.widthHint =
			Math.max(buttonWidth, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);

		return button;
	}
	/**
	 * Creates label control
	 */
	private Label createLabel(Composite parent, String label) {
		Label l = new Label(parent, SWT.LEFT);
		l.setText(label);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		l.setLayoutData(data);
		return l;
	}
	/**
	 * Handles events occurring in different widgets.
	 *
	 * @param event the event to handle
	 */
	public void handleEvent(Event event) {
		// Modify events from the text fields arrive here too and are ignored. Only the browse
		// button opens the file dialog.
		if (event.widget == ecmaInterpreterButton) {
			String file = VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.ecmaFileFilter");
			FileDialog fileChooser = new FileDialog(getShell());
			fileChooser.setFileName(file);
			String ext[] = {VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.ecmaFileExtension")};
			fileChooser.setFilterExtensions(ext);
			fileChooser.setText(VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.ecmaInterpreterMessage"));
			// open() returns null when the dialog is cancelled, which leaves the text unchanged.
			file = fileChooser.open();
			if (file != null){
				ecmaInterpreterText.setText(file.toString());
			}
		}
	}
	/* (non-Javadoc)
	 * Method declared on IWorkbenchPreferencePage
	 */
	public void init(IWorkbench workbench) {
	}
	/**
	 * Initializes values
	 */
	private void initializeValues() {
		IPreferenceStore store = VoiceToolkitPlugin.getDefault().getPreferenceStore();
		
		// Kept as a display label so storeValues can compare it with the combo text directly.
		originalLanguage = getLanguageString(store.getString("DEFAULT_LOCALE"));
		defaultLanguageCombo.select(defaultLanguageCombo.indexOf(originalLanguage));
		aixCheckBox.setSelection(store.getBoolean("AIX_BUILD"));
		String ecmaInterpreter = getECMAScriptPreference();
		ecmaInterpreterText.setText(ecmaInterpreter == null ? "" : ecmaInterpreter);
		confirmCheckBox.setSelection(store.getBoolean("CONFIRM_UNKNOWN"));

	}
	
	/**
	 * Can be used to determine the specific language of a given locale.
	 * 
	 * @param locale the locale
	 * @return the VoiceTools specific language name
	 */
	protected String getLanguageString(String locale) {
		return voiceToolkitLocale.getDisplayLabelFromLocale(locale);
	}
	
	/**
	 * Can be used to determine the locale from the UI.
	 * 
	 * @param language the VoiceTools specific language name
	 * @return the locale
	 */
	protected String getLocaleString(String language) {
		return voiceToolkitLocale.getLocaleFromDisplayLabel(language);	
	}

	/**
	 * Locate the Rhino file (js.jar) needed for ECMAScript
	 * Returns pathname to js.jar or null if not found
	 */
	protected String locateRhinoFile(String dummy){
		String s = null;
		String vtkDir = VoiceToolkit.getToolkitDir();
		
		// The last two path elements are stripped, e.g. C:\a\b\c gives root C:\a. The directory
		// must hold at least two separators, or substring throws.
		int lastBS = vtkDir.lastIndexOf(File.separatorChar);
		String vtkRoot =
			vtkDir.substring(0, vtkDir.lastIndexOf(File.separatorChar, lastBS-1));
		
		// The path is returned only if the file exists. Otherwise the result stays null.
		String rhinoFile = vtkRoot + File.separator + "runtimes" + File.separator + "base_v6"
			+ File.separator + "lib" + File.separator + "js.jar";
		File file = new File(rhinoFile);
		if (file.exists())
			s = rhinoFile;
		return s;
	}

	/**
	 * Return the default ECMA scripting path
	 */
	public String getDefaultECMAScriptPreference(){
		return getECMAScriptPreference("DEFAULT_ECMA_INTERPRETER");
	}

	/**
	 * Return the current ECMA scripting path
	 */
	public String getECMAScriptPreference(){
		return getECMAScriptPreference("ECMA_INTERPRETER");
	}


	/**
	 * Return the ECMA scripting path
	 * If not set, look for js.jar and store its location when found
	 */
	protected String getECMAScriptPreference(String prefValue){
		String s = null;
		IPreferenceStore store = VoiceToolkitPlugin.getDefault().getPreferenceStore();
		s = store.getString(prefValue);
		// An unset key reads as an empty string, and only then is js.jar searched for.
		if (s==null || s.length()==0){
			// look for js.jar in the toolkit runtime
			s = locateRhinoFile(s);
			// A found path is stored under both ECMA keys, whichever key was asked, so later calls
			// skip the search. When nothing is found nothing is stored, and the search repeats on
			// every call.
			if (s != null)
				setECMAScriptPreferences(s);
		}
		return s;
	}


	/**
	 * Save the new ECMAScript path in the preferences
	 */
	public void setECMAScriptPreferences(String path){
		IPreferenceStore store = VoiceToolkitPlugin.getDefault().getPreferenceStore();
		store.setValue("ECMA_INTERPRETER", path); //$NON-NLS-1$
		store.setValue("DEFAULT_ECMA_INTERPRETER", path); //$NON-NLS-1$
	}


	/**
	 * The user has clicked on the Defaults button
	 */
	protected void performDefaults() {
		super.performDefaults();
		// This resets the controls to the store's defaults without writing the store. Values are
		// saved only by performOk.
		initializeDefaults();
	}
	/**
	 * Initializes the values to the default value on the preference page.
	 */
	private void initializeDefaults() {
		IPreferenceStore store = VoiceToolkitPlugin.getDefault().getPreferenceStore();

		String s = store.getDefaultString("DEFAULT_LOCALE");
		// The locale code is turned into its display label because the combo is searched by label.
		s = getLanguageString(s);
		// The language combo is not created on this page
		if (defaultLanguageCombo != null) {
			// indexOf gives -1 for a label not in the list, and Combo.select ignores an
			// out-of-range index.
			defaultLanguageCombo.select(defaultLanguageCombo.indexOf(s));
		}
		
		aixCheckBox.setSelection(store.getDefaultBoolean("AIX_BUILD"));
		String ecmaInterpreter = locateRhinoFile(null);
		ecmaInterpreterText.setText(ecmaInterpreter == null ? "" : ecmaInterpreter);
		// This needs createContents to have run, since confirmCheckBox is created there.
		confirmCheckBox.setSelection(store.getDefaultBoolean("CONFIRM_UNKNOWN"));
	}
	/* (non-Javadoc)
	 * Method declared on IPreferencePage.
	 */
	public boolean performOk() {
		// This always returns true, so the dialog may close after saving.
		storeValues();
		return true;
	}
	/**
	 * Stores the values of the preference controls when the user presses OK
	 */
	private void storeValues() {
		IPreferenceStore store = VoiceToolkitPlugin.getDefault().getPreferenceStore();

		String language = getLocaleString(defaultLanguageCombo.getText());
		store.setValue("DEFAULT_LOCALE", language);
		// The locale change is announced only when the chosen label differs from the last one loaded
		// or stored.
		if (!originalLanguage.equals(defaultLanguageCombo.getText())) {
			VoiceToolkitPlugin.notifyLocale(language);
			originalLanguage = defaultLanguageCombo.getText();
		}
		store.setValue("RECOENGINE_LOCALE", voiceToolkitLocale.getEngineLocaleFromLocale(language));
		store.setValue("AIX_BUILD", aixCheckBox.getSelection());
		store.setValue("CONFIRM_UNKNOWN", confirmCheckBox.getSelection());
		// The ECMA paths are written by setECMAScriptPreferences.
		setECMAScriptPreferences(ecmaInterpreterText.getText());

	}
	/**
	 * Adds an empty spacer label so the next control starts in the following column
	 */
	private void tabForward(Composite panel) {
		// This empty label only occupies one grid cell.
		Label tabForward = new Label(panel, SWT.LEFT);
		GridData data1 = new GridData();
		data1 = new GridData();
		data1.horizontalAlignment = GridData.BEGINNING;
		data1.grabExcessHorizontalSpace = false;
		data1.verticalAlignment = GridData.CENTER;
		data1.grabExcessVerticalSpace = false;
		tabForward.setLayoutData(data1);
	}
	
}
