/*
 * Wizard dialog for AddToManifestWizard that fixes the page size and, after each button update,
 * enables Back on every page except the wizard's starting page.
 */
package com.ibm.voicetools.transcription;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class AddToManifestWizardDialog extends WizardDialog{

	private AddToManifestWizard wizard;
	
	public AddToManifestWizardDialog (Shell shell, IWizard wizard) {
		
		super(shell, wizard);
		// The cast requires an AddToManifestWizard; any other IWizard fails here with a
		// ClassCastException.
		this.wizard = (AddToManifestWizard)wizard;
		setPageSize(200,  250);
	}
	
	protected void backPressed() {
		
		super.backPressed();
	}

	/** 
	*  Disables the Back button on the starting page.
	*/
	public void updateButtons() {
		super.updateButtons();
		if ((wizard.getStartingPage()).equals(getCurrentPage()))
			getButton(14).setEnabled(false); // 14: Back button
		else
			getButton(14).setEnabled(true);
	}

}
