/*
 * Lets the user choose how a test entry is supplied (a single file, a directory, a manifest or a
 * URI) and enter or browse for its location. The radio buttons store the choice in selectedType
 * and call updateButtons, which relabels the text field, sets whether it can be edited, shows or
 * hides the Browse button and clears the text. The category passed to the constructor picks
 * grammar or audio file filters, manifest extensions and URI checks. A static default directory,
 * shared by every instance, remembers the last location so later dialogs open there. Callers read
 * the result through getSelectedType and getValue.
 */
package com.ibm.voicetools.grammar.testtool.batch.addwizard;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTest;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.manifest.Manifest;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AddNewEntryTypePage extends WizardPage implements IEntryWizardConstants {
	private AddEntryWizard wizard;
	/**
	 * Set by the constructor; it chooses grammar or audio behaviour in the dialog filters, the URI
	 * check and the directory scan.
	 */
	private int category = CATEGORY_GRAMMAR;	// default to grammar

	/**
	 * Holds one of the TYPE_ codes; createControl reads it to preselect the matching radio button.
	 */
	private int selectedType = TYPE_MANIFEST;	// default to manifest
	private Composite tool = null;
	private Shell shell = null;
	/**
	 * Replaced in createControl by the display of the parent's shell.
	 */
	private Display display = Display.getCurrent();

	private Label textCtrlLabel = null;
	private Text textBrowse = null;
	private Button buttonBrowse = null;
	
	/**
	 * Static, so every page in the running program shares it; it stays null until a browse or a
	 * typed path sets it through setDefaultDirectory.
	 */
	private static File defaultDirectory = null;

/**
 * The title and description come from resource keys built from the page name, such as
 * "<name>.title".
 */
public AddNewEntryTypePage(String pageName, AddEntryWizard wizard, int category) {
	super(pageName);
	this.wizard = wizard;
	setTitle(MRCPTestToolPlugin.getResourceString(getName() + ".title"));
	setDescription(MRCPTestToolPlugin.getResourceString(getName() + ".description"));
	this.category = category;
	setWizard(wizard);
}
/**
 * Creates the top level control for this dialog page under the given parent
 * composite.
 *
 * @param parent the parent composite
 */
public void createControl(Composite parent) {
	tool = parent;
	shell = tool.getShell();
	display = shell.getDisplay();
	// Links the page to its context help topic.
	PlatformUI.getWorkbench().getHelpSystem().setHelp(tool,"com.ibm.voicetools.grammar.batchtest.doc.batch_gram_data"); 
	
	// Read before the buttons are built so that the one matching selectedType starts selected.
	int option = getSelectedType();

	Composite plistComposite = new Composite(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	plistComposite.setLayout(layout);

	// create first a label
	this.createLabel(plistComposite, MRCPTestToolPlugin.getResourceString(getName() + ".description"));

	// create the radio buttons
	Button button;
	button = createRadioButton(plistComposite, MRCPTestToolPlugin.getResourceString(getName() + ".file"));
	if (option == TYPE_FILE) button.setSelection(true);
	button.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setSelectedType(TYPE_FILE);
			updateButtons();
		}
	});

	// create the directory button
	button = createRadioButton(plistComposite, MRCPTestToolPlugin.getResourceString(getName() + ".directory"));
	if (option == TYPE_DIRECTORY) button.setSelection(true);
	button.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setSelectedType(TYPE_DIRECTORY);
			updateButtons();
		}
	});

	// create the manifest button
	button = createRadioButton(plistComposite, MRCPTestToolPlugin.getResourceString(getName() + ".manifest"));
	if (option == TYPE_MANIFEST) button.setSelection(true);
	button.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setSelectedType(TYPE_MANIFEST);				updateButtons();
		}
	});

	// create the uri button
	button = createRadioButton(plistComposite, MRCPTestToolPlugin.getResourceString(getName() + ".uri"));
	if (option == TYPE_URI) button.setSelection(true);
	button.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			setSelectedType(TYPE_URI);				updateButtons();
		}
	});



	createVerticalSpacer(plistComposite, 1);

	// create the text field (label and text)
	textCtrlLabel = createLabel(plistComposite, null);
	textBrowse = new Text(plistComposite, SWT.SINGLE | SWT.BORDER);
	textBrowse.setToolTipText(MRCPTestToolPlugin.getResourceString(getName() + ".BrowseText.tooltip"));
	GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	textBrowse.setLayoutData(gd);
	textBrowse.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			String data = textBrowse.getText();
			if (data == null || data.length() < 1) setPageComplete(false);
			else {
				if (getSelectedType() == TYPE_URI) {
					boolean workedOk = false;
					try {
						new URI(data);
						switch (category) {
							case CATEGORY_AUDIO: workedOk = GrammarTest.isAudioFile(data);
							              break;
							case CATEGORY_GRAMMAR: workedOk = true;
							              break;
							default:
							              break;
						}
					} catch (URISyntaxException exc) {
						// ignore
					}
					setPageComplete(workedOk);
				} else {
					setPageComplete(true);
					// set the default browse directory
					if (defaultDirectory == null) setDefaultDirectory(data);
				}
			}
		}
	});

	// The Browse button sits in its own composite with its own grid layout below the text field.
	Composite bovercom = new Composite(plistComposite, SWT.NONE);
	layout = new GridLayout();
	bovercom.setLayout(layout);
	buttonBrowse = createPushButton(bovercom, MRCPTestToolPlugin.getResourceString(getName() + ".BrowseButton.label"));
	buttonBrowse.setToolTipText(MRCPTestToolPlugin.getResourceString(getName() + ".BrowseButton.tooltip"));
	// URI has no branch because updateButtons hides the button for that type.
	buttonBrowse.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (getSelectedType() == TYPE_FILE) doFileBrowse(category);
			else if (getSelectedType() == TYPE_DIRECTORY) doDirectoryBrowse();
			else if (getSelectedType() == TYPE_MANIFEST) doManifestBrowse(category);
		}
	});

	// Sets the label and editability for the preselected type before the control is handed to the
	// wizard.
	updateButtons();

	setControl(plistComposite);
}
/**
 * Update the buttons.
 */
private void updateButtons() {
	// Manifest, file and directory make the field read-only, so a path can only come from a browse
	// dialog. URI makes it editable and hides Browse. An unknown code leaves the widgets as they
	// are but still clears the text.
	int option = getSelectedType();
	switch (option) {
	case TYPE_MANIFEST:
		textCtrlLabel.setText(MRCPTestToolPlugin.getResourceString(getName() + ".textCtrl.label.TYPE_MANIFEST"));
		textBrowse.setEditable(false);
		buttonBrowse.setVisible(true);
		break;
	case TYPE_FILE:
		textCtrlLabel.setText(MRCPTestToolPlugin.getResourceString(getName() + ".textCtrl.label.TYPE_FILE"));
		textBrowse.setEditable(false);
		buttonBrowse.setVisible(true);
		break;
	case TYPE_DIRECTORY:
		textCtrlLabel.setText(MRCPTestToolPlugin.getResourceString(getName() + ".textCtrl.label.TYPE_DIRECTORY"));
		textBrowse.setEditable(false);
		buttonBrowse.setVisible(true);
		break;
	case TYPE_URI:
		textCtrlLabel.setText(MRCPTestToolPlugin.getResourceString(getName() + ".textCtrl.label.TYPE_URI"));
		textBrowse.setEditable(true);
		buttonBrowse.setVisible(false);
		break;
	}

	// Drops any path left over from the previous type, so the user has to supply a value again for
	// the new one.
	textBrowse.setText("");
}

/**
 * Create the group and content area
 */
private Group createGroup(Composite parent, String headerLabel) {
	// Builds a titled group that uses a grid layout and fills the parent's width.
	Group group = new Group(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	group.setLayout(layout);
	group.setText(headerLabel);
	group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	return group;
}

/**
 * Create a label if needed.
 */
private Label createLabel(Composite parent, String labelString) {
	Label label = new Label(parent, SWT.WRAP);
	if (labelString != null)
		label.setText(labelString);
	GridData datum = new GridData(GridData.FILL_HORIZONTAL);
	// A width hint of 0 keeps the label's full text length from setting the column width, so the
	// label fills the width it is given and wraps.
	datum.widthHint = 0;
	label.setLayoutData(datum);
	return label;
}

/**
 * Creates a vertical spacer.
 */
protected void createVerticalSpacer(Composite comp, int colSpan) {
	// An empty label used only to take up a row, spanning colSpan columns.
	Label label = new Label(comp, SWT.NONE);
	GridData gd = new GridData();
	gd.horizontalSpan = colSpan;
	label.setLayoutData(gd);
	label.setFont(comp.getFont());
}

/**
 * Create a radio button.
 */
private Button createRadioButton(Composite parent, String labelString) {
	Button button = new Button(parent, SWT.RADIO);
	button.setText(labelString);
	GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	data.widthHint = 0;
	button.setLayoutData(data);
	return button;
}

/**
 * Create a push button.
 */
private Button createPushButton(Composite parent, String labelString) {
	Button button = new Button(parent, SWT.PUSH);
	button.setText(labelString);
	return button;
}

/**
 * @see IWizardPage
 */
public IWizardPage getNextPage() {
	return super.getNextPage();
}
/**
 * @see WizardPage
 */
public boolean canFlipToNextPage() {
	// Moving forward needs both a complete page and a following page in the wizard.
	return (isPageComplete() && getNextPage() != null);
}

public int getSelectedType() {
	return (selectedType);
}

/**
 * Returns the raw field text, which is a path or a URI depending on getSelectedType.
 */
public String getValue() {
	return (textBrowse.getText());
}

public void setSelectedType(int selectedType) {
	this.selectedType = selectedType;
}

/*
 * Check that the directory in question contains at least one file that is
 * relevant to _this_ test, either grammar or audio files. Check against the
 * known list of extensions in GrammarTest.
 */
private boolean containsValidFile(String dataDir) {
	// A null path, such as from a cancelled dialog, returns false without a message. listFiles
	// returns null if the path is not a readable directory, and that case gets the warning too.
	// For example, an audio entry pointing at a folder that holds only .grxml files shows the
	// warning and returns false.
	if (dataDir == null) 	return false;

	File[] files = null;
	File dir = new File(dataDir);
	FileFilter fileFilter = new FileFilter() {
		public boolean accept(File file) {
			if (category == CATEGORY_GRAMMAR) return GrammarTest.isGrammarFile(file.getName());
			else return GrammarTest.isAudioFile(file.getName());
		}
	};
	files = dir.listFiles(fileFilter);
	if (files != null && files.length >= 1) return true;

	String msg =
		MRCPTestToolPlugin.getFormattedResourceString(getName() + ".NoFilesInDirectory.message", dataDir);

	Shell shell = getWizard().getContainer().getShell();
	// The image is created for each call and disposed once the modal dialog closes, because SWT
	// images hold operating system resources.
	Image image =
		ImageDescriptor
				.createFromFile(getClass(), "images/warning_obj.gif")
				.createImage();

	
	MessageDialog dialog =
		new MessageDialog(
			shell,
			null,
			image,
			msg,
			MessageDialog.WARNING,
			new String[] {IDialogConstants.OK_LABEL},
			0);
			dialog.open();
	image.dispose();

	return false;
}

/*
 * Do the directory browse popup dialog
 */
protected void doDirectoryBrowse() {
	DirectoryDialog dialog = new DirectoryDialog(shell);
	dialog.setText(MRCPTestToolPlugin.getResourceString(this.getName() + ".DirectoryDialog.title"));
	dialog.setMessage(MRCPTestToolPlugin.getResourceString(this.getName() + ".DirectoryDialog.message"));
	
	File defaultDir = getDefaultDirectory();
	if (defaultDir != null) dialog.setFilterPath(defaultDir.getAbsolutePath());
	
	// Returns null when the user cancels.
	String results = dialog.open();

	// extra check - if no files in dir, refuse select
	boolean pageComplete = containsValidFile(results);

	// Only a directory that passes the check is copied into the field and remembered; otherwise
	// the old text stays but the page is marked incomplete.
	if (pageComplete == true ) {
		textBrowse.setText(results);
		setDefaultDirectory(results);
	}
	setPageComplete(pageComplete);
}

/*
 * Do the file browse popup dialog
 */
private void doFileBrowse(int category) {
	// Filters come from the category. Cancelling marks the page incomplete and leaves the text
	// alone. A chosen file sets the text, and the modify listener then completes the page.
	FileDialog dialog = new FileDialog(shell, SWT.OPEN);
	dialog.setText(MRCPTestToolPlugin.getResourceString(getName() + ".FileDialog.title"));
	if (category == CATEGORY_GRAMMAR) {
		dialog.setFilterNames(GRAMMAR_FILTER_NAMES);
		dialog.setFilterExtensions(GRAMMAR_FILTER_EXTS);
	} else {
		dialog.setFilterNames(AUDIO_FILTER_NAMES);
		dialog.setFilterExtensions(AUDIO_FILTER_EXTS);
	}

	File defaultDir = getDefaultDirectory();
	if (defaultDir != null) dialog.setFilterPath(defaultDir.getAbsolutePath());
	
	String results = dialog.open();
	
	if (results == null) {
		setPageComplete(false);
	} else {
		textBrowse.setText(results);
		// Given a file path, the default directory becomes its parent folder.
		setDefaultDirectory(results);
	}
}

/*
 * Do the manifest browse popup dialog
 */
private void doManifestBrowse(int category) {
	// Picks an existing manifest or names a new one, and can create the file on request.
	FileDialog dialog = new FileDialog(shell, SWT.OPEN);
	dialog.setText(MRCPTestToolPlugin.getResourceString(getName() + ".ManifestDialog.title"));
	if (category == CATEGORY_GRAMMAR) {
		dialog.setFilterNames(GRAMMAR_MANIFEST_NAMES);
		dialog.setFilterExtensions(GRAMMAR_MANIFEST_EXTS);
	} else {
		dialog.setFilterNames(AUDIO_MANIFEST_NAMES);
		dialog.setFilterExtensions(AUDIO_MANIFEST_EXTS);
	}

	File defaultDir = getDefaultDirectory();
	if (defaultDir != null) dialog.setFilterPath(defaultDir.getAbsolutePath());
	
	String results = dialog.open();
	if (results != null) {
		if (category == CATEGORY_GRAMMAR) {
			// The match is case-sensitive, so "tests" becomes "tests.gmf" and "a.GMF" becomes
			// "a.GMF.gmf".
			if (results.endsWith(GRAMMAR_MANIFEST_EXTENSION) == false) results += GRAMMAR_MANIFEST_EXTENSION;
		} else {
			if (results.endsWith(AUDIO_MANIFEST_EXTENSION) == false) results += AUDIO_MANIFEST_EXTENSION;
		}

		// at this point, need to check if file exists: if not, offer to create the manifest
		File test = new File(results);
		// For a missing file the user is asked whether to create it. Declining, or an IOException
		// from Manifest.create, sets results to null, which is then handled like a cancel.
		if (test.exists() == false) {
			String title = MRCPTestToolPlugin.getResourceString(getName() + ".CreateManifest.title");
			String message = MRCPTestToolPlugin.getFormattedResourceString(getName() + ".CreateManifest.message", results);
			if (MessageDialog.openQuestion(shell, title, message)) {
				try {
					Manifest.create(test);
				} catch (IOException exc) {
					exc.printStackTrace();
					results = null;
				}
			} else results = null;
		}
	}

	if (results == null) {
		setPageComplete(false);
	} else {
		// The default directory is remembered before the text is set, so the modify listener does
		// not overwrite it.
		setDefaultDirectory(results);
		textBrowse.setText(results);
		setPageComplete(true);
	}
}

public static File getDefaultDirectory() {
	return defaultDirectory;
}

/*
 * @param file the file is used to determine what the current default directory is.
 */
public static void setDefaultDirectory(File file) {
	// A directory is kept as it is; anything else, including a path that does not exist, is
	// replaced by its parent. A bare name has no parent, so the default becomes null.
	if (file == null) return;	// nothing to set, never mind
	if (file.isDirectory() == true)
		defaultDirectory = file;
	else
		defaultDirectory = file.getParentFile();
}

/*
 * @param file the file is used to determine what the current default directory is.
 */
public static void setDefaultDirectory(String file) {
	// Ignores null or empty input, and any exception from building the File leaves the current
	// default unchanged.
	if (file == null) return;	// nothing to set, never mind
	if (file.length() < 1) return;	// nothing to set, never mind
	try {
		setDefaultDirectory(new File(file));
	} catch (Exception exc) {
		// fault tolerance
	}
}

}
