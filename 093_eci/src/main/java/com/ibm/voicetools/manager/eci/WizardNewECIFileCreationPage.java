package com.ibm.voicetools.manager.eci;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * WizardNewECIFileCreationPage is a wizard page which creates a new .ECI file.
 */
public class WizardNewECIFileCreationPage  extends WizardNewFileCreationPage {

	private static final String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc"; //$NON-NLS-1$
	/**
	 * The help id becomes "com.ibm.voicetools.lexicon.doc.New_Exception_Dictionary".
	 */
	private static final String PREFIX = PLUGIN_ID+"."; //$NON-NLS-1$
	// Help context id for the topic on creating a new exception dictionary.
	
	private static final String NEW_EXCEPTION_DICTIONARY = PREFIX+"New_Exception_Dictionary"; //$NON-NLS-1$
	

	/**
	 * Constructor for a WizardNewECIFileCreationPage
	 * @param pageName the name of the page
	 * @param selection the resources that have been selected
	 */
	public WizardNewECIFileCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}

	/**
	 * Used to create the contents of a WizardNewECIFileCreationPage.
	 * @param parent the parent <code>Composite</code>
	 */
	public void createControl(Composite parent) {
		// The parent builds the controls first, so getControl is set afterwards.
		super.createControl(parent);
		Composite mComposite = (Composite)getControl();
		GridData data = (GridData) mComposite.getLayoutData();
		// Prefills ".eci" so the user types the name in front of the extension.
		setFileName(".eci"); //$NON-NLS-1$

		// Create something for some space
		new Label(mComposite, SWT.NONE);

		WorkbenchHelp.setHelp(mComposite, NEW_EXCEPTION_DICTIONARY);

	}

	/**
	 * Finishes the creation of the .ECI Dictionary.
	 * @return true if the page was completed without error.
	 */
	public boolean finish() {
		// Checks that the filename is valid.
		String fName = getFileName();
		// i > 0 needs at least one character before the dot. Examples: "a.txt" shows the error,
		// "notes" becomes "notes.eci", and ".eci" alone becomes ".eci.eci".
		int i = fName.lastIndexOf("."); //$NON-NLS-1$
		if (i > 0) {
			String extension = fName.substring(i);
			if (extension != null && extension.equalsIgnoreCase(".eci")) //$NON-NLS-1$
				return true;
			MessageDialog.openError(getContainer().getShell(), 
				ECIManagerPlugin.getResourceString("ECIEditor.invalidFileTitle"), 
				ECIManagerPlugin.getResourceString("ECIEditor.invalidFileMessage"));
			return false;
		}
		// Appends the extension when none was given.
		setFileName(fName + ".eci"); //$NON-NLS-1$
		// The result still depends on the page's own validation of the new name.
		return isPageComplete();
	}
	/**
	 * Gets the label for the file name field from this plugin's resources.
	 */
	protected String getNewFileLabel(){
		return ECIManagerPlugin.getResourceString("NewECIFileCreationWizard.filenamelabel"); //$NON-NLS-1$
	}
}
