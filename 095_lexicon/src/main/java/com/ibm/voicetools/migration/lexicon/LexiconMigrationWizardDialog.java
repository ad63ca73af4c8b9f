/*
 * Wizard dialog that drives page building: on Next it reads the current page's name, creates the
 * following page in the wizard and copies data forward, and on Page4 it disables Back and Cancel.
 */
package com.ibm.voicetools.migration.lexicon;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

public class LexiconMigrationWizardDialog extends WizardDialog {
	

	private LexiconMigrationWizard MigrateerWizard;
	
	public LexiconMigrationWizardDialog(Shell parent, IWizard newWizard) {
			super(parent, newWizard);
			// The cast throws ClassCastException if given any other wizard type.
			MigrateerWizard = (LexiconMigrationWizard)newWizard;
			
			setPageSize(200,250);
	}
	

	protected void nextPressed() {
		if ((getCurrentPage().getName().compareTo("Page1")==0))
		{
			MigrateerWizard.createNewSecondPage();
			// The new page must exist first, because Page1's getNextPage returns the wizard's
			// secondPage.
			super.nextPressed();
		} else if ((getCurrentPage().getName().compareTo("Page2")==0)){
			LexiconMigrationWizardPage2 temp = (LexiconMigrationWizardPage2)getCurrentPage();
			temp.createVectorOfSelections();
			MigrateerWizard.setSelectionArrayPage2(temp.getVector());
			MigrateerWizard.createNewthirdPage();
			super.nextPressed();
		} else if ((getCurrentPage().getName().compareTo("Page3")==0)){
			LexiconMigrationWizardPage3 temp = (LexiconMigrationWizardPage3)getCurrentPage();
			// Files are processed synchronously here, and results are stored before Page4 is
			// created.
			temp.promptForModifiedFile(MigrateerWizard.getSelectionArrayPage2());
			temp.process();
			MigrateerWizard.setFinalResults(temp.getFinalResults());
			MigrateerWizard.createNewfourthPage();
			super.nextPressed();
		}
	}
	
	protected void backPressed() {
		super.backPressed();
	}
	
	public void updateButtons() {
		super.updateButtons();
		if ((getCurrentPage().getName().compareTo("Page4")==0))
		{
	 		// After processing, the user can neither go back nor cancel.
	 		Button temp = getButton(14);//IDialogConstants.BACK_ID
	 		temp.setEnabled(false);
		}
		
		if ((getCurrentPage().getName().compareTo("Page4")==0))
		{
	 		Button temp2 = getButton(1);//IDialogConstants.CANCEL_ID
	 		temp2.setEnabled(false);
		}
	}
	
}
