/*
 * Wizard page for creating a new pool file. After the inherited controls are built, createControl
 * starts the file name field as ".pbs" and attaches a help context. finish checks the chosen name:
 * it accepts the extensions .pbs and .pbsp in any letter case, and shows an error dialog for any
 * other extension. A name with no dot after its first character gets ".pbs" appended.
 */
package com.ibm.voicetools.manager.pool;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.help.WorkbenchHelp;

public class WizardNewPoolFileCreationPage extends WizardNewFileCreationPage {
	
	/**
	 * The help context ID is made from the plugin ID, a dot and "New_Pool_File".
	 */
	private final static String PLUGIN_ID = "com.ibm.voicetools.lexicon.doc";
	private final static String PREFIX = PLUGIN_ID+".";
	private final static String NEW_POOL_FILE = PREFIX + "New_Pool_File";

public WizardNewPoolFileCreationPage(String pageName, IStructuredSelection selection) {
	super(pageName,selection);
}

protected String getNewFileLabel(){
	return PoolManagerPlugin.getResourceString("NewPoolFileCreationWizard.filenamelabel");
}

public void createControl(Composite parent) {
	super.createControl(parent);
	Composite composite = (Composite)this.getControl();
	GridData gd = (GridData)composite.getLayoutData();
	this.setFileName(".pbs");
	Label label= new Label(composite, SWT.NONE);
	WorkbenchHelp.setHelp(composite, NEW_POOL_FILE);
}

	/**
	 * Checks the file extension; accepts .pbs and .pbsp.
	 */
	public boolean finish() {
		String filestring = this.getFileName();
		String extension = null;
		// A dot at position 0 does not count as an extension, so ".pbs" becomes ".pbs.pbs",
		// "notes" becomes "notes.pbs", and "a.txt" is rejected.
		int index = filestring.lastIndexOf(".");

		if (index > 0) {
			extension = filestring.substring(index);
			if ((extension != null)
				&& (extension.equalsIgnoreCase(".pbs") || extension.equalsIgnoreCase(".pbsp"))) {
				return true;
			}
			MessageDialog.openError(
				this.getContainer().getShell(),
				PoolManagerPlugin.getResourceString("PoolEditor.invalidFileTitle"),
				PoolManagerPlugin.getResourceString("PoolEditor.invalidFileMessage"));
			return false;
		}
		// no extension provided: append .pbs as default
		this.setFileName(filestring+".pbs");
		// After renaming, the result comes from the inherited page-completion check on the new
		// name.
		return this.isPageComplete();
		
	}
	
	
}
