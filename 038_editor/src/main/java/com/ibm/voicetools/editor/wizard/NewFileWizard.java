/*
 * Creates a file for one voice markup language, which a subclass picks by its content type id.
 * Three pages are added: the file name page, a create-mode page (a StartPage) whose radio buttons
 * set createMode, and a DTD page with the catalog tree. getDTD ties them together: in default
 * mode, or before the DTD page has built its controls, it gives the catalog's default DTD,
 * otherwise the DTD selected in the tree. Both the file page's initial contents and canFinish
 * depend on it. performFinish adds a missing extension, creates the file, formats it and opens it
 * in an editor.
 */
package com.ibm.voicetools.editor.wizard;

import com.ibm.voicetools.editor.Logger;
import com.ibm.voicetools.editor.nls.VoicetoolsResourceHandler;
import com.ibm.voicetools.editor.preferences.ui.LanguageCatalogTreeViewer;
import com.ibm.voicetools.editor.registry.LanguageCatalog;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.registry.LanguageObject;
import com.ibm.voicetools.editor.registry.LanguageSpec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.osgi.framework.Bundle;

/**
 * New-file wizard of a voice markup language: the folder and name of the file, then whether the
 * default DTD of the language catalog is used or another one is chosen from the catalog. The new
 * file holds the XML declaration, the DTD's doctype and its root element; it is formatted and
 * opened in its editor. Subclasses name the language by its content type id.
 */
public abstract class NewFileWizard extends Wizard implements INewWizard {
	/**
	 * The mode values equal the radio button indexes on the create-mode page: button 0 means the
	 * default DTD, button 1 a selected DTD.
	 */
	public static final int CREATE_WITH_DEFAULT_DTD = 0;
	public static final int CREATE_WITH_SELECTED_DTD = 1;
	/**
	 * Id of the preference page that openPreferences shows.
	 */
	public static final String LANGUAGE_CATALOG_PAGE_ID = "com.ibm.voicetools.editor.preferences.ui.LanguageCatalogPreferencePage"; //$NON-NLS-1$

	protected IStructuredSelection selection;
	protected WizardNewFileCreationPage newFilePage;
	protected StartPage createModePage;
	protected SelectGrammarFilePage selectGrammarFilePage;
	/**
	 * Starts in default mode, so getDTD uses the catalog default until the user picks the other
	 * radio button.
	 */
	private int createMode = CREATE_WITH_DEFAULT_DTD;

	/**
	 * Keys the language lookup, the DTD page's tree filter and the default DTD.
	 */
	protected abstract String getContentTypeID();

	protected abstract String editorUniqueGetHelpExtensions();

	protected abstract String editorUniqueGetHelpPlugin();

	protected abstract Bundle getBundle();

	protected abstract String getIcon();

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		selection = currentSelection;
		setWindowTitle(injectNameFromContentType(VoicetoolsResourceHandler.getString("NewFileWizards.WindowTitle"))); //$NON-NLS-1$
		// The banner image is read from the subclass's bundle, at the path getIcon returns.
		setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(getBundle().getSymbolicName(), getIcon()));
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		// The standard new-file page, extended to host subclass controls, to supply the generated
		// document as the initial contents and to check the extension.
		newFilePage = new WizardNewFileCreationPage("NewFile", selection) { //$NON-NLS-1$
			public void createControl(Composite parent) {
				super.createControl(parent);
				addAdditionalComposite((Composite) getControl());
			}

			protected InputStream getInitialContents() {
				// createNewFile calls this, so the content follows whatever getDTD returns at
				// finish time.
				String content = getFileContent(getDTD());
				try {
					// The text is encoded in the editor's configured encoding; if the platform
					// does not support it, the default charset is used instead.
					return new ByteArrayInputStream(content.getBytes(VoicetoolsResourceHandler.getEncoding()));
				} catch (UnsupportedEncodingException e) {
					return new ByteArrayInputStream(content.getBytes());
				}
			}

			protected boolean validatePage() {
				// Both checks must pass; validateFileName also sets the page's error message when
				// the extension is wrong.
				return super.validatePage() && validateFileName();
			}
		};
		newFilePage.setTitle(injectNameFromContentType(VoicetoolsResourceHandler.getString("NewFileWizards.FileTitle"))); //$NON-NLS-1$
		newFilePage.setDescription(VoicetoolsResourceHandler.getString("NewFileWizards.FileDescription")); //$NON-NLS-1$
		addPage(newFilePage);

		// Two titles and two tips, in the order of the mode constants, so button i sets mode i.
		createModePage = new CreateModePage(this, VoicetoolsResourceHandler.getString("NewFileWizards.CreateModeGroup"), //$NON-NLS-1$
				new String[] { VoicetoolsResourceHandler.getString("NewFileWizards.CreateWithDefaultDTD"), //$NON-NLS-1$
						VoicetoolsResourceHandler.getString("NewFileWizards.CreateWithSelectedDTD") }, //$NON-NLS-1$
				new String[] { VoicetoolsResourceHandler.getString("NewFileWizards.CreateWithDefaultDTDTip"), //$NON-NLS-1$
						VoicetoolsResourceHandler.getString("NewFileWizards.CreateWithSelectedDTDTip") }); //$NON-NLS-1$
		addPage(createModePage);

		selectGrammarFilePage = new SelectGrammarFilePage();
		addPage(selectGrammarFilePage);
	}

	/** Hook for subclasses: more controls under the file name. */
	protected void addAdditionalComposite(Composite parent) {
	}

	/** The extensions (with their dot) a new file may have; the first is added to a bare name. */
	protected String[] getFileExtensions() {
		// For catalog extensions "vxml" and " xml " the result is ".vxml" and ".xml", with the
		// whitespace trimmed.
		String[] extensions = getLanguage().getFileExtensions();
		String[] result = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++)
			result[i] = "." + extensions[i].trim(); //$NON-NLS-1$
		return result;
	}

	private boolean validateFileName() {
		String name = newFilePage.getFileName();
		String[] extensions = getFileExtensions();
		// A name with no dot passes, because performFinish appends the first extension;
		// "menu.vxml" passes when .vxml is listed, and "menu.txt" fails.
		for (int i = 0; i < extensions.length; i++)
			if (name.endsWith(extensions[i]) || name.indexOf('.') == -1)
				return true;
		// The message names the first extension as the expected one.
		newFilePage.setErrorMessage(MessageFormat.format(VoicetoolsResourceHandler.getString("NewFileWizards.ExtensionError"), //$NON-NLS-1$
				new Object[] { getFileExtensions()[0] }));
		return false;
	}

	/** The key is a pattern whose {0} becomes the name of the language. */
	protected String injectNameFromContentType(String key) {
		// For a language named "VoiceXML", the pattern "New {0} File" becomes "New VoiceXML File".
		return MessageFormat.format(key, new Object[] { getLanguage().getName() });
	}

	protected LanguageSpec getLanguage() {
		return LanguageCatalog.findLanguageForContentTypeId(getContentTypeID(), false);
	}

	/** The content of the new file for the DTD. */
	protected String getFileContent(LanguageDTD dtd) {
		return new NewFileContentGenerator(dtd).getNewFileContent();
	}

	protected IStructuredFormatProcessor getFormatter() {
		return new FormatProcessorXML();
	}

	public int getCreateMode() {
		return createMode;
	}

	void setCreateMode(int mode) {
		createMode = mode;
		// Re-evaluates canFinish and the navigation buttons, because the mode changes which DTD
		// getDTD returns.
		getContainer().updateButtons();
	}

	/** The DTD the file is created with: the catalog's default, or the one chosen in the wizard. */
	public LanguageDTD getDTD() {
		// Before the DTD page has created its controls its tree does not exist yet, so the catalog
		// default is used even in selected mode.
		if (createMode == CREATE_WITH_SELECTED_DTD && selectGrammarFilePage.getControl() != null)
			return selectGrammarFilePage.treeViewer.getSelectedDTD();
		return LanguageCatalog.getDefaultDTDForContentType(getContentTypeID());
	}

	public void refreshDetailText() {
		// Does nothing until the DTD page's controls exist; after that it shows the details of the
		// tree's first selected element.
		if (selectGrammarFilePage.getControl() != null)
			selectGrammarFilePage.setDetailText(((IStructuredSelection) selectGrammarFilePage.treeViewer.getSelection()).getFirstElement());
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// The create-mode page always leads to the DTD page, whichever mode is chosen.
		if (page == createModePage)
			return selectGrammarFilePage;
		return super.getNextPage(page);
	}

	public boolean canFinish() {
		// Finish needs a complete file page and a DTD; in selected mode, a tree selection that is
		// no DTD blocks it.
		return newFilePage.isPageComplete() && getDTD() != null;
	}

	public boolean performFinish() {
		// A bare name such as "menu" becomes "menu.vxml" with the first catalog extension before
		// the file is created.
		if (newFilePage.getFileName().indexOf('.') == -1)
			newFilePage.setFileName(newFilePage.getFileName() + getFileExtensions()[0]);
		// Creates the file with the generated content; on null the wizard stays open.
		IFile file = newFilePage.createNewFile();
		if (file == null)
			return false;
		try {
			// Formatting and opening are best effort: a failure is logged, but the file stays and
			// the wizard still closes.
			getFormatter().formatFile(file);
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
		} catch (Exception e) {
			Logger.logException("Error formatting or opening the new file", e); //$NON-NLS-1$
		}
		return true;
	}

	private void setHelp(Composite control) {
		// The help context id is the plug-in id followed directly by the subclass's extension.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, editorUniqueGetHelpPlugin() + editorUniqueGetHelpExtensions());
	}

	/**
	 * A page of radio buttons, one a choice; the buttons' tooltips explain the choices.
	 */
	public class StartPage extends WizardPage {
		private String groupName;
		private String[] buttonTitles;
		private String[] buttonTips;
		private Button[] radioButtons;

		/**
		 * buttonTitles and buttonTips must be the same length, with one entry per mode.
		 */
		public StartPage(String groupName, String[] buttonTitles, String[] buttonTips) {
			super("StartPage"); //$NON-NLS-1$
			this.groupName = groupName;
			this.buttonTitles = buttonTitles;
			this.buttonTips = buttonTips;
			setTitle(injectNameFromContentType(VoicetoolsResourceHandler.getString("NewFileWizards.CreateModeTitle"))); //$NON-NLS-1$
			setDescription(VoicetoolsResourceHandler.getString("NewFileWizards.CreateModeDescription")); //$NON-NLS-1$
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());
			Group group = new Group(composite, SWT.NONE);
			group.setText(groupName);
			group.setLayout(new GridLayout());
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			radioButtons = new Button[buttonTitles.length];
			for (int i = 0; i < buttonTitles.length; i++) {
				// A final copy of the index, so the listener knows which mode its button selects.
				final int mode = i;
				radioButtons[i] = new Button(group, SWT.RADIO);
				radioButtons[i].setText(buttonTitles[i]);
				radioButtons[i].setToolTipText(buttonTips[i]);
				radioButtons[i].addListener(SWT.Selection, e -> {
					// A radio group also sends Selection to the button being deselected, so only
					// the newly selected button sets the mode.
					if (radioButtons[mode].getSelection())
						setCreateMode(mode);
				});
			}
			setHelp(composite);
			setControl(composite);
		}

		public Button getRadioButtonAtIndex(int index) {
			// Valid only after createControl has built the array.
			return radioButtons[index];
		}
	}

	/**
	 * The DTDs of the language catalog for the file's language, the default one selected, with the
	 * new file's content for the selected DTD and a button to the language catalog preferences.
	 */
	public class SelectGrammarFilePage extends WizardPage {
		/**
		 * Package-visible so that the wizard's getDTD and refreshDetailText can read its
		 * selection; null until createControl runs.
		 */
		LanguageCatalogTreeViewer treeViewer;
		private Text detailText;

		public SelectGrammarFilePage() {
			super("SelectGrammarFilePage"); //$NON-NLS-1$
			setTitle(injectNameFromContentType(VoicetoolsResourceHandler.getString("NewFileWizards.SelectDTDTitle"))); //$NON-NLS-1$
			setDescription(VoicetoolsResourceHandler.getString("NewFileWizards.SelectDTDDescription")); //$NON-NLS-1$
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());
			treeViewer = new LanguageCatalogTreeViewer(composite);
			// Limits the tree to catalog entries for this wizard's language.
			treeViewer.setFilterContentType(getContentTypeID());
			GridData treeData = new GridData(GridData.FILL_BOTH);
			treeData.heightHint = 150;
			treeViewer.getControl().setLayoutData(treeData);
			treeViewer.setInput(LanguageCatalog.class);
			treeViewer.expandAll();
			treeViewer.addSelectionChangedListener(new DetailSelectionListener(this));
			treeViewer.addSelectionChangedListener(new ErrorMessageListener(this));

			detailText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
			GridData textData = new GridData(GridData.FILL_BOTH);
			textData.heightHint = 120;
			detailText.setLayoutData(textData);

			Button preferences = new Button(composite, SWT.PUSH);
			preferences.setText(VoicetoolsResourceHandler.getString("NewFileWizards.LanguageCatalog")); //$NON-NLS-1$
			preferences.addSelectionListener(new OpenPreferencesListener(this));

			// Starts on the catalog default DTD, the same one default mode would create.
			treeViewer.select(LanguageCatalog.getDefaultDTDForContentType(getContentTypeID()));
			setHelp(composite);
			setControl(composite);
			// Runs last, after the default is selected, so the page completion reflects that
			// selection.
			updateErrorMessage();
		}

		/** A DTD shows the content of the new file; any other catalog entry its details. */
		public void setDetailText(Object element) {
			// A DTD previews exactly the text the new file would receive.
			if (element instanceof LanguageDTD)
				detailText.setText(getFileContent((LanguageDTD) element));
			else if (element instanceof LanguageObject)
				detailText.setText(((LanguageObject) element).getDetailText().toString());
			else
				detailText.setText(""); //$NON-NLS-1$
		}

		public void updateErrorMessage() {
			boolean hasDTD = treeViewer.getSelectedDTD() != null;
			setErrorMessage(hasDTD ? null : VoicetoolsResourceHandler.getString("NewFileWizards.SelectDTDError")); //$NON-NLS-1$
			// The page is complete only while a DTD is selected, which gates the wizard's buttons.
			setPageComplete(hasDTD);
		}

		public void openPreferences() {
			PreferencesUtil.createPreferenceDialogOn(getShell(), LANGUAGE_CATALOG_PAGE_ID, null, null).open();
			// The catalog may have changed in the dialog, so the tree is reloaded, expanded again
			// and revalidated.
			treeViewer.refresh();
			treeViewer.expandAll();
			updateErrorMessage();
		}
	}
}
