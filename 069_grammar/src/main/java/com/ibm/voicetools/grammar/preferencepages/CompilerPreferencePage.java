/*
 * Preference page for the BNF compiler with three radio sets (mumble, silence, annotation) and two
 * check boxes (uniform probability, translation), each button tied to one boolean key in the
 * compiler plugin's preference store. createContents builds the widgets, then fills them from the
 * stored values. Restore Defaults loads the store's defaults into the widgets without saving, and
 * OK writes every button's state back. A radio set is kept as three separate booleans, one per
 * button, so eleven keys are read and written in all.
 */
package com.ibm.voicetools.grammar.preferencepages;

import com.ibm.voicetools.grammar.util.BNFCompilerPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class CompilerPreferencePage extends PreferencePage
	implements Listener, IWorkbenchPreferencePage {

	/**
	 * These widget fields stay null until createContents runs, and the load, default and store
	 * methods read them, so those methods need the page's controls to exist first.
	 */
	private Button uniformProb;
	
	private Button mumbleEnableNotReturn;
	private Button mumbleEnableReturn;
	private Button mumbleDisable;
	
	private Button silenceEnableNotReturn;
	private Button silenceEnableReturn;
	private Button silenceDisable;
	
	private Button annotationEnable;
	private Button annotationEnableMoveEarly;
	private Button annotationDisable;

	private Button translation;
	

	/**
	 * Constructor CompilerPreferencePage.
	 */
	public CompilerPreferencePage() {
		super();
	}

	/**
	 * Constructor CompilerPreferencePage.
	 * @param title
	 */
	public CompilerPreferencePage(String title) {
		super(title);
	}

	/**
	 * Constructor CompilerPreferencePage.
	 * @param title
	 * @param image
	 */
	public CompilerPreferencePage(
		String title,
		ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * The CENTER style given to GridData is overridden by horizontalAlignment FILL, so the check
	 * box stretches across its cell; the other create helpers follow the same pattern.
	 */
	protected Button createCheckBox(Composite parent, String label) {
		Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
		button.setText(label);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		button.setLayoutData(data);
		return button;
	}
	
	/**
	 * Gives the composite a grid of cols columns; every caller here passes 1, which stacks its
	 * children vertically.
	 */
	protected Composite createComposite(Composite parent, int cols) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout grid = new GridLayout();
		grid.numColumns = cols;
		composite.setLayout(grid);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.horizontalIndent = 0;
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}

	protected Control createContents(Composite parent) {
		IWorkbench wb= PlatformUI.getWorkbench();
		// Attaches the page's help context id, so help requested on this page opens that topic.
		wb.getHelpSystem().setHelp(parent, "com.ibm.voicetools.grammar.doc.grammar_compiler_preference");

		//create the label at top of page
		this.createLabel(parent, SWT.LEFT | SWT.BEGINNING, BNFCompilerPlugin.getResourceString("CompilerPreferencePage.comment"));
		// Children are created in this order, which fixes their order on the page; loadPreferences
		// comes last because it reads the buttons the fill methods create.
		this.fillMumble(parent);
		this.fillSilence(parent);
		this.fillAnnotation(parent);
		this.fillUniformProb(parent);
		this.fillTranslation(parent);
		this.loadPreferences();		
		// The widgets are placed directly in parent, so parent itself is returned as the page
		// body.
		return parent;
	}
	
	/**
	 * Like createComposite but with a titled border, and it also grabs extra horizontal space so
	 * the box spans the page width.
	 */
	protected Group createGroup(Composite parent, int cols) {
		Group group = new Group (parent,SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		group.setLayout (layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.horizontalIndent = 0;
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		group.setLayoutData(data);
		return group;
		
		}
	
		protected Label createLabel(Composite parent, int alignment, String message) {
			Label label = new Label(parent, alignment);
			label.setText(message);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
			data.verticalAlignment = GridData.FILL;
			data.horizontalAlignment = GridData.FILL;
			label.setLayoutData(data);
			return label;
		}
		
		/**
		 * SWT treats radio buttons that share a parent as one exclusive set; each fill method
		 * makes its own composite, so a choice in one set does not clear another set.
		 */
		protected Button createRadioButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(label);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		button.setLayoutData(data);
		return button;
	}

	
	/**
	 * Returns the inner composite, not the titled group that contains it.
	 */
	protected Composite fillAnnotation(Composite parent) {
		
		Group group = createGroup(parent,1);
		group.setText(BNFCompilerPlugin.getResourceString("Annotation.name"));
		
		Composite composite = createComposite(group,1);
		
		annotationEnable = createRadioButton(composite,BNFCompilerPlugin.getResourceString("Annotation.enable"));
		annotationEnable.setToolTipText(BNFCompilerPlugin.getResourceString("Annotation.enable.tooltip"));
		annotationEnableMoveEarly = createRadioButton(composite,BNFCompilerPlugin.getResourceString("Annotation.enableMoveEarly"));
		annotationEnableMoveEarly.setToolTipText(BNFCompilerPlugin.getResourceString("Annotation.enableMoveEarly.tooltip"));
		annotationDisable = createRadioButton(composite,BNFCompilerPlugin.getResourceString("Annotation.disable"));
		annotationDisable.setToolTipText(BNFCompilerPlugin.getResourceString("Annotation.disable.tooltip"));
		return composite;
	}
	protected Composite fillMumble(Composite parent) {
		Group group = createGroup(parent,1);
		group.setText(BNFCompilerPlugin.getResourceString("Mumble.name"));
		Composite composite = createComposite(group,1);
		
		// Buttons appear in creation order: enable-and-return, enable-without-return, then
		// disable.
		mumbleEnableReturn = createRadioButton(composite,BNFCompilerPlugin.getResourceString("Mumble.enableReturn"));
		mumbleEnableReturn.setToolTipText(BNFCompilerPlugin.getResourceString("Mumble.enableReturn.tooltip"));
		mumbleEnableNotReturn = createRadioButton(composite,BNFCompilerPlugin.getResourceString("Mumble.enableNotReturn"));
		mumbleEnableNotReturn.setToolTipText(BNFCompilerPlugin.getResourceString("Mumble.enableNotReturn.tooltip"));
		mumbleDisable = createRadioButton(composite,BNFCompilerPlugin.getResourceString("Mumble.disable"));
		mumbleDisable.setToolTipText(BNFCompilerPlugin.getResourceString("Mumble.disable.tooltip"));
		return composite;	
	}

	protected Composite fillSilence(Composite parent) {
		Group group = createGroup(parent,1);
		group.setText(BNFCompilerPlugin.getResourceString("Silence.name"));
		Composite composite = createComposite(group,1);
		
		silenceEnableReturn = createRadioButton(composite,BNFCompilerPlugin.getResourceString("Silence.enableReturn"));
		silenceEnableReturn.setToolTipText(BNFCompilerPlugin.getResourceString("Silence.enableReturn.tooltip"));
		silenceEnableNotReturn = createRadioButton(composite,BNFCompilerPlugin.getResourceString("Silence.enableNotReturn"));
		silenceEnableNotReturn.setToolTipText(BNFCompilerPlugin.getResourceString("Silence.enableNotReturn.tooltip"));
		silenceDisable = createRadioButton(composite,BNFCompilerPlugin.getResourceString("Silence.disable"));
		silenceDisable.setToolTipText(BNFCompilerPlugin.getResourceString("Silence.disable.tooltip"));
		return composite;
	}

	/**
	 * Each check box sits alone in a one-column composite and is independent of the radio sets.
	 */
	protected Composite fillTranslation(Composite parent) {
		Composite composite = createComposite(parent,1);
		translation = createCheckBox(composite, BNFCompilerPlugin.getResourceString("Translation.name"));
		translation.setToolTipText(BNFCompilerPlugin.getResourceString("Translation.tooltip"));
		return composite;
	}
	protected Composite fillUniformProb(Composite parent) {
		Composite composite = createComposite(parent,1);
		uniformProb = createCheckBox(composite, BNFCompilerPlugin.getResourceString("UniformProb.name"));
		uniformProb.setToolTipText(BNFCompilerPlugin.getResourceString("UniformProb.tooltip"));
		return composite;
	}
	
	
	public void handleEvent(Event event) {
	}

	/**
	 * No setup is needed, because every read and write fetches the store from the compiler plugin
	 * at that moment.
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Shows the store's default for each key without saving anything. setSelection on a radio
	 * button does not clear its siblings, so the buttons show the stored booleans exactly as they
	 * are: defaults with two true keys in one set would show two selections.
	 */
	protected void initializeDefaults() {
		IPreferenceStore store = BNFCompilerPlugin.getInstance().getPreferenceStore();
		
		annotationDisable.setSelection(store.getDefaultBoolean("ANNOTATION_DISABLE"));
		annotationEnable.setSelection(store.getDefaultBoolean("ANNOTATION_ENABLE"));
		annotationEnableMoveEarly.setSelection(store.getDefaultBoolean("ANNOTATION_ENABLE_MOVEEARLY"));
		
		mumbleDisable.setSelection(store.getDefaultBoolean("MUMBLE_DISABLE"));
		mumbleEnableNotReturn.setSelection(store.getDefaultBoolean("MUMBLE_ENABLE_NOT_RETURN"));
		mumbleEnableReturn.setSelection(store.getDefaultBoolean("MUMBLE_ENABLE_RETURN"));

		silenceDisable.setSelection(store.getDefaultBoolean("SILENCE_DISABLE"));
		silenceEnableNotReturn.setSelection(store.getDefaultBoolean("SILENCE_ENABLE_NOT_RETURN"));
		silenceEnableReturn.setSelection(store.getDefaultBoolean("SILENCE_ENABLE_RETURN"));

		translation.setSelection(store.getDefaultBoolean("TRANSLATION"));

		uniformProb.setSelection(store.getDefaultBoolean("UNIFORM_PROB"));
		
		}
	
	/**
	 * Shows the current stored values; getBoolean gives false for a key with neither a value nor a
	 * default, so a set with no keys at all shows no button selected.
	 */
	protected void initializeValues() {
		IPreferenceStore store = BNFCompilerPlugin.getInstance().getPreferenceStore();
		
		annotationDisable.setSelection(store.getBoolean("ANNOTATION_DISABLE"));
		annotationEnable.setSelection(store.getBoolean("ANNOTATION_ENABLE"));
		annotationEnableMoveEarly.setSelection(store.getBoolean("ANNOTATION_ENABLE_MOVEEARLY"));
		
		mumbleDisable.setSelection(store.getBoolean("MUMBLE_DISABLE"));
		mumbleEnableNotReturn.setSelection(store.getBoolean("MUMBLE_ENABLE_NOT_RETURN"));
		mumbleEnableReturn.setSelection(store.getBoolean("MUMBLE_ENABLE_RETURN"));

		silenceDisable.setSelection(store.getBoolean("SILENCE_DISABLE"));
		silenceEnableNotReturn.setSelection(store.getBoolean("SILENCE_ENABLE_NOT_RETURN"));
		silenceEnableReturn.setSelection(store.getBoolean("SILENCE_ENABLE_RETURN"));

		translation.setSelection(store.getBoolean("TRANSLATION"));

		uniformProb.setSelection(store.getBoolean("UNIFORM_PROB"));

	}
	
	public boolean loadPreferences() {
		// showWhile runs the task at once on the calling thread with a busy cursor shown
		// meanwhile; the method returns true whatever the store holds.
		BusyIndicator.showWhile(getControl().getDisplay(), new Runnable() {
			public void run() {
				initializeValues();
			}
		});
		return true;
	}	
	
	/**
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// Only the widgets change here; the store keeps its values until performOk runs
		// storeValues.
		super.performDefaults();
		initializeDefaults();		
	}
	
	/**
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Returning true lets the preference dialog accept OK, since the page never refuses it.
		this.savePreferences();	
		return true;
	}	
	
	public boolean savePreferences() {
		// Same busy-cursor wrapping as loadPreferences, and storeValues has finished before this
		// returns.
		BusyIndicator.showWhile(getControl().getDisplay(), new Runnable() {
			public void run() {
				storeValues();
			}
		});
		
		return true;
	}
			
	/**
	 * Every key is written, false ones too, so after OK the stored state of each set matches its
	 * buttons; for example, choosing silence disable stores SILENCE_DISABLE true and both silence
	 * enable keys false.
	 */
	protected void storeValues() {
		IPreferenceStore store = BNFCompilerPlugin.getInstance().getPreferenceStore();
		
		store.setValue("ANNOTATION_DISABLE", annotationDisable.getSelection());
		store.setValue("ANNOTATION_ENABLE", annotationEnable.getSelection());
		store.setValue("ANNOTATION_ENABLE_MOVEEARLY", annotationEnableMoveEarly.getSelection());

		store.setValue("MUMBLE_DISABLE", mumbleDisable.getSelection());
		store.setValue("MUMBLE_ENABLE_NOT_RETURN", mumbleEnableNotReturn.getSelection());
		store.setValue("MUMBLE_ENABLE_RETURN", mumbleEnableReturn.getSelection());

		store.setValue("SILENCE_DISABLE", silenceDisable.getSelection());
		store.setValue("SILENCE_ENABLE_NOT_RETURN", silenceEnableNotReturn.getSelection());
		store.setValue("SILENCE_ENABLE_RETURN", silenceEnableReturn.getSelection());

		store.setValue("TRANSLATION", translation.getSelection());
		store.setValue("UNIFORM_PROB", uniformProb.getSelection());
		
	}
	
}
