/*
 * Wizard page that lets the user choose where a new manifest entry comes from: a file, a
 * directory, another manifest or a URI. It then builds the page that follows. Each radio button
 * stores its type constant through setSelectedType. getNextPage reads that type together with the
 * owning AddToManifestWizard's target manifest type to pick both the page class and its resource
 * name. The built page is cached in nextPage and returned unchanged while its class still matches
 * the selection, so repeated getNextPage calls, such as the wizard's finish walk over the page
 * chain, reach the same instance the user filled in.
 */
package com.ibm.voicetools.transcription;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for selecting new manifest entry type  
 */
public class AddNewEntryTypePage extends WizardPage {

	/**
	 * Owning wizard; getNextPage asks it for the target manifest type and passes it to every page
	 * it builds.
	 */
	private AddToManifestWizard wizard;
	/**
	 * Cache for the follow-up page; null until getNextPage first builds one, and replaced only
	 * when the selected type no longer matches its class.
	 */
	private IWizardPage nextPage = null;
	
	// Types of sources
	
	public static final int TYPE_MANIFEST = 0;
	/**
	 * getNextPage and isNextPageOfType compare selectedType against these values;
	 * DirectorySelectionPage.getSourceType returns the same value as TYPE_DIRECTORY.
	 */
	public static final int TYPE_FILE = 1;
	public static final int TYPE_DIRECTORY = 2;
	public static final int TYPE_URI = 3;
	
	/**
	 * Starts as TYPE_MANIFEST while createControl leaves every radio button unselected, so
	 * pressing Next without a choice leads to a manifest import page.
	 */
	private int selectedType = TYPE_MANIFEST;

	// Parent container
	private Composite tool = null;
	
	
/**
 * AddNewEntryTypePage constructor.
 * @param pageName java.lang.String
 */
public AddNewEntryTypePage(String pageName , AddToManifestWizard wizard, IWizardPage nextPage) {
	super(pageName);
	this.wizard = wizard;
	this.nextPage = nextPage;
	
	// The page name doubles as the resource key prefix, e.g. "AddNewEntryTypePage" reads
	// "AddNewEntryTypePage.title" and "AddNewEntryTypePage.description".
	setTitle(TranscriptionPlugin.getResourceString(pageName + ".title"));
	setDescription(TranscriptionPlugin.getResourceString(pageName + ".description"));
	// Complete from the start because selectedType always holds a value, so Next can be used at
	// once.
	setPageComplete(true);		
	setWizard(wizard);
}
	/**
	 * Create the GUI
	 */

	public void createControl(Composite parent) {

		tool = parent;
		//	Associate the workbench help for this page
		PlatformUI.getWorkbench().getHelpSystem().setHelp(tool, 
			"com.ibm.voicetools.transcription.doc.trans_tool_main");
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		
		createLabel(comp, TranscriptionPlugin.getResourceString(getName() + ".description"));
		
		Button button;
		
		// Each radio button only records its type; the follow-up page is not built until
		// getNextPage runs.
		button = createRadioButton(comp, TranscriptionPlugin.getResourceString(getName() + ".file"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setSelectedType(TYPE_FILE);
			}
		});				
		
		button = createRadioButton(comp, TranscriptionPlugin.getResourceString(getName() + ".directory"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setSelectedType(TYPE_DIRECTORY);
			}
		});				
		
		button = createRadioButton(comp, TranscriptionPlugin.getResourceString(getName() + ".manifest"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setSelectedType(TYPE_MANIFEST);
			}
		});				
	
		button = createRadioButton(comp, TranscriptionPlugin.getResourceString(getName() + ".uri"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				setSelectedType(TYPE_URI);
			}
		});				
		
		
		setControl(comp);
	}

	/**
	*   Creates the group under control and sets wedges and params
	*/
	private Group createGroup(Composite parent, String msg) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText(msg);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	/**
	*   Creates a label
	*/
	private Label createLabel(Composite parent, String msg) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(msg);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 0; // let the flow layout calculate the size
		label.setLayoutData(gd);
		return label;
	}

	/**
	*   Creates button under control and sets wedges and params
	*/
	private Button createRadioButton(Composite parent, String msg) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(msg);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 0; // let the flow layout calculate the size		
		button.setLayoutData(gd);
		return button;
	}
	
	/**
	 * Returns the page for the selected source type and builds a new one only when the cache is
	 * empty or holds another class. Example: with TYPE_DIRECTORY selected and an audio target, a
	 * DirectorySelectionPage named "AudioDirectorySelectionPage" is built. A second call with the
	 * same type returns that same object, which keeps the directory already chosen.
	 */
	public IWizardPage getNextPage() {
		
		// If the current next page already matches the selected type, there is no need to create a new one 
		int type = getSelectedType();
		String name;
		
		if (!isNextPageOfType(type)) {
			
			if (type == TYPE_FILE) {
				// Any target type other than GRAMMAR_MANIFEST, such as AUDIO_MANIFEST, gets the
				// audio variant of the page name.
				if (wizard.getTargetManifestType() == AddToManifestWizard.GRAMMAR_MANIFEST)
					name = "GrammarFileSelectionPage";
				else
					name = "AudioFileSelectionPage";
				nextPage = new FileSelectionPage(name, wizard, null);
			
			} else if (type == TYPE_DIRECTORY) {
				if (wizard.getTargetManifestType() == AddToManifestWizard.GRAMMAR_MANIFEST)
					name = "GrammarDirectorySelectionPage";
				else
					name = "AudioDirectorySelectionPage";
				// DirectorySelectionPage uses this name as the prefix for its title, description
				// and other resource keys.
				nextPage = new DirectorySelectionPage(name, wizard, null);
			
			} else if (type == TYPE_MANIFEST) {
				if (wizard.getTargetManifestType() == AddToManifestWizard.GRAMMAR_MANIFEST)
					name = "ImportGrammarManifestPage";
				else
					name = "ImportAudioManifestPage";
				nextPage = new ImportManifestPage(name, wizard, null);
				
			} else if (type == TYPE_URI) {
				if (wizard.getTargetManifestType() == AddToManifestWizard.GRAMMAR_MANIFEST)
					name = "GrammarUriPage";
				else
					name = "AudioUriPage";
				nextPage = new UriPage(name, wizard, null);
			}
		}
		
		// For a type outside the four constants no branch runs, so whatever page was cached
		// before, or null, is returned.
		return nextPage;
	}
	
	/**
	 * Always true, so Next stays enabled even before a radio button is chosen; the default type
	 * then decides the page.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}
	
	public int getSelectedType() {
		return selectedType;
	}
	
	public void setSelectedType(int type) {
		selectedType = type;
	}
	
	/**
	 * True only when a page is cached and its class matches type; a null cache or a mismatched
	 * class makes getNextPage build a replacement.
	 */
	private boolean isNextPageOfType(int type) {
		
		if (nextPage == null)
			return false;
		
		if ( (type == TYPE_FILE && nextPage instanceof FileSelectionPage) ||
			 (type == TYPE_DIRECTORY && nextPage instanceof DirectorySelectionPage) ||
			 (type == TYPE_MANIFEST && nextPage instanceof ImportManifestPage) ||
			 (type == TYPE_URI && nextPage instanceof UriPage) )
			 
			 	return true;
		else
			return false;
	}
}
