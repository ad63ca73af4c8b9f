/*
 * Builds an editor preference page with three groups of controls (source, formatting and content
 * assist), fills them from a preference store chosen by a content type id, checks the two numeric
 * fields, enables or disables dependent controls, and writes the values back. createContents
 * builds every widget before loading, and performDefaults, initializeValues and storeValues each
 * fan out to one helper per group. All helpers share the widget fields and the store returned by
 * getPreferenceStore. The font editor keeps its own value and is bound to the store separately, so
 * it is loaded and saved apart from the other controls.
 */
package com.ibm.voicetools.sed.preferences.ui;

import com.ibm.sed.edit.nls.ResourceHandler;
import com.ibm.sed.preferences.CommonPreferencesPlugin;
import com.ibm.sed.preferences.ui.AbstractPreferencePage;
import com.ibm.voicetools.sed.edit.nls.VoiceResourceHandler;

import org.eclipse.jface.preference.IPreferenceStore;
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

/**
 * Implements ModifyListener and SelectionListener but defines no handler methods in its own body,
 * so as a concrete class it inherits them from AbstractPreferencePage.
 */
public class VoiceSourcePreferencePage extends AbstractPreferencePage implements ModifyListener, SelectionListener, IWorkbenchPreferencePage {
	
	private static final String copyright = "(c) Copyright Acme Tools 2001."; //$NON-NLS-1$

	/**
	 * Constructor for VoiceSourcePreferencePage
	 */
	public VoiceSourcePreferencePage() {
		super();
	}
	/**
	 * Picks the store by the content type id, so every get and set on this page reads and writes
	 * that one store.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return CommonPreferencesPlugin.getDefault().getPreferenceStore(editorUniqueGetContentTypeId());
	}

	/**
	 * The font editor writes its own value here because storeValues never touches the font;
	 * without this call a changed font would be dropped when the plugin saves the store.
	 */
	protected void doSavePreferenceStore() {
		fFontEditor.store();
		CommonPreferencesPlugin.getDefault().savePreferenceStore(editorUniqueGetContentTypeId());
	}

	// Source
	protected Button fShowLineNumbers;
	protected Button fShowOverviewRuler;
	protected Text fTabWidth;
	/**
	 * Edits the "fontStyle" preference; it is bound to the store in initializeValuesForSourceGroup
	 * and unbound again in dispose.
	 */
	protected WorkbenchChainedTextFontFieldEditor fFontEditor;
	//UI Highlight Line
	protected Button fHighlightCurrentLine;
	// Formatting
	protected Button fSplitLines;
	/**
	 * The line width label and text are enabled only while fSplitLines is checked (see
	 * enableValues).
	 */
	protected Label fLineWidthLabel;
	protected Text fLineWidthText;
	protected Button fSplitMultiAttrs;
	protected Button fIndentUsingTabs;
	//UI Clear all blank lines
	protected Button fClearAllBlankLines;
	//UI Content Assist
	protected Button fAutoPropose;
	/**
	 * The label and text are enabled only while fAutoPropose is checked; unlike the two width
	 * fields, the text gets no modify listener and is never validated.
	 */
	protected Label fAutoProposeLabel;
	protected Text fAutoProposeText;

	/**
	 * All three groups must exist before loadPreferences runs, because the initialize, default and
	 * store helpers use the widget fields with no null checks.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = (Composite) super.createContents(parent);

		createContentsForSourceGroup(composite);
		createContentsForFormattingGroup(composite);
		createContentsForContentAssistGroup(composite);

		setSize(composite);
		loadPreferences();

		return composite;
	}

	protected void createContentsForSourceGroup(Composite parent) {
		Group sourceGroup = createGroup(parent, 2);
		sourceGroup.setText(VoiceResourceHandler.getString("Source_page_UI_")); //$NON-NLS-1$
		WorkbenchHelp.setHelp(sourceGroup, editorUniqueHelpPREFSRC_SOURCE_PAGE_HELPID());

		// The inner composite spans both columns of the group and grabs spare width so its
		// controls widen with the page; the other two groups repeat this pattern.
		Composite composite = createComposite(sourceGroup, 2);
		 ((GridData)composite.getLayoutData()).horizontalSpan = 2;
		 ((GridData)composite.getLayoutData()).grabExcessHorizontalSpace= true;

		// OUTLINE:begin creation of widgets
		fShowLineNumbers = createCheckBox(composite, VoiceResourceHandler.getString("Show_line_numbers_UI_")); //$NON-NLS-1$
		 ((GridData)fShowLineNumbers.getLayoutData()).horizontalSpan = 2;

		// A span of 2 gives each checkbox a whole row in the two-column grid, while label and text
		// pairs such as tab width share one row.
		fShowOverviewRuler = createCheckBox(composite, VoiceResourceHandler.getString("Show_overview_ruler_UI_")); //$NON-NLS-1$
		 ((GridData)fShowOverviewRuler.getLayoutData()).horizontalSpan = 2;

		fHighlightCurrentLine = createCheckBox(composite,VoiceResourceHandler.getString("Highlight_Current_Line")); //$NON-NLS-1$
		 ((GridData)fHighlightCurrentLine.getLayoutData()).horizontalSpan = 2;
		createLabel(composite, VoiceResourceHandler.getString("Tab_width__UI_")); //$NON-NLS-1$
		fTabWidth = createTextField(composite);
		// Each edit to the tab width is reported to this page through its inherited ModifyListener
		// handling.
		fTabWidth.addModifyListener(this);

		// The font editor gets its own three-column composite, which spans both columns of the
		// outer grid.
		Composite fontComposite = createComposite(composite, 3);
		fFontEditor = new WorkbenchChainedTextFontFieldEditor("fontStyle", ResourceHandler.getString("Text_font"), fontComposite); //$NON-NLS-2$ //$NON-NLS-1$
		fFontEditor.setChangeButtonText(ResourceHandler.getString("C&hange...")); //$NON-NLS-1$
		 ((GridData)fontComposite.getLayoutData()).horizontalSpan = 2;

		// OUTLINE:end creation of widgets	
	}

	protected void createContentsForFormattingGroup(Composite parent) {
		Group formattingGroup = createGroup(parent, 2);
		formattingGroup.setText(VoiceResourceHandler.getString("Formatting_UI_")); //$NON-NLS-1$
 		WorkbenchHelp.setHelp(formattingGroup, editorUniqueHelpPREFSRC_FORMATTING_HELPID());

		Composite composite = createComposite(formattingGroup, 2);
		 ((GridData)composite.getLayoutData()).horizontalSpan = 2;
		 ((GridData)composite.getLayoutData()).grabExcessHorizontalSpace= true;

		// OUTLINE:begin creation of widgets
		fSplitLines = createCheckBox(composite, VoiceResourceHandler.getString("&Split_lines_1")); //$NON-NLS-1$
		 ((GridData)fSplitLines.getLayoutData()).horizontalSpan = 2;
		// Toggles reach this page's selection handling; this checkbox decides in enableValues
		// whether the line width controls are usable.
		fSplitLines.addSelectionListener(this);

		fLineWidthLabel = createLabel(composite, VoiceResourceHandler.getString("Line_width__UI_")); //$NON-NLS-1$
		fLineWidthText = createTextField(composite);
		fLineWidthText.addModifyListener(this);

		fSplitMultiAttrs = createCheckBox(composite, VoiceResourceHandler.getString("Split_&multiple_attributes_2")); //$NON-NLS-1$
		 ((GridData)fSplitMultiAttrs.getLayoutData()).horizontalSpan = 2;
		
		fIndentUsingTabs = createCheckBox(composite, VoiceResourceHandler.getString("&Indent_using_tabs_3")); //$NON-NLS-1$
		 ((GridData)fIndentUsingTabs.getLayoutData()).horizontalSpan = 2;
		 
		 fClearAllBlankLines = createCheckBox(composite, VoiceResourceHandler.getString("Clear_all_blank_lines_UI_")); //$NON-NLS-1$
		 ((GridData)fClearAllBlankLines.getLayoutData()).horizontalSpan =2;
		// OUTLINE:end creation of widgets	
	}

	protected void createContentsForContentAssistGroup(Composite parent) {
		Group contentAssistGroup = createGroup(parent, 2);
		contentAssistGroup.setText(VoiceResourceHandler.getString("Content_assist_UI_")); //$NON-NLS-1$
 		WorkbenchHelp.setHelp(contentAssistGroup, editorUniqueHelpPREFSRC_CONTENT_ASSIST_HELPID());

		Composite composite = createComposite(contentAssistGroup, 2);
		 ((GridData)composite.getLayoutData()).horizontalSpan = 2;
		 ((GridData)composite.getLayoutData()).grabExcessHorizontalSpace= true;


		fAutoPropose =  createCheckBox(composite, VoiceResourceHandler.getString("Automatically_make_suggest_UI_")); //$NON-NLS-1$
		 ((GridData)fAutoPropose.getLayoutData()).horizontalSpan = 2;
		fAutoPropose.addSelectionListener(this);
		
		fAutoProposeLabel = createLabel(composite, VoiceResourceHandler.getString("Prompt_when_these_characte_UI_")); //$NON-NLS-1$

		fAutoProposeText = createTextField(composite);

	}

	/**
	 * Defaults are written first, then validated because they can change the page's valid state,
	 * then dependent controls are enabled to match the default checkbox states, and only then does
	 * the superclass run.
	 */
	protected void performDefaults() {
		performDefaultsForSourceGroup();
		performDefaultsForFormattingGroup();
		performDefaultsForContentAssistGroup();

		validateValues();
		enableValues();
		super.performDefaults();
	}

	protected void performDefaultsForSourceGroup() {
		fShowLineNumbers.setSelection(getPreferenceStore().getDefaultBoolean("showLineNumbers")); //$NON-NLS-1$
		fShowOverviewRuler.setSelection(getPreferenceStore().getDefaultBoolean("showOverviewRuler")); //$NON-NLS-1$
		fHighlightCurrentLine.setSelection(getPreferenceStore().getDefaultBoolean("highlightCurrentLine")); //$NON-NLS-1$
		fTabWidth.setText(getPreferenceStore().getDefaultString("tabWidth")); //$NON-NLS-1$
		// The font is reset through the editor's own loadDefault, since it is not held in a plain
		// widget field.
		fFontEditor.loadDefault();
	}

	protected void performDefaultsForFormattingGroup() {
		fSplitLines.setSelection(getPreferenceStore().getDefaultBoolean("splitLines")); //$NON-NLS-1$
		fLineWidthText.setText(getPreferenceStore().getDefaultString("lineWidth")); //$NON-NLS-1$
		fSplitMultiAttrs.setSelection(getPreferenceStore().getDefaultBoolean("splitMultiAttrs")); //$NON-NLS-1$
		fIndentUsingTabs.setSelection(getPreferenceStore().getDefaultBoolean("indentUsingTabs")); //$NON-NLS-1$
		fClearAllBlankLines.setSelection(getPreferenceStore().getDefaultBoolean("clearAllBlankLines")); //$NON-NLS-1$
	}

	protected void performDefaultsForContentAssistGroup() {
		fAutoPropose.setSelection(getPreferenceStore().getDefaultBoolean("autoPropose")); //$NON-NLS-1$
		fAutoProposeText.setText(getPreferenceStore().getDefaultString("autoProposeCode")); //$NON-NLS-1$
	}

	/**
	 * Shows the stored current values; performDefaults shows the store's defaults for the same
	 * keys instead.
	 */
	protected void initializeValues() {
		initializeValuesForSourceGroup();
		initializeValuesForFormattingGroup();
		initializeValuesForContentAssistGroup();
	}

	protected void initializeValuesForSourceGroup() {
		fShowLineNumbers.setSelection(getPreferenceStore().getBoolean("showLineNumbers")); //$NON-NLS-1$
		fShowOverviewRuler.setSelection(getPreferenceStore().getBoolean("showOverviewRuler")); //$NON-NLS-1$
		fHighlightCurrentLine.setSelection(getPreferenceStore().getBoolean("highlightCurrentLine")); //$NON-NLS-1$
		fTabWidth.setText(getPreferenceStore().getString("tabWidth")); //$NON-NLS-1$
		// The editor must be given its store and page before load, because load reads from that
		// store; dispose clears both links.
		fFontEditor.setPreferenceStore(getPreferenceStore());
		fFontEditor.setPreferencePage(this);
		fFontEditor.load();
	}

	protected void initializeValuesForFormattingGroup() {
		fSplitLines.setSelection(getPreferenceStore().getBoolean("splitLines")); //$NON-NLS-1$
		fLineWidthText.setText(getPreferenceStore().getString("lineWidth")); //$NON-NLS-1$
		fSplitMultiAttrs.setSelection(getPreferenceStore().getBoolean("splitMultiAttrs")); //$NON-NLS-1$
		fIndentUsingTabs.setSelection(getPreferenceStore().getBoolean("indentUsingTabs")); //$NON-NLS-1$
		fClearAllBlankLines.setSelection(getPreferenceStore().getBoolean("clearAllBlankLines")); //$NON-NLS-1$

	}

	protected void initializeValuesForContentAssistGroup() {
		fAutoPropose.setSelection(getPreferenceStore().getBoolean("autoPropose")); //$NON-NLS-1$
		fAutoProposeText.setText(getPreferenceStore().getString("autoProposeCode")); //$NON-NLS-1$
	}

	/**
	 * Checks tab width and line width separately, so each bad field marks the page invalid, and
	 * the page becomes valid again only when both fields pass.
	 */
	protected void validateValues() {
		boolean errorFlag = false;

		String strValue = null;
		int intValue;

		// begin ***** Source
		// begin ***** Source group
		// begin Tab width
		if (fTabWidth != null) {
			try {
				// The raw text is kept before parsing so the error message can show exactly what
				// was typed, even when parsing fails.
				strValue = fTabWidth.getText();
				intValue = Integer.parseInt(fTabWidth.getText());
				// Accepts 0 to 999 inclusive: "8" passes, while "1000" and "-1" are sent to the
				// catch like unparsable text such as "abc".
				if (intValue < 0 || intValue > 999)
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				setInvalidInputMessage(strValue);
				setValid(false);
				errorFlag = true;
			}
		}
		// end Tab width
		// end ***** Source group
		// end ***** Source

		// begin ***** Formatting 
		// begin ***** Formatting group
		// begin Line width
		if (fLineWidthText != null) {
			try {
				strValue = fLineWidthText.getText();
				intValue = Integer.parseInt(strValue);
				if (intValue < 0 || intValue > 999)
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				// When both fields fail, this message replaces the tab width message, so only the
				// line width text is shown.
				setInvalidInputMessage(strValue);
				setValid(false);
				errorFlag = true;
			}
		}
		// end Line width
		// end ***** Formatting group
		// end ***** Formatting

		if (!errorFlag) {
			// Runs only when neither field failed; on any failure the page stays invalid and keeps
			// the last error message.
			setErrorMessage(null);
			setValid(true);
		}
	}

	/**
	 * The null checks let this run before the widgets exist; once they do, each dependent control
	 * mirrors the state of its checkbox.
	 */
	protected void enableValues() {
		// begin ***** Formatting
		// begin ***** Formatting group
		if (fSplitLines != null) {
			// With split lines unchecked, the line width label, the line width field and split
			// multiple attributes are all disabled together.
			if (fSplitLines.getSelection()) {
				fLineWidthLabel.setEnabled(true);
				fLineWidthText.setEnabled(true);
				fSplitMultiAttrs.setEnabled(true);
			} else {
				fLineWidthLabel.setEnabled(false);
				fLineWidthText.setEnabled(false);
				fSplitMultiAttrs.setEnabled(false);
			}
		}
		// end ***** Formatting group
		// end ***** Formatting

		// begin ***** Content Assist
		// begin ***** Content Assist group
		if (fAutoPropose != null) {
			if (fAutoPropose.getSelection()) {
				fAutoProposeLabel.setEnabled(true);
				fAutoProposeText.setEnabled(true);
			} else {
				fAutoProposeLabel.setEnabled(false);
				fAutoProposeText.setEnabled(false);
			}
		}
		// end ***** Content Assist group
		// end ***** Content assist
	}

	/**
	 * Writes the plain widgets only; the font is written by doSavePreferenceStore through the font
	 * editor.
	 */
	protected void storeValues() {
		storeValuesForSourceGroup();
		storeValuesForFormattingGroup();
		storeValuesForContentAssistGroup();
	}

	protected void storeValuesForSourceGroup() {
		getPreferenceStore().setValue("showLineNumbers", fShowLineNumbers.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("showOverviewRuler", fShowOverviewRuler.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("highlightCurrentLine", fHighlightCurrentLine.getSelection()); //$NON-NLS-1$
		// Widths are stored as raw text, matching the getString reads in the initialize and
		// default helpers.
		getPreferenceStore().setValue("tabWidth", fTabWidth.getText()); //$NON-NLS-1$
	}

	protected void storeValuesForFormattingGroup() {
		getPreferenceStore().setValue("splitLines", fSplitLines.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("lineWidth", fLineWidthText.getText()); //$NON-NLS-1$
		getPreferenceStore().setValue("splitMultiAttrs", fSplitMultiAttrs.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("indentUsingTabs", fIndentUsingTabs.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("clearAllBlankLines", fClearAllBlankLines.getSelection()); //$NON-NLS-1$
	}

	protected void storeValuesForContentAssistGroup() {
		getPreferenceStore().setValue("autoPropose", fAutoPropose.getSelection()); //$NON-NLS-1$
		getPreferenceStore().setValue("autoProposeCode", fAutoProposeText.getText()); //$NON-NLS-1$
	}

	/**
	 * The superclass runs first, and the store is then saved regardless of its result, which is
	 * returned unchanged.
	 */
	public boolean performOk() {
		boolean result = super.performOk();
		doSavePreferenceStore();
		return result;
	}
	public void dispose() {
		// Detaches the font editor from this page and its store before the superclass disposes the
		// page.
		fFontEditor.setPreferencePage(null);
		fFontEditor.setPreferenceStore(null);

		super.dispose();
	}
	/**
	 * The help ids are protected methods so a subclass can supply its own id for each group.
	 */
	protected String editorUniqueHelpPREFSRC_SOURCE_PAGE_HELPID() {
		return "com.ibm.sed.editor.xmlp1400"; //$NON-NLS-1$
	}
	protected String editorUniqueHelpPREFSRC_FORMATTING_HELPID() {
		return "com.ibm.sed.editor.xmlp1200"; //$NON-NLS-1$
	}
	protected String editorUniqueHelpPREFSRC_CONTENT_ASSIST_HELPID() {
		return "com.ibm.sed.editor.xmlp1300"; //$NON-NLS-1$
	}
	/**
	 * Feeds both doGetPreferenceStore and doSavePreferenceStore, so the page reads from and saves
	 * to the same store; being protected, a subclass can return its own id.
	 */
	protected String editorUniqueGetContentTypeId() {
		return ""; //$NON-NLS-1$
	}
}
