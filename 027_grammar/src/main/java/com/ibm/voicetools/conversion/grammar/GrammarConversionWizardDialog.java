/*
 * Makes Next build the following page in the wizard and hand it data before the base class moves
 * on, and disables Back once Page5 is shown. Pages are told apart by the names given in their
 * constructors.
 */
package com.ibm.voicetools.conversion.grammar;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class GrammarConversionWizardDialog extends WizardDialog {
	private GrammarConversionWizard converterWizard;

	public GrammarConversionWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		converterWizard = (GrammarConversionWizard) newWizard;
		setPageSize(200,250);
	}

	/**
	 * Each branch must create the next page before super.nextPressed, because the base class asks
	 * the current page's getNextPage, which returns the page the wizard has just built, as Page1
	 * and Page2 do. On Page5 or an unknown name, Next does nothing.
	 */
	protected void nextPressed() {
		if (getCurrentPage().getName().compareTo("Page1") ==0){ //$NON-NLS-1$
				converterWizard.createNewSecondPage();
				super.nextPressed();		
			} 
		else 
		if (getCurrentPage().getName().compareTo("Page2") ==0){ //$NON-NLS-1$
				GrammarConversionWizardPage2 page2 = (GrammarConversionWizardPage2)getCurrentPage();			
				page2.createVectorOfSelections (); //Creating Vector with selected files
				converterWizard.setSelectionArrayPage2(page2.getVector());
				converterWizard.createNewThirdPage();
				super.nextPressed();
				
			}
		else 
		if (getCurrentPage().getName().compareTo("Page3") ==0){ //$NON-NLS-1$
				converterWizard.createNewFourthPage();
				super.nextPressed();		
			}				
		else
		if (getCurrentPage().getName().compareTo("Page4") ==0) { //$NON-NLS-1$
			GrammarConversionWizardPage4 page4 = (GrammarConversionWizardPage4)getCurrentPage();
			// The files checked on Page2 are processed here, and the results are stored in the
			// wizard before the fifth page is built.
			page4.promptForModifiedFile (converterWizard.getSelectionArrayPage2());
			page4.process();
			converterWizard.setFinalResults(page4.getFinalResults()); 
			converterWizard.createNewFifthPage();
			super.nextPressed();
		}
	}
	
	protected void backPressed() {
		super.backPressed();
	}
	
	public void updateButtons() {
		super.updateButtons();
		if (getCurrentPage().getName().compareTo("Page5") == 0) //$NON-NLS-1$
			getButton(IDialogConstants.BACK_ID).setEnabled(false);		
	}


}
