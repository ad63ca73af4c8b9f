/*
 * Builds an Eclipse preference page for the VoiceXML source editor, with four groups of controls:
 * source display, formatting, content assist and grammar constraints. createContents builds all
 * widgets before any values are loaded. Three parallel method families then move data between the
 * widgets and one preference store, using the same string keys: initializeValues* reads current
 * values, performDefaults* reads defaults and storeValues* writes them back. validateValues checks
 * the two numeric text fields, enableValues greys out the controls that depend on a checkbox, and
 * the font field editor loads and stores its own value apart from the other controls.
 */
package com.ibm.voicetools.editor.voicexml.preferences.ui;

import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.sed.preferences.ui.AbstractPreferencePage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.texteditor.WorkbenchChainedTextFontFieldEditor;

public class VoiceXMLSourcePreferencePage extends AbstractPreferencePage
	implements ModifyListener, SelectionListener, IWorkbenchPreferencePage {

	// source group
	protected Button fShowLineNumbers;
	/**
	 * Widget fields are null until createContents runs, which is why validateValues and
	 * enableValues check for null before touching them.
	 */
	protected Button fShowOverviewRuler;
	protected Button fShowHoverHelp;
	protected Text fTabWidth;
	/**
	 * Reads and writes the font through its own load, loadDefault and store calls rather than the
	 * storeValues* methods, so it needs the extra store call in doSavePreferenceStore.
	 */
	protected WorkbenchChainedTextFontFieldEditor fFontEditor;
	protected Button fHighlightCurrentLine;

	// formatting group
	protected Button fSplitLines;
	/**
	 * Kept as a field only so enableValues can grey it out together with the line width text.
	 */
	protected Label fLineWidthLabel;
	protected Text fLineWidthText;
	protected Button fSplitMultiAttrs;
	protected Button fIndentUsingTabs;
	protected Button fClearAllBlankLines;

	// content assist group
	protected Button fAutoPropose;
	/**
	 * Kept as a field so enableValues can disable it along with the trigger-character text when
	 * auto proposal is off.
	 */
	protected Label fAutoProposeLabel;
	protected Text fAutoProposeText;

	// grammar constraints group
	protected Button fUseInferredGrammar;

	/*
	 * @see PreferencePage#doGetPreferenceStore()
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		// The store is looked up by id, and doSavePreferenceStore saves under the same literal id;
		// the two must stay identical or edits would be saved to a different store.
		return CommonPreferencesPlugin.getDefault().getPreferenceStore("com.ibm.sed.manage.VOICEXML"); //$NON-NLS-1$
	}

	/*
	 * @see PreferencePage#doSavePreferenceStore()
	 */
	protected void doSavePreferenceStore() {
		// The font editor's value is not written by storeValuesForSourceGroup, so it is stored
		// here first, before the store is saved.
		fFontEditor.store();
		CommonPreferencesPlugin.getDefault().savePreferenceStore("com.ibm.sed.manage.VOICEXML"); //$NON-NLS-1$
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite pageComponent = (Composite) super.createContents(parent);

		// The groups are built in this order, which is also their top-to-bottom order on the page.
		createContentsForSourceGroup(pageComponent);
		createContentsForFormattingGroup(pageComponent);
		createContentsForContentAssistGroup(pageComponent);
		createContentsForGrammarConstraintsGroup(pageComponent);

		setSize(pageComponent);

		// Runs last, once every widget field has been assigned, so loading can write into any
		// control.
		loadPreferences();

		return pageComponent;
	}

	/**
	 * Create the Source group
	 * 
	 * @param parent
	 */
	protected void createContentsForSourceGroup(Composite parent) {
		Group group = createGroup(parent, 2);
		group.setText(ResourceHandler.getString("Source_page_UI_")); //$NON-NLS-1$
		WorkbenchHelp.setHelp(group, "com.ibm.sed.editor.xmlp1400"); //$NON-NLS-1$
		
		// A nested two-column composite spanning both group columns holds the controls, so the
		// label and text pairs sit side by side while checkboxes span both columns.
		Composite composite = createComposite(group, 2);
		((GridData) composite.getLayoutData()).horizontalSpan = 2;
		((GridData) composite.getLayoutData()).grabExcessHorizontalSpace = true;

		fShowLineNumbers = createCheckBox(composite, ResourceHandler.getString("Show_line_numbers_UI_")); //$NON-NLS-1$
		((GridData) fShowLineNumbers.getLayoutData()).horizontalSpan = 2;

		fShowOverviewRuler = createCheckBox(composite, ResourceHandler.getString("Show_overview_ruler_UI_")); //$NON-NLS-1$
		((GridData) fShowOverviewRuler.getLayoutData()).horizontalSpan = 2;
		
		fHighlightCurrentLine
				= createCheckBox(composite, ResourceHandler.getString("Highlight_Current_Line")); //$NON-NLS-1$
		((GridData) fHighlightCurrentLine.getLayoutData()).horizontalSpan = 2;

		fShowHoverHelp = createCheckBox(composite, ResourceHandler.getString("Show_hover_help")); //$NON-NLS-1$
		((GridData) fShowHoverHelp.getLayoutData()).horizontalSpan = 2;

		createLabel(composite, ResourceHandler.getString("Tab_width__UI_")); //$NON-NLS-1$
		fTabWidth = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(33);
		data.widthHint = 15;
		fTabWidth.setLayoutData(data);
		// Each edit of the tab width is reported to this page as a modify event.
		fTabWidth.addModifyListener(this);

		// The font editor gets its own three-column composite because a field editor lays out its
		// label, value and button inside the parent it is given.
		Composite fontParent = createComposite(composite, 3);
		fFontEditor
			= new WorkbenchChainedTextFontFieldEditor(
				"fontStyle", //$NON-NLS-1$
				ResourceHandler.getString("Text_font"), //$NON-NLS-1$
				fontParent);
		fFontEditor.setChangeButtonText(ResourceHandler.getString("C&hange..."));//$NON-NLS-1$
		((GridData) fontParent.getLayoutData()).horizontalSpan = 2;
	}

	/**
	 * Create the Formatting group
	 * 
	 * @param parent
	 */
	protected void createContentsForFormattingGroup(Composite parent) {
		Group group = createGroup(parent, 2);
		group.setText(ResourceHandler.getString("Formatting_UI_")); //$NON-NLS-1$
		WorkbenchHelp.setHelp(group, "com.ibm.sed.editor.xmlp1200"); //$NON-NLS-1$
		
		Composite composite = createComposite(group, 2);
		((GridData) composite.getLayoutData()).horizontalSpan = 2;
		((GridData) composite.getLayoutData()).grabExcessHorizontalSpace = true;

		fSplitLines = createCheckBox(composite, ResourceHandler.getString("&Split_lines_1")); //$NON-NLS-1$
		((GridData) fSplitLines.getLayoutData()).horizontalSpan = 2;
		// Toggling this checkbox raises a selection event on this page; enableValues ties the line
		// width controls and the multiple-attributes checkbox to its state.
		fSplitLines.addSelectionListener(this);

		fLineWidthLabel = createLabel(composite, ResourceHandler.getString("Line_width__UI_")); //$NON-NLS-1$
		fLineWidthText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(33);
		data.widthHint = 25;
		fLineWidthText.setLayoutData(data);
		// Like the tab width field, line width edits reach this page as modify events.
		fLineWidthText.addModifyListener(this);

		fSplitMultiAttrs = createCheckBox(composite, ResourceHandler.getString("Split_&multiple_attributes_2")); //$NON-NLS-1$
		((GridData) fSplitMultiAttrs.getLayoutData()).horizontalSpan = 2;

		fIndentUsingTabs = createCheckBox(composite, ResourceHandler.getString("&Indent_using_tabs_3")); //$NON-NLS-1$
		((GridData) fIndentUsingTabs.getLayoutData()).horizontalSpan = 2;

		fClearAllBlankLines
				= createCheckBox(composite, ResourceHandler.getString("Clear_all_blank_lines_UI_")); //$NON-NLS-1$
		((GridData) fClearAllBlankLines.getLayoutData()).horizontalSpan = 2;
	}

	/**
	 * Create the Content Assist group
	 * 
	 * @param parent
	 */
	protected void createContentsForContentAssistGroup(Composite parent) {
		Group group = createGroup(parent, 2);
		group.setText(ResourceHandler.getString("Content_assist_UI_")); //$NON-NLS-1$
		WorkbenchHelp.setHelp(group, "com.ibm.sed.editor.xmlp1300"); //$NON-NLS-1$
		
		Composite composite = createComposite(group, 2);
		((GridData) composite.getLayoutData()).horizontalSpan = 2;
		((GridData) composite.getLayoutData()).grabExcessHorizontalSpace = true;

		fAutoPropose
				= createCheckBox(composite, ResourceHandler.getString("Automatically_make_suggest_UI_")); //$NON-NLS-1$
		((GridData) fAutoPropose.getLayoutData()).horizontalSpan = 2;
		// Its selection state decides, in enableValues, whether the trigger-character label and
		// text can be edited.
		fAutoPropose.addSelectionListener(this);

		fAutoProposeLabel
				= createLabel(composite, ResourceHandler.getString("Prompt_when_these_characte_UI_")); //$NON-NLS-1$
		fAutoProposeText = createTextField(composite);
	}

	/**
	 * Creates the grammar constraints group
	 * 
	 * @param parent
	 */
	protected void createContentsForGrammarConstraintsGroup(Composite parent) {
		// Unlike the other groups this one has a single column, holds its checkbox directly
		// without a nested composite, and registers no listener.
		Group group = createGroup(parent, 1);
		group.setText(ResourceHandler.getString("Grammar_Constraints")); //$NON-NLS-1$
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		WorkbenchHelp.setHelp(group, "com.ibm.sed.editor.xmlp4400"); //$NON-NLS-1$
		
		fUseInferredGrammar = createCheckBox(group, ResourceHandler.getString("Use_inferred_grammar_in_absence_of_DTD/Schema")); //$NON-NLS-1$
	}

	/*
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// Each group resets its widgets from the store's default values; the store itself is not
		// changed until the values are stored.
		performDefaultsForSourceGroup();
		performDefaultsForFormattingGroup();
		performDefaultsForContentAssistGroup();
		performDefaultsForGrammarConstraintsGroup();
		// Defaults replace the text of both numeric fields, so they are checked again, which can
		// clear an earlier error.
		validateValues();
		// Dependent controls are re-enabled or disabled to match the restored checkbox states.
		enableValues();
		super.performDefaults();
	}

	/*
	 * set Source default values
	 */
	protected void performDefaultsForSourceGroup() {
		fShowLineNumbers.setSelection(getPreferenceStore().getDefaultBoolean("lineNumberRuler")); //$NON-NLS-1$
		fShowOverviewRuler.setSelection(getPreferenceStore().getDefaultBoolean("overviewRuler")); //$NON-NLS-1$
		fHighlightCurrentLine
				.setSelection(getPreferenceStore().getDefaultBoolean("editorCurrentLine")); //$NON-NLS-1$
		fShowHoverHelp.setSelection(getPreferenceStore().getDefaultBoolean("showHoverHelp")); //$NON-NLS-1$
		// The tab width is kept as a string, so the default text goes into the field unchanged and
		// is parsed only by validateValues.
		fTabWidth.setText(getPreferenceStore().getDefaultString("tabWidth")); //$NON-NLS-1$
		// The font editor resets itself from its own default rather than through a widget call.
		fFontEditor.loadDefault();
	}

	/*
	 * set Formatting default values
	 */
	protected void performDefaultsForFormattingGroup() {
		fSplitLines.setSelection(getPreferenceStore().getDefaultBoolean("splitLines")); //$NON-NLS-1$
		fLineWidthText.setText(getPreferenceStore().getDefaultString("lineWidth")); //$NON-NLS-1$
		fSplitMultiAttrs
				.setSelection(getPreferenceStore().getDefaultBoolean("splitMultiAttrs")); //$NON-NLS-1$
		fIndentUsingTabs.setSelection(getPreferenceStore().getDefaultBoolean("indentUsingTabs")); //$NON-NLS-1$
		fClearAllBlankLines
				.setSelection(getPreferenceStore().getDefaultBoolean("clearAllBlankLines")); //$NON-NLS-1$
	}

	/*
	 * set Content Assist default values
	 */
	protected void performDefaultsForContentAssistGroup() {
		fAutoPropose
				.setSelection(getPreferenceStore().getDefaultBoolean("autoPropose")); //$NON-NLS-1$
		fAutoProposeText.setText(getPreferenceStore().getDefaultString("autoProposeCode")); //$NON-NLS-1$
	}

	/*
	 * set Grammar Constraints default values
	 */
	protected void performDefaultsForGrammarConstraintsGroup() {
		// Uses the same key as initializeValuesForGrammarConstraintsGroup and
		// storeValuesForGrammarConstraintsGroup; renaming it in one place alone would disconnect
		// the checkbox from its stored value.
		fUseInferredGrammar.setSelection(getPreferenceStore().getDefaultBoolean("useInferredGrammar")); //$NON-NLS-1$
	}

	/**
	 * Set up initial values
	 */
	protected void initializeValues() {
		// Reads current store values, not defaults, into every group.
		initializeValuesForSourceGroup();
		initializeValuesForFormattingGroup();
		initializeValuesForContentAssistGroup();
		initializeValuesForGrammarConstraintsGroup();
	}

	/**
	 * Set up initial values for Source group
	 */
	protected void initializeValuesForSourceGroup() {
		fShowLineNumbers.setSelection(getPreferenceStore().getBoolean("lineNumberRuler")); //$NON-NLS-1$
		fShowOverviewRuler.setSelection(getPreferenceStore().getBoolean("overviewRuler")); //$NON-NLS-1$
		fHighlightCurrentLine
				.setSelection(getPreferenceStore().getBoolean("editorCurrentLine")); //$NON-NLS-1$
		fShowHoverHelp.setSelection(getPreferenceStore().getBoolean("showHoverHelp")); //$NON-NLS-1$
		fTabWidth.setText(getPreferenceStore().getString("tabWidth")); //$NON-NLS-1$
		// The store and page are handed to the font editor before load, so it reads from the same
		// store this page saves.
		fFontEditor.setPreferenceStore(getPreferenceStore());
		fFontEditor.setPreferencePage(this);
		fFontEditor.load();
	}

	/**
	 * Set up initial values for Formatting group
	 */
	protected void initializeValuesForFormattingGroup() {
		fSplitLines.setSelection(getPreferenceStore().getBoolean("splitLines")); //$NON-NLS-1$
		// Read as a string, matching storeValuesForFormattingGroup, which writes the raw text
		// back.
		fLineWidthText.setText(getPreferenceStore().getString("lineWidth")); //$NON-NLS-1$
		fSplitMultiAttrs.setSelection(getPreferenceStore().getBoolean("splitMultiAttrs")); //$NON-NLS-1$
		fIndentUsingTabs.setSelection(getPreferenceStore().getBoolean("indentUsingTabs")); //$NON-NLS-1$
		fClearAllBlankLines
				.setSelection(getPreferenceStore().getBoolean("clearAllBlankLines")); //$NON-NLS-1$
	}

	/**
	 * Set up initial values for Content Assist group
	 */
	protected void initializeValuesForContentAssistGroup() {
		fAutoPropose.setSelection(getPreferenceStore().getBoolean("autoPropose")); //$NON-NLS-1$
		// The trigger characters are copied as plain text with no checks; validateValues does not
		// examine this field.
		fAutoProposeText.setText(getPreferenceStore().getString("autoProposeCode")); //$NON-NLS-1$
	}

	/**
	 * Set up initial values for Grammar Constraints group
	 */
	protected void initializeValuesForGrammarConstraintsGroup() {
		fUseInferredGrammar.setSelection(getPreferenceStore().getBoolean("useInferredGrammar")); //$NON-NLS-1$
	}

	/**
	 * Verify the values in the UI
	 */
	protected void validateValues() {
		// Clearing the error happens only when both fields pass, so a failure in either keeps the
		// page invalid.
		boolean errorFound = false;
		String val = null;
		if (fTabWidth != null) {
			try {
				val = fTabWidth.getText();
				// The text is parsed here rather than from val, but both hold the same string. An
				// empty or non-numeric value such as "" or "abc" throws and is reported as invalid
				// input.
				int width = Integer.parseInt(fTabWidth.getText());
				// Accepted range is 0 to 999 inclusive; for example "1000" parses but is rethrown,
				// so it takes the same error path as bad text, and the message shows "1000".
				if ((width < 0) || (width > 999))
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				setInvalidInputMessage(val);
				setValid(false);
				errorFound = true;
			}
		}
		if (fLineWidthText != null) {
			try {
				val = fLineWidthText.getText();
				int width = Integer.parseInt(val);
				if ((width < 0) || (width > 999))
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				// When both fields are invalid this call runs second, so the line width's message
				// replaces the tab width's.
				setInvalidInputMessage(val);
				setValid(false);
				errorFound = true;
			}
		}
		// No other value should make us unhappy.
		if (!errorFound) {
			// Reached only when both numeric fields parse and are in range, or when neither field
			// exists yet.
			setErrorMessage(null);
			setValid(true);
		}
	}

	/**
	 * Should the individual values be enabled or disabled? based on user input: fSplitLines, fAutoPropose 
	 */
	protected void enableValues() {
		// The null check covers calls made before the formatting group has been built.
		if (fSplitLines != null) {
			if (fSplitLines.getSelection()) {
				fLineWidthLabel.setEnabled(true);
				fLineWidthText.setEnabled(true);
				// Splitting multiple attributes is offered only while line splitting is on.
				fSplitMultiAttrs.setEnabled(true);
			} else {
				fLineWidthLabel.setEnabled(false);
				fLineWidthText.setEnabled(false);
				fSplitMultiAttrs.setEnabled(false);
			}
		}
		if (fAutoPropose != null) {
			if (fAutoPropose.getSelection()) {
				fAutoProposeLabel.setEnabled(true);
				fAutoProposeText.setEnabled(true);
			} else {
				fAutoProposeLabel.setEnabled(false);
				fAutoProposeText.setEnabled(false);
			}
		}
	}

	/**
	 * Updates the model with the change on the UI
	 */
	protected void storeValues() {
		storeValuesForSourceGroup();
		storeValuesForFormattingGroup();
		storeValuesForContentAssistGroup();
		storeValuesForGrammarConstraintsGroup();
	}

	/**
	 * Updates the model with the change on the UI for the Source group
	 */
	protected void storeValuesForSourceGroup() {
		getPreferenceStore().setValue("lineNumberRuler", fShowLineNumbers.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("overviewRuler", fShowOverviewRuler.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("editorCurrentLine", //$NON-NLS-1$
				fHighlightCurrentLine.getSelection());
		getPreferenceStore().setValue("showHoverHelp", fShowHoverHelp.getSelection()); //$NON-NLS-1$
		// Stored as text, exactly as typed; range checking lives only in validateValues.
		getPreferenceStore().setValue("tabWidth", fTabWidth.getText()); //$NON-NLS-1$
	}

	/**
	 * Updates the model with the change on the UI for the Formatting group
	 */
	protected void storeValuesForFormattingGroup() {
		getPreferenceStore().setValue("splitLines", fSplitLines.getSelection()); //$NON-NLS-1$
		// Like the tab width, the line width is written as the raw field text.
		getPreferenceStore().setValue("lineWidth", fLineWidthText.getText()); //$NON-NLS-1$
		getPreferenceStore().setValue("splitMultiAttrs", fSplitMultiAttrs.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("indentUsingTabs", fIndentUsingTabs.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("clearAllBlankLines", fClearAllBlankLines.getSelection()); //$NON-NLS-1$
	}

	/**
	 * Updates the model with the change on the UI for the Content Assist group
	 */
	protected void storeValuesForContentAssistGroup() {
		getPreferenceStore().setValue("autoPropose", fAutoPropose.getSelection()); //$NON-NLS-1$
		// The trigger characters are saved exactly as typed, with no filtering.
		getPreferenceStore().setValue("autoProposeCode", fAutoProposeText.getText()); //$NON-NLS-1$
	}

	/**
	 * Updates the model with the change on the UI for the Grammar Constraints group
	 */
	protected void storeValuesForGrammarConstraintsGroup() {
		getPreferenceStore().setValue("useInferredGrammar", fUseInferredGrammar.getSelection()); //$NON-NLS-1$
	}

	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// The result of the superclass is kept, but the store is saved whether it returned true or
		// false.
		boolean ok = super.performOk();
		doSavePreferenceStore();
		return ok;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	public void dispose() {
		// detach the font editor from this page and its store
		fFontEditor.setPreferencePage(null);
		// Undoes the store and page set in initializeValuesForSourceGroup, before the superclass
		// disposes the page.
		fFontEditor.setPreferenceStore(null);
		super.dispose();
	}
}
